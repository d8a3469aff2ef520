package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.ShareBoardConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Stand-in for the UMeng share SDK (not served by any registry). It hands the content to the
 * chosen app with an ACTION_SEND intent, a picture as EXTRA_STREAM from the app's FileProvider,
 * and reports onResult; onError when that app is not installed or there is nothing to hand over.
 */
public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private BaseMediaObject media;
    private String text;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.displayList = platforms;
        return this;
    }

    public ShareAction withMedia(BaseMediaObject media) {
        this.media = media;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Shows the platforms of the display list; the one picked receives the share.
     */
    public void open(ShareBoardConfig config) {
        String[] names = new String[displayList.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = displayList[i].name();
        }
        // Ignores the config and shows a plain list dialog of the enum names, where the UMeng SDK
        // draws its own share board styled by that config.
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setItems(names, (dialog, which) -> setPlatform(displayList[which]).share())
                .show());
    }

    public void share() {
        try {
            activity.getPackageManager().getPackageInfo(platform.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            if (listener != null) {
                listener.onError(platform, new IllegalStateException(platform.getPackageName() + " is not installed"));
            }
            return;
        }
        StringBuilder content = new StringBuilder(text == null ? "" : text);
        if (media != null) {
            content.append(content.length() > 0 ? "\n" : "").append(media.toText());
        }
        Uri picture = media instanceof UMImage ? savePicture(((UMImage) media).getBitmap()) : null;
        if (content.length() == 0 && picture == null) {
            if (listener != null) {
                listener.onError(platform, new IllegalArgumentException("nothing to share"));
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(platform.getPackageName());
        intent.setType(picture == null ? "text/plain" : "image/*");
        if (content.length() > 0) {
            intent.putExtra(Intent.EXTRA_TEXT, content.toString());
        }
        if (picture != null) {
            intent.putExtra(Intent.EXTRA_STREAM, picture);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        // onResult fires as soon as the intent starts, before the target app has shared anything;
        // the UMeng SDK calls onResult only once the platform reports success.
        if (listener != null) {
            listener.onResult(platform);
        }
    }

    /**
     * Writes the bitmap into the app's files and gives its URI from the app's FileProvider; null
     * without a bitmap or a FileProvider.
     */
    private Uri savePicture(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        try {
            PackageInfo app = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : app.providers == null ? new ProviderInfo[0] : app.providers) {
                if (FileProvider.class.getName().equals(provider.name)) {
                    File file = new File(activity.getFilesDir(), "share/" + System.currentTimeMillis() + ".png");
                    file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    return FileProvider.getUriForFile(activity, provider.authority, file);
                }
            }
        } catch (Exception e) {
            Log.e("ShareAction", "savePicture", e);
        }
        return null;
    }
}

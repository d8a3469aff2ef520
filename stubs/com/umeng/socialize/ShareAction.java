package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.shareboard.ShareBoardConfig;

/**
 * Stand-in for the UMeng share SDK (not served by any registry). It hands the content to the
 * chosen app with an ACTION_SEND intent when that app is installed and reports onResult, else
 * onError, through the listener.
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
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(platform.getPackageName());
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, content.toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        if (listener != null) {
            listener.onResult(platform);
        }
    }
}

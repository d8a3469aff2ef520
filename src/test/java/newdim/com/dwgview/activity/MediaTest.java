/*
 * Drives ViewActivity's JavaScript bridge and checks the JavaScript each call sends back to the
 * page, read with lastJs at once or with awaitJs when the answer comes later. Each test starts a
 * fresh activity in startApp, which also grants storage permissions. Outside results, such as a
 * picked photo, a camera shot or a scan, are fed in with receiveResult on the intent the activity
 * started. So each test first takes that intent with getNextStartedActivityForResult.
 */
package newdim.com.dwgview.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import newdim.com.dwgview.R;
import newdim.com.dwgview.data.ConfigInfo;
import newdim.com.dwgview.module.alipay.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pictures, share, scan and sound through the bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest extends AppTest {
    private ViewActivity activity;
    private ViewActivityJsInterface bridge;

    /**
     * Storage permissions are granted before any bridge call, since these tests save and read
     * pictures on external storage.
     */
    @Before
    public void startApp() {
        activity = startMain(launcherIntent());
        bridge = bridge(activity);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * A real 4 by 4 PNG rather than arbitrary bytes; the share test later decodes it and expects
     * width 4 after the round trip.
     */
    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Opens the picture chooser for id 5 and returns the popup it shows; the 5 comes back as the
     * first argument of ChooseImageSuc.
     */
    private PopupWindow choose() {
        bridge.ChooseImage("5");
        return shadowOf(activity.getApplication()).getLatestPopupWindow();
    }

    /**
     * Covers the chooser's three buttons: btn_image opens ACTION_PICK, btn_photo opens the camera,
     * and btn_cancel closes without starting anything.
     */
    @Test
    public void aPickedOrTakenPhotoIsUploadedAndCancelOnlyCloses() throws Exception {
        // The picked file sits on the fake SD card, and its name is what the uploaded URL must end
        // with.
        File photo = new File(sdCard.toFile(), "photo.png");
        Files.write(photo.toPath(), png());
        PopupWindow popup = choose();
        popup.getContentView().findViewById(R.id.btn_image).performClick();
        assertFalse(popup.isShowing());
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // -1 is Activity.RESULT_OK; the chosen file comes back as the result's data URI.
        shadowOf(activity).receiveResult(pick, -1, new Intent().setData(Uri.fromFile(photo)));
        String js = awaitJs(activity, "ChooseImageSuc('5','");
        // The prefix ChooseImageSuc('5',' has 20 characters, so substring(20, length - 2) leaves
        // the Base64 text between it and the closing ').
        assertEquals("https://web.upload-service.example/uploads/photo.png", new String(Base64.decode(js.substring(20, js.length() - 2))));

        choose().getContentView().findViewById(R.id.btn_photo).performClick();
        Intent take = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
        // The camera result carries no data (null below), so the shot is written to
        // activity.imagePath first, and the upload is then found by that file's name.
        Files.write(new File(activity.imagePath).toPath(), png());
        shadowOf(activity).receiveResult(take, -1, null);
        File uploaded = new File(serverData, "uploads/" + new File(activity.imagePath).getName());
        waitFor(() -> uploaded.isFile() && lastJs(activity).contains(Base64.encode(("https://web.upload-service.example/uploads/"
                + uploaded.getName()).getBytes())));

        // Drops what earlier steps started, so the null check at the end sees only what the cancel
        // click starts.
        shadowOf(activity).clearNextStartedActivities();
        PopupWindow cancelled = choose();
        cancelled.getContentView().findViewById(R.id.btn_cancel).performClick();
        assertFalse(cancelled.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void picturesAreSavedAndBadBase64IsRefused() throws Exception {
        // The picture is put under serverData at the path the URL names; SaveQRCodePic must store
        // it under ConfigInfo.saveImage by the same file name.
        new File(serverData, "pics").mkdirs();
        Files.write(new File(serverData, "pics/qr.png").toPath(), png());
        bridge.SaveQRCodePic("http://web.example/pics/qr.png");
        awaitJs(activity, "SaveQRCodePicSuc(1)");
        assertTrue(new File(ConfigInfo.saveImage, "qr.png").isFile());

        // lastJs is read without waiting, so SaveBase64Pic must answer before it returns; text
        // that isn't Base64 answers 0.
        bridge.SaveBase64Pic(Base64.encode(png()));
        assertEquals("SaveBase64PicSuc(1)", lastJs(activity));
        bridge.SaveBase64Pic("not base64!");
        assertEquals("SaveBase64PicSuc(0)", lastJs(activity));
    }

    @Test
    public void sharesReachTheInstalledAppOrFail() throws Exception {
        // Before com.tencent.mm is installed, a type 2 share fails as WEIXIN even with a picture
        // given.
        bridge.UserShareByType("2", "标题", "内容", "", "http://web.example/p", "pages/index", Base64.encode(png()));
        assertEquals("UserShareFail('WEIXIN')", lastJs(activity));

        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        shadowOf(context.getPackageManager()).installPackage(weixin);
        // With a link, type 4 sends a text share to com.tencent.mm whose text holds the link.
        bridge.UserShareByType("4", "标题", "内容", "http://web.example/t.png", "http://web.example/p", "", "");
        assertEquals("UserShareSuc('WEIXIN')", lastJs(activity));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("http://web.example/p"));

        bridge.UserShareByType("4", "", "", "", "", "", Base64.encode(png()));
        assertEquals("UserShareSuc('WEIXIN')", lastJs(activity));
        Intent picture = shadowOf(activity).getNextStartedActivity();
        assertEquals("image/*", picture.getType());
        Uri stream = picture.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("pakgename.fileprovider", stream.getAuthority());
        assertEquals(4, BitmapFactory.decodeStream(context.getContentResolver().openInputStream(stream)).getWidth());
        // Type 3 with every field empty fails as WEIXIN_CIRCLE, even though WeChat is now
        // installed.
        bridge.UserShareByType("3", "", "", "", "", "", "");
        assertEquals("UserShareFail('WEIXIN_CIRCLE')", lastJs(activity));

        bridge.UserShareByType("1", "", "内容", "http://web.example/t.png", "", "", "");
        assertEquals("UserShareFail('QQ')", lastJs(activity));

        // UserShare shows a chooser dialog instead of sharing at once; its item 3 shares to
        // WEIXIN_CIRCLE, which succeeds here.
        bridge.UserShare("标题", "内容", "http://web.example/t.png", "http://web.example/p");
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(board).clickOnItem(3);
        assertEquals("UserShareSuc('WEIXIN_CIRCLE')", lastJs(activity));
    }

    @Test
    public void scanResultReachesThePage() {
        // Scan starts the ZXing scanner intent; the text comes back in the SCAN_RESULT extra and
        // reaches ScanSuc without Base64.
        bridge.Scan();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        shadowOf(activity).receiveResult(scan, -1, new Intent().putExtra("SCAN_RESULT", "http://web.example/x"));
        assertEquals("ScanSuc('http://web.example/x')", lastJs(activity));
    }

    @Test
    public void aRecordingIsStartedStoppedAndHandedToThePage() {
        // Recording starts and stops through two separate calls. The answer holds the Base64 path
        // of the sound file, cut out past the 20-character prefix StopSoundRecordSuc('.
        bridge.StartSoundRecord();
        waitFor(() -> true);
        bridge.StopSoundRecord();
        String js = awaitJs(activity, "StopSoundRecordSuc('");
        String path = new String(Base64.decode(js.substring(20, js.length() - 2)));
        // The recording must be an .amr file under ConfigInfo.saveVoice.
        assertTrue(path.startsWith(ConfigInfo.saveVoice) && path.endsWith(".amr"));
    }
}

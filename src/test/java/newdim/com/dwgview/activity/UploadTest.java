/*
 * Uploads files through the bridge and checks the uploadFileSuc, uploadFileSuc_OtherApp and
 * uploadFail calls sent to the page. Files are either picked in the file chooser or handed over by
 * another app through ACTION_VIEW. pick opens a fresh ViewActivity per file and feeds it the
 * chooser's result. failedUpload forces a failure by pointing https.proxyPort at port 1 for one
 * call, which brings up the retry dialog.
 */
package newdim.com.dwgview.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import newdim.com.dwgview.R;
import newdim.com.dwgview.data.DataInfo;
import newdim.com.dwgview.module.alipay.Base64;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Uploads: UploadFile, otherAppFileUpload, uploadCancel and the retry dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest extends AppTest {
    private File docs;

    @Before
    public void files() throws Exception {
        // Each test's files live in up on the fake SD card.
        docs = new File(sdCard.toFile(), "up");
        docs.mkdirs();
    }

    private File file(String name, String content) throws Exception {
        File file = new File(docs, name);
        Files.write(file.toPath(), content.getBytes());
        return file;
    }

    /**
     * Waits until DataInfo.FileTypeList is filled before taking the chooser intent. It then
     * answers that intent with result code 111 and a files list holding one path, and the page
     * learns the name through setUploadFileName.
     */
    private ViewActivity pick(File file) {
        ViewActivity activity = startMain(launcherIntent());
        bridge(activity).ChooseFile("1");
        waitFor(() -> DataInfo.FileTypeList.length > 0);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent result = new Intent().putStringArrayListExtra("files", new java.util.ArrayList<>(java.util.List.of(file.getPath())));
        shadowOf(activity).receiveResult(request, 111, result);
        return activity;
    }

    /**
     * Cuts the first quoted argument out of call('...'). For uploadFileSuc, 13 characters long,
     * the Base64 starts at 15, just after the name and (', and runs to the next quote.
     */
    private static String uploadedUrl(String js, String call) {
        String b64 = js.substring(call.length() + 2, js.indexOf("'", call.length() + 2));
        return new String(Base64.decode(b64));
    }

    @Test
    public void twoPickedFilesReachTheServerOneAfterTheOther() throws Exception {
        for (String name : new String[]{"one.dwg", "photo.png"}) {
            ViewActivity activity = pick(file(name, "content of " + name));
            assertTrue(lastJs(activity).startsWith("setUploadFileName('" + Base64.encode(name.getBytes()) + "','1','"));
            bridge(activity).UploadFile("");
            View panel = activity.findViewById(R.id.ll_upload_img);
            // Tasks run one at a time because the progress panel is visible only while the upload
            // runs and is GONE once it succeeds; draining the looper at once would skip past that
            // moment.
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            boolean shown = false;
            while (!shown && !main.isIdle()) {
                main.runOneTask();
                shown = panel.getVisibility() == View.VISIBLE;
            }
            assertTrue(shown);
            String js = awaitJs(activity, "uploadFileSuc(");
            // A picked file's URL is on api.example, and the last argument is the file's Base64
            // name.
            assertEquals("https://api.example/uploads/" + name, uploadedUrl(js, "uploadFileSuc"));
            assertTrue(js.endsWith("'" + Base64.encode(name.getBytes()) + "')"));
            // The server must keep the same bytes under uploads/ by the file's name.
            assertArrayEquals(("content of " + name).getBytes(), Files.readAllBytes(new File(serverData, "uploads/" + name).toPath()));
            assertEquals(View.GONE, activity.findViewById(R.id.ll_upload_img).getVisibility());
        }
    }

    @Test
    public void aFileFromAnotherAppIsCheckedThenUploaded() throws Exception {
        File other = file("plan one.dwg", "from another app");
        // Opened with ACTION_VIEW, ViewActivity finishes during setup; a plain ViewActivity
        // started next offers the file to the page.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(other)).setClass(context, ViewActivity.class);
        assertTrue(Robolectric.buildActivity(ViewActivity.class, view).setup().get().isFinishing());
        ViewActivity activity = startMain(new Intent(context, ViewActivity.class));
        waitFor(() -> DataInfo.FileTypeList.length > 0);
        bridge(activity).getOtherAppFileName();
        assertTrue(lastJs(activity).startsWith("setUploadFileName('" + Base64.encode(other.getName().getBytes()) + "','1','"));
        bridge(activity).otherAppFileUpload("2");
        String js = awaitJs(activity, "uploadFileSuc_OtherApp(");
        // Other-app uploads come back on web.example, and DataInfo.actionViewStr must be empty
        // afterward.
        assertEquals("https://web.example/uploads/plan one.dwg", uploadedUrl(js, "uploadFileSuc_OtherApp"));
        assertEquals("", DataInfo.actionViewStr);
        assertFalse(ShadowToast.showedToast("文件已存在"));

        // Uploading the same bytes again still answers success, but this time shows the 文件已存在
        // toast.
        ViewActivity again = startMain(new Intent(Intent.ACTION_VIEW, Uri.fromFile(other)));
        bridge(again).otherAppFileUpload("2");
        awaitJs(again, "uploadFileSuc_OtherApp(");
        assertTrue(ShadowToast.showedToast("文件已存在"));
    }

    @Test
    public void aCancelledUploadTellsThePage() throws Exception {
        File other = file("cancel.dwg", "cancelled");
        ViewActivity activity = startMain(new Intent(Intent.ACTION_VIEW, Uri.fromFile(other)));
        bridge(activity).otherAppFileUpload("2");
        bridge(activity).uploadCancel();
        // uploadCancel reports the file's name in Base64, while the cancel button of a picked
        // upload reports it plain, as cancel2.dwg.
        assertEquals("uploadFail('取消上传','" + Base64.encode("cancel.dwg".getBytes()) + "')", lastJs(activity));

        ViewActivity picked = pick(file("cancel2.dwg", "cancelled too"));
        bridge(picked).UploadFile("");
        picked.cancelTv.performClick();
        awaitJs(picked, "uploadFail('取消上传','cancel2.dwg')");
    }

    /**
     * An upload while the server can't be reached: the failure dialog it shows.
     */
    private static Dialog failedUpload(ViewActivity activity) {
        // Cleared so the wait below sees only a dialog this upload opens.
        ShadowDialog.reset();
        // Port 1 makes the HTTPS proxy unreachable for this call; the finally block puts back the
        // server's TLS port, so a retry from the dialog reaches the server.
        System.setProperty("https.proxyPort", "1");
        try {
            bridge(activity).UploadFile("");
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        } finally {
            System.setProperty("https.proxyPort", String.valueOf(server.tlsPort()));
        }
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aRefusedUploadOffersRetryAndCancel() throws Exception {
        ViewActivity activity = pick(file("retry.dwg", "retried"));
        // Retry runs after the port is restored, so the same file now uploads.
        failedUpload(activity).findViewById(R.id.tvRetry).performClick();
        String js = awaitJs(activity, "uploadFileSuc(");
        assertEquals("https://api.example/uploads/retry.dwg", uploadedUrl(js, "uploadFileSuc"));

        failedUpload(activity).findViewById(R.id.tvCancel).performClick();
        // Cancel in the failure dialog reports the name plain, not Base64.
        assertEquals("uploadFail('取消上传','retry.dwg')", lastJs(activity));
    }
}

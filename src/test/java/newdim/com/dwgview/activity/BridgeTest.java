/*
 * Drives the page bridge the way the page does, from a main screen freshly started before each
 * test. Each bridge call's answer is read back as the last JavaScript sent to the web view.
 * Started activities and permission requests are read from the activity's shadow. Server-side
 * effects are counted in the requests the shared server recorded. The downloads test restarts the
 * main screen twice, so later steps see only what the app stored.
 */
package newdim.com.dwgview.activity;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import newdim.com.dwgview.data.ConfigFileManager;
import newdim.com.dwgview.data.ConfigInfo;
import newdim.com.dwgview.data.DataInfo;
import newdim.com.dwgview.data.FileDownLoadInfo;
import newdim.com.dwgview.module.alipay.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Bridge calls for data, account, pages, device, caches and downloads, as the page makes them.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest extends AppTest {
    /**
     * These are both storage permissions, granted together once the test has seen that a download
     * query asks for them.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private ViewActivity activity;
    private ViewActivityJsInterface bridge;

    /**
     * Each test starts from a fresh main screen, with the guide marked as seen and the first page
     * loaded.
     */
    @Before
    public void startApp() {
        activity = startMain(launcherIntent());
        bridge = bridge(activity);
    }

    /**
     * Counts the recorded requests whose path field equals path; nothing here clears them, so
     * callers compare against a count taken beforehand.
     */
    private long postsTo(String path) {
        return server.posted.stream().filter(p -> path.equals(p.get("path"))).count();
    }

    @Test
    public void dataAndAccount() {
        // A value set through the bridge comes back through the GetData_Suc callback together with
        // its key.
        bridge.SetData("city", "杭州");
        bridge.GetData("city");
        assertEquals("GetData_Suc('city','杭州')", lastJs(activity));
        // agreement already reads 1 on a started main screen without the test setting it.
        bridge.GetData("agreement");
        assertEquals("GetData_Suc('agreement','1')", lastJs(activity));

        long before = postsTo("/api/common/SetUserMobileInfo");
        bridge.userLogin("u42");
        // The post arrives after the call returns, so the test waits for the count to rise by
        // exactly one.
        waitFor(() -> postsTo("/api/common/SetUserMobileInfo") == before + 1);
        assertTrue(server.posted.stream().anyMatch(p -> "u42".equals(p.get("userID")) && "3".equals(p.get("type"))));
        // A second login and a register for the same user follow; the final count check shows that
        // neither posts mobile info again.
        bridge.userLogin("u42");
        bridge.userRegister("u42");

        long pushBefore = postsTo("/api/common/SetPushState");
        // Logout empties userID at once and posts the push state exactly once.
        bridge.userLogout();
        assertEquals("", DataInfo.getInstance().getData("userID"));
        waitFor(() -> postsTo("/api/common/SetPushState") == pushBefore + 1);
        assertEquals(before + 1, postsTo("/api/common/SetUserMobileInfo"));
    }

    @Test
    public void pagesAndOtherApps() {
        // With the stored home page cleared, goToHomePage must still end on the index page, and
        // waitFor covers a load that finishes later.
        ConfigInfo.URL_Home_Page = null;
        bridge.goToLocalPage("mycache.html");
        assertEquals("file:///android_asset/home/mycache.html", shadowOf(activity.mWebView).getLastLoadedUrl());
        bridge.goToHomePage();
        waitFor(() -> "http://web.example/index.html".equals(shadowOf(activity.mWebView).getLastLoadedUrl()));

        bridge.getServerDomain();
        assertTrue(lastJs(activity).startsWith("setServerDomain('http"));
        bridge.GotoWebSite("http://web.example/help.html");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://web.example/help.html", web.getDataString());
        // The argument becomes a tel: URI in the started intent.
        bridge.UserContract("10086");
        assertEquals("tel:10086", shadowOf(activity).getNextStartedActivity().getDataString());

        // Registers ContactsProvider under the contacts authority so that the picked contact can
        // be resolved.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        bridge.ChooseAddressList();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Result code -1 is RESULT_OK; contact 7 has a number, so both the name and the number
        // reach the page.
        shadowOf(activity).receiveResult(pick, -1, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("ChooseAddressListSuc('张三','13800000000')", lastJs(activity));
        bridge.ChooseAddressList();
        pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, -1, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "8")));
        // Contact 8 has no phone row, and the missing number reaches the page as the text null.
        assertEquals("ChooseAddressListSuc('张三','null')", lastJs(activity));
    }

    @Test
    public void deviceInfoAndRights() throws Exception {
        bridge.GetSourceInfo();
        assertEquals("SetSourceInfo('0','1')", lastJs(activity));
        bridge.GetAppInfo();
        String info = lastJs(activity);
        // Strips GetAppInfoSuc(' from the front and ') from the end, leaving the JSON object.
        JSONObject app = new JSONObject(info.substring("GetAppInfoSuc('".length(), info.length() - 2));
        assertEquals("1.0", app.getString("appVersion"));
        bridge.getTuzhitongAppVersion();
        assertEquals("setTuzhitongAppVersion('1.0')", lastJs(activity));
        bridge.GetAppInstallTime();
        // The install time reaches the page in the form yyyy-MM-dd HH:mm:ss.
        assertTrue(lastJs(activity).matches("setAppInstallTime\\('\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d'\\)"));
        bridge.getUDID();
        // getUDID reports the same udid that the app info carried.
        assertEquals("setUDID('" + app.getString("udid") + "')", lastJs(activity));

        bridge.IsAuthPopupClosed();
        assertEquals("IsAuthPopupClosed('0')", lastJs(activity));
        // Without the camera permission, right 3 reports 0 and no permission request is started.
        bridge.checkAppRight("3");
        assertEquals("checkRightSuc('3','0')", lastJs(activity));
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        bridge.checkAppRight("3");
        assertEquals("checkRightSuc('3','1')", lastJs(activity));
        // Right 9 stays 0 even with the camera permission granted.
        bridge.checkAppRight("9");
        assertEquals("checkRightSuc('9','0')", lastJs(activity));
        // Once a permission result arrives, the page is told that the auth popup was closed.
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        bridge.IsAuthPopupClosed();
        assertEquals("IsAuthPopupClosed('1')", lastJs(activity));

        bridge.checkPushRight();
        assertEquals("checkPushRightSuc('1')", lastJs(activity));
        bridge.setAppPushRight();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        bridge.checkWifiActive();
        assertTrue(lastJs(activity).startsWith("checkWifiActive_Suc('"));

        // Both flags are 0 with no matching package installed; installing the package below sets
        // only the second flag.
        bridge.checkQQWXexist();
        assertEquals("checkQQWXexist_Suc('0','0')", lastJs(activity));
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        shadowOf(context.getPackageManager()).installPackage(weixin);
        bridge.checkQQWXexist();
        assertEquals("checkQQWXexist_Suc('0','1')", lastJs(activity));

        bridge.SetBatteryColor("#ff0000");
        // #ff0000 arrives as the opaque ARGB value 0xffff0000; the change is applied later, so the
        // test waits for it.
        waitFor(() -> activity.getWindow().getStatusBarColor() == 0xffff0000);
        bridge.HideBattery();
        ShadowLooper.idleMainLooper();
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, activity.getWindow().getDecorView().getSystemUiVisibility());
        Throwable[] thrown = new Throwable[1];
        // ShowBattery runs off the main thread, as page calls do; the handler captures anything it
        // throws, and the flag changes only after the main looper runs.
        Thread page = new Thread(bridge::ShowBattery);
        page.setUncaughtExceptionHandler((thread, e) -> thrown[0] = e);
        page.start();
        page.join();
        ShadowLooper.idleMainLooper();
        assertNull(thrown[0]);
        assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, activity.getWindow().getDecorView().getSystemUiVisibility());

        // Each of these events adds one to its own counter in the umeng_events preferences.
        bridge.addCustomStatistics("share_click", "1");
        bridge.addOpenFileRecord();
        assertEquals(1, context.getSharedPreferences("umeng_events", Context.MODE_PRIVATE).getInt("share_click", 0));
        assertEquals(1, context.getSharedPreferences("umeng_events", Context.MODE_PRIVATE).getInt("open_file", 0));
    }

    @Test
    public void cachesAndDownloads() throws Exception {
        // Without storage permission, the call asks for write access and tells the page nothing.
        bridge.hasDownloadFiles();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("", lastJs(activity));
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);

        // The app folder is removed and the main screen restarted with storage now granted before
        // any size is read.
        ConfigFileManager.getInstance().RecursionDeleteFile(new File(ConfigInfo.saveTztFile));
        activity = startMain(launcherIntent());
        bridge = bridge(activity);
        bridge.GetCacheSize();
        assertTrue(lastJs(activity).matches("GetCacheSizeSuc\\('[\\d.]+[KMG]?B'\\)"));
        // As a start without the storage right leaves it: the folder is missing when asked.
        ConfigFileManager.getInstance().RecursionDeleteFile(new File(ConfigInfo.saveTztFile));
        bridge.GetCacheSize();
        assertEquals("GetCacheSizeSuc('0B')", lastJs(activity));
        // Downloads are served out of the server's data folder, so these writes are what the
        // download URLs fetch.
        new File(serverData, "files").mkdirs();
        Files.write(new File(serverData, "files/a.dwg").toPath(), "drawing a".getBytes());
        Files.write(new File(serverData, "files/b.pdf").toPath(), "drawing b".getBytes());
        bridge.downloadFile("http://web.example/files/a.dwg", "a.dwg", "2", ConfigInfo.downLoadPath, "m1", "9");
        // Success and failure callbacks name the file in Base64, so the test builds the same text
        // to wait for.
        awaitJs(activity, "downloadFileSuc('" + Base64.encode("a.dwg".getBytes()) + "')");
        bridge.downloadFile("http://web.example/files/b.pdf", "b.pdf", "2", ConfigInfo.downLoadPath, "m2", "9");
        awaitJs(activity, "downloadFileSuc('" + Base64.encode("b.pdf".getBytes()) + "')");
        assertEquals("drawing a", new String(Files.readAllBytes(new File(ConfigInfo.downLoadPath + "a.dwg").toPath())));
        bridge.GetCacheSize();
        // Two 9-byte files make 18 bytes, shown with two decimals and the unit B.
        assertEquals("GetCacheSizeSuc('18.00B')", lastJs(activity));
        // No file under the app folder may still be held open once the downloads have finished.
        assertEquals(List.of(), openFilesUnder(new File(ConfigInfo.saveTztFile)));

        // A restart shows that the download records outlive the screen that made them.
        activity = startMain(launcherIntent());
        bridge = bridge(activity);
        bridge.hasDownloadFiles();
        assertEquals("hasDownloadFiles_Suc('1')", lastJs(activity));
        bridge.getDownloadList();
        String js = lastJs(activity);
        FileDownLoadInfo[] list = new Gson().fromJson(js.substring("getDownloadList_Suc('".length(), js.length() - 2), FileDownLoadInfo[].class);
        assertEquals(2, list.length);
        // The second entry is the second download, with its file name in appId.
        assertEquals("b.pdf", list[1].appId);

        bridge.downloadFile("http://web.example/files/none.dwg", "none.dwg", "2", ConfigInfo.downLoadPath, "m3", "9");
        // The server has no such file, so the failure callback follows.
        awaitJs(activity, "downloadFileFail('" + Base64.encode("none.dwg".getBytes()) + "')");

        bridge.OpenDownloadDir();
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The folder picker opens at the download folder, given as a FileProvider content URI.
        assertEquals("content://pakgename.fileprovider/external/PartLib/download",
                open.getParcelableExtra("android.provider.extra.INITIAL_URI").toString());

        bridge.ClearDownloadCache();
        assertEquals("ClearDownloadCacheSuc()", lastJs(activity));
        assertFalse(new File(ConfigInfo.downLoadPath).exists());
        // Clearing removes both the folder and every row of the download table, so
        // hasDownloadFiles then reports 0.
        assertEquals(0, activity.dbFileServer.getFileDownLoadList().size());
        bridge.hasDownloadFiles();
        assertEquals("hasDownloadFiles_Suc('0')", lastJs(activity));

        new File(ConfigInfo.saveImage).mkdirs();
        Files.write(new File(ConfigInfo.saveImage, "x.jpg").toPath(), new byte[10]);
        // ClearCache deletes the image folder and ends with a toast.
        bridge.ClearCache();
        assertFalse(new File(ConfigInfo.saveImage).exists());
        assertEquals("清理完成", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The files under dir that this process holds open, read from Linux's /proc.
     */
    private static List<String> openFilesUnder(File dir) throws Exception {
        // The trailing separator stops a sibling folder that shares the name prefix from matching.
        String prefix = dir.getCanonicalPath() + File.separator;
        List<String> open = new ArrayList<>();
        // Each entry in /proc/self/fd is a link to what that descriptor holds open, so this check
        // works only on Linux.
        try (DirectoryStream<Path> descriptors = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path descriptor : descriptors) {
                try {
                    // A descriptor can close between the listing and the read of its link; such a
                    // descriptor is skipped.
                    String target = Files.readSymbolicLink(descriptor).toString();
                    if (target.startsWith(prefix)) {
                        open.add(target);
                    }
                } catch (IOException closedMeanwhile) {
                }
            }
        }
        return open;
    }

    @Test
    public void exitAppEndsTheTasks() {
        bridge.exitApp();
        // exitApp ends the app's own process, which the shadow records by pid.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /**
     * The phone book: every contact is 张三; contact 7 has one number, the others none.
     */
    public static class ContactsProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Phone lookups return a data1 column, with the one number only when the selection is
            // exactly contact_id=7.
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[]{"data1"});
                if ("contact_id=7".equals(selection)) {
                    phones.addRow(new Object[]{"13800000000"});
                }
                return phones;
            }
            MatrixCursor contacts = new MatrixCursor(new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID});
            // Any other query returns one contact whose id is the last URI segment, so the picked
            // id comes back as it was given.
            contacts.addRow(new Object[]{"张三", uri.getLastPathSegment()});
            return contacts;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

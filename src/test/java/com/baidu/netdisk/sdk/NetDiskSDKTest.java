/*
 * Exercises NetDisk SDK calls under Robolectric when the NetDisk app is missing or cannot be
 * bound. Each test gets a fresh activity, a reset SDK singleton and a callback that logs every
 * start, error and event into a shared list. Invalid arguments must throw IllegalArgumentException
 * at once, while valid calls must each end in one onError with reason -1 on the main thread.
 * Further tests cover an unbindable service, reading a file list from an intent, unbinding only
 * when the last activity is destroyed, and an SDKService that ignores null input.
 */
package com.baidu.netdisk.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.baidu.netdisk.open.FileInfo;
import com.baidu.netdisk.open.INetdiskManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The NetDisk SDK's public calls, as an Activity makes them, with no NetDisk app installed.
 */
@RunWith(RobolectricTestRunner.class)
public class NetDiskSDKTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * JUnit builds a new test object for each test, so each test runs this reset and no SDK state
     * leaks between tests.
     */
    private final NetDiskSDK sdk = freshSdk();
    /**
     * Synchronized because callbacks may come from worker threads as well as the main looper.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final ResultCallBack callBack = new ResultCallBack() {
        @Override
        public void onStart(String action, String sessionId) {
            // No test expects a "start" entry; awaitErrors fails if one appears.
            events.add("start");
        }

        @Override
        public void onError(String sessionId, int reason) {
            // Adds " ui" only when onError runs on the main looper, so "error -1 ui" shows the
            // error was posted to the main thread and "error -1" shows it ran on another thread.
            events.add("error " + reason + (Looper.myLooper() == Looper.getMainLooper() ? " ui" : ""));
        }

        @Override
        public void onEvent(String sessionId, String action, List<FileInfo> list) {
            events.add("event");
        }
    };

    /**
     * The singleton as an app's first call finds it.
     */
    private static NetDiskSDK freshSdk() {
        try {
            // Clearing the static instance field by reflection makes getInstance build a new SDK,
            // just as on an app's first call.
            Field instance = NetDiskSDK.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return NetDiskSDK.getInstance();
    }

    /**
     * Passes only when the call throws IllegalArgumentException; a normal return fails with
     * "accepted", and any other exception fails the test.
     */
    private static void refused(Runnable call) {
        try {
            call.run();
            fail("accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    private void awaitErrors(int count) throws InterruptedException {
        // Polls up to 500 times with 10 ms sleeps, about 5 seconds, idling the main looper each
        // time so posted callbacks can run.
        for (int i = 0; i < 500 && events.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Demands exactly count entries, each "error -1 ui": with count 10 that is ten identical
        // entries and no start or event entries.
        assertEquals(Collections.nCopies(count, "error -1 ui"), events);
    }

    @Test
    public void everyCallChecksItsArgumentsThenReportsTheMissingApp() throws Exception {
        List<FileCategory> none = new ArrayList<>();
        List<FileCategory> docs = Collections.singletonList(FileCategory.DOCUMENT);
        // Each refused call breaks one rule: a null activity, an empty or null category list, an
        // empty or null local path, a null conflict strategy, an empty or null path list, or an
        // empty or null session id.
        refused(() -> sdk.getFileList(null, docs, null, null, callBack));
        refused(() -> sdk.getFileList(activity, none, null, null, callBack));
        refused(() -> sdk.getFileList(activity, null, ChooseType.MULTI_CHOOSE, null, null, callBack));
        refused(() -> sdk.getFileList(activity, none, ChooseType.MULTI_CHOOSE, LinkQuantity.ONE, null, null, callBack));
        refused(() -> sdk.uploadFile(activity, "", "/apps", ConflictStrategy.RENAME, null, callBack));
        refused(() -> sdk.uploadFile(activity, "/sdcard/a.dwg", "/apps", null, null, callBack));
        refused(() -> sdk.uploadFiles(activity, new ArrayList<>(), ConflictStrategy.RENAME, null, callBack));
        refused(() -> sdk.uploadFiles(activity, null, ConflictStrategy.RENAME, null, callBack));
        refused(() -> sdk.downloadFiles(activity, none, null, callBack));
        refused(() -> sdk.previewFile(activity, null, null, callBack));
        refused(() -> sdk.queryDownload(activity, "", null, callBack));
        refused(() -> sdk.queryUpload(activity, null, null, callBack));
        refused(() -> sdk.queryPreview(activity, "", null, callBack));

        // Ten valid calls; with no NetDisk app installed, each must produce exactly one error,
        // hence awaitErrors(10).
        sdk.getFileList(activity, docs, null, null, callBack);
        sdk.getFileList(activity, docs, ChooseType.MULTI_CHOOSE, null, null, callBack);
        sdk.getFileList(activity, docs, ChooseType.SINGLE_CHOOSE, LinkQuantity.MULTI, null, null, callBack);
        sdk.uploadFile(activity, "/sdcard/a.dwg", "/apps", ConflictStrategy.RENAME, null, callBack);
        sdk.uploadFiles(activity, Collections.singletonList("/sdcard/a.dwg"), ConflictStrategy.OVERWRITE, null, callBack);
        sdk.downloadFiles(activity, docs, null, callBack);
        sdk.previewFile(activity, docs, null, callBack);
        sdk.queryDownload(activity, "s1", null, callBack);
        sdk.queryUpload(activity, "s2", null, callBack);
        sdk.queryPreview(activity, "s3", null, callBack);
        awaitErrors(10);
    }

    @Test
    public void aServiceThatCannotBeBoundEndsTheRequestWithAnError() throws Exception {
        // Installing a package with the NetDisk name lets the SDK get past the installed check and
        // try to bind.
        PackageInfo netdisk = new PackageInfo();
        netdisk.packageName = "com.baidu.netdisk";
        shadowOf(activity.getPackageManager()).installPackage(netdisk);
        // Robolectric then refuses to bind this service, so the failure comes from binding, not
        // from a missing app.
        shadowOf(activity.getApplication()).declareComponentUnbindable(
                new ComponentName("com.baidu.netdisk", "com.baidu.netdisk.open.service.OpenService"));
        sdk.queryDownload(activity, "s1", null, callBack);
        awaitErrors(1);
        // A failed bind must leave no connection behind.
        assertEquals(null, sdk.connection);

        // DlinkTask runs on its own thread; it must finish within 5 seconds and report its error
        // off the main looper, which is why the second entry lacks " ui".
        Thread task = new Thread(new DlinkTask(sdk, activity, new JSONObject(), callBack));
        task.start();
        task.join(5000);
        assertFalse(task.isAlive());
        assertEquals("error -1", events.get(1));
    }

    @Test
    public void handleIntentReadsTheFileList() {
        ArrayList<FileInfo> files = new ArrayList<>();
        files.add(new FileInfo("/apps/a.dwg"));
        files.add(new FileInfo("/apps/b.pdf"));
        // The list goes under the same extra key that handleIntent reads; the check on the second
        // entry shows that order is kept.
        Intent intent = new Intent().putParcelableArrayListExtra("com.baidu.netdisk.extra.file_list", files);
        List<FileInfo> read = sdk.handleIntent(intent);
        assertEquals("/apps/b.pdf", read.get(1).path);
        // A null intent gives null rather than an exception.
        assertEquals(null, sdk.handleIntent(null));
    }

    @Test
    public void doDestroyUnbindsWithTheLastActivityOnly() throws Exception {
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // Both activities make a call first, so both count as users of the SDK before doDestroy is
        // tested.
        sdk.queryDownload(activity, "s1", null, callBack);
        sdk.queryDownload(other, "s2", null, callBack);
        awaitErrors(2);
        Field manager = NetDiskSDK.class.getDeclaredField("manager");
        manager.setAccessible(true);
        // INetdiskManager.Default stands in as the manager, so the SDK has a non-null manager
        // during teardown.
        manager.set(sdk, new INetdiskManager.Default());
        // A live ManagerConnection bound to SDKService gives doDestroy a real binding to release.
        sdk.connection = sdk.new ManagerConnection(activity.getApplication(), null);
        activity.getApplication().bindService(new Intent(activity, SDKService.class), sdk.connection, 0);

        // Destroying one of two activities must keep the connection for the one still using it.
        sdk.doDestroy(activity);
        assertNotNull(sdk.connection);
        // Destroying the last activity must clear the connection and unbind it, which the shadow
        // application records.
        sdk.doDestroy(other);
        assertEquals(null, sdk.connection);
        assertTrue(shadowOf(activity.getApplication()).getUnboundServiceConnections().size() > 0);
    }

    @Test
    public void sdkServiceIgnoresCallsItCannotVerify() throws Exception {
        SDKService service = Robolectric.buildService(SDKService.class).create().get();
        // The binder is wrapped through the AIDL stub, the same way a client would use it.
        INetdiskManager binder = INetdiskManager.Stub.asInterface(service.onBind(new Intent()));
        // Null arguments must be ignored rather than throw.
        binder.setCallback(null, null);
        // parseData also gives null for null input instead of throwing.
        assertEquals(null, SDKService.parseData(null));
    }
}

/*
 * Singleton client that sends get-link, upload, download, preview and status-query requests to the
 * netdisk app. It first binds that app's open service, then launches an Activity carrying an
 * encoded request. Each public request method checks its arguments and wraps them in an
 * ActionRequest. runTask then queues a BindingThread on a single-thread executor, which binds the
 * service once and blocks on a latch until onServiceConnected has registered the callback stub.
 * startRequest then creates a UUID session id, launches the intent and stores the caller's
 * callback under that id. doDestroy releases the binding once the last Activity recorded by
 * runTask is removed.
 */
package com.baidu.netdisk.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.baidu.netdisk.open.FileInfo;
import com.baidu.netdisk.open.ICallback;
import com.baidu.netdisk.open.INetdiskManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class NetDiskSDK {

    private static final String LOG_TAG = "NetDiskSDK";

    static final String PACKAGE_NAME = "com.baidu.netdisk";

    static final String OPEN_SERVICE_CLASS = "com.baidu.netdisk.open.service.OpenService";

    static final String MIME_TYPE_FILE = "application/vnd.netdisk.file";

    static final String EXTRA_DATA = "com.baidu.netdisk.extra.DATA";

    /**
     * Extra key under which handleIntent reads the returned FileInfo list.
     */
    static String EXTRA_FILE_LIST = "com.baidu.netdisk.extra.file_list";

    public static final String ACTION_GET_LIST = "com.baidu.netdisk.action.GET_DLINK";

    public static final String ACTION_DOWNLOAD = "com.baidu.netdisk.action.DOWNLOAD";

    public static final String ACTION_UPLOAD = "com.baidu.netdisk.action.UPLOAD";

    public static final String ACTION_PREVIEW = "com.baidu.netdisk.action.PREVIEW";

    public static final String ACTION_DOWNLOAD_QUERY = "com.baidu.netdisk.action.QUERY_DOWNLOAD";

    public static final String ACTION_UPLOAD_QUERY = "com.baidu.netdisk.action.QUERY_UPLOAD";

    public static final String ACTION_PREVIEW_QUERY = "com.baidu.netdisk.action.QUERY_PREVIEW";

    /**
     * Proxy to the netdisk service. It is set in onServiceConnected and cleared on disconnect, on
     * a failed setCallback and in doDestroy; doDestroy skips teardown while it is null.
     */
    private INetdiskManager manager;
    /**
     * volatile so that a thread passing the unsynchronized first check in getInstance sees a fully
     * constructed object.
     */
    private static volatile NetDiskSDK instance;
    /**
     * A non-null value means a binding was requested and not released; BindingThread binds only
     * while this is null, so later requests reuse the binding.
     */
    ManagerConnection connection;
    /**
     * Caller callbacks keyed by the session id that startRequest generated, written from the
     * executor thread.
     */
    Map<String, ResultCallBack> callbacks;
    /**
     * Every session id startRequest generated, including those whose Activity was finishing or
     * whose launch failed.
     */
    Set<String> pendingSessions;
    /**
     * Replaced on every runTask or connectAndRequest call with a handler on the latest caller's
     * main looper.
     */
    Handler handler;
    /**
     * toString() forms of the Activities that issued requests; doDestroy tears down only when this
     * becomes empty.
     */
    private Set<String> activeActivities;
    /**
     * Registered with the service through setCallback, using the encrypted bind key.
     */
    private final ICallback.Stub callbackStub = new SdkCallbackStub(this);
    /**
     * Runs BindingThreads one at a time, so binding and requests are serialized; teardown nulls it
     * and runTask recreates it lazily.
     */
    private ExecutorService executor;

    private NetDiskSDK() {
        activeActivities = new HashSet<String>();
        callbacks = new ConcurrentHashMap<String, ResultCallBack>();
        pendingSessions = Collections.synchronizedSet(new HashSet<String>());

        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Double-checked locking: the outer check avoids locking after creation, and the inner check
     * stops two threads that both saw null from each building an instance.
     */
    public static NetDiskSDK getInstance() {

        if (instance == null) {
            synchronized (NetDiskSDK.class) {
                if (instance == null) {
                    instance = new NetDiskSDK();
                }
            }
        }

        return instance;
    }

    /**
     * Removes this Activity and tears down only if the removal succeeded, the set is now empty and
     * a manager is connected. Example: if Activities A and B both made requests, destroying A
     * returns early and destroying B unbinds.
     */
    public void doDestroy(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity can not be null !");
        }
        SdkLogger.info(LOG_TAG, activeActivities.toString());
        if (activeActivities == null || !activeActivities.remove(activity.toString())
                || !activeActivities.isEmpty() || manager == null) {
            return;
        } else {
            // shutdown lets already queued tasks finish. Clearing manager and connection makes the
            // next request rebind from scratch through BindingThread.
            activity.getApplication().unbindService(connection);
            executor.shutdown();
            executor = null;
            callbacks.clear();
            SDKUtils.clearPrefs(activity);
            manager = null;
            connection = null;
        }
    }

    /**
     * 获取下载链接
     * 
     * @param activity
     *            界面
     * @param fileCategoryList
     *            请求类型
     * @param userInfo
     *            用户信息
     * @param pathList
     *            文件列表
     * @param callBack
     *            结果回调
     */
    public final void getFileList(Activity activity, List<FileCategory> fileCategoryList,
            UserInfo userInfo, List<String> pathList, ResultCallBack callBack) {

        if (activity == null) {
            throw new IllegalArgumentException("Activity can not be null !");
        }

        if (fileCategoryList == null || fileCategoryList.isEmpty()) {
            throw new IllegalArgumentException("request types can not be null !");
        }

        // Category and link quantity are left null here. fileType true makes startRequest add the
        // netdisk file MIME type; pathList is passed on unchecked.
        ActionRequest request = new ActionRequest(ACTION_GET_LIST, new GetDlinkDataCreator(
                pathList, fileCategoryList, null, null), userInfo, true);

        runTask(activity, new BindingThread(callBack, activity, request));
    }

    /**
     * 获取下载链接
     * 
     * @param activity
     *            界面
     * @param fileCategoryList
     *            请求类型
     * @param category
     *            选择类型
     * @param userInfo
     *            用户信息
     * @param pathList
     *            文件列表
     * @param callBack
     *            结果回调
     */
    public final void getFileList(Activity activity, List<FileCategory> fileCategoryList,
            ChooseType category, UserInfo userInfo, List<String> pathList,
            ResultCallBack callBack) {

        if (activity == null) {
            throw new IllegalArgumentException("Activity can not be null !");
        }

        if (fileCategoryList == null || fileCategoryList.isEmpty()) {
            throw new IllegalArgumentException("request types can not be null !");
        }

        // Same as the shorter overload, except that the caller picks the category and quantity is
        // fixed at LinkQuantity.ONE.
        ActionRequest request = new ActionRequest(ACTION_GET_LIST, new GetDlinkDataCreator(
                pathList, fileCategoryList, category, LinkQuantity.ONE), userInfo, true);

        runTask(activity, new BindingThread(callBack, activity, request));
    }

    /**
     * 获取下载链接
     * 
     * @param activity
     *            界面
     * @param fileCategoryList
     *            请求类型
     * @param category
     *            选择类型
     * @param quantityType
     *            链接数量
     * @param userInfo
     *            用户信息
     * @param pathList
     *            文件列表
     * @param callBack
     *            结果回调
     */
    public final void getFileList(Activity activity, List<FileCategory> fileCategoryList,
            ChooseType category, LinkQuantity quantityType,
            UserInfo userInfo, List<String> pathList, ResultCallBack callBack) {

        if (activity == null) {
            throw new IllegalArgumentException("Activity can not be null !");
        }

        if (fileCategoryList == null || fileCategoryList.isEmpty()) {
            throw new IllegalArgumentException("request types can not be null !");
        }

        // The caller chooses both category and quantity, and either may be null.
        ActionRequest request = new ActionRequest(ACTION_GET_LIST, new GetDlinkDataCreator(
                pathList, fileCategoryList, category, quantityType), userInfo, true);

        runTask(activity, new BindingThread(callBack, activity, request));
    }

    /**
     * 上传单个文件
     * 
     * @param activity
     *            界面
     * @param path
     *            文件路径
     * @param targetPath
     *            目标路径
     * @param strategy
     *            冲突策略
     * @param userInfo
     *            用户信息
     * @param callBack
     *            结果回调
     */
    public final void uploadFile(Activity activity, String path, String targetPath, 
    		ConflictStrategy strategy, UserInfo userInfo, ResultCallBack callBack) {

        if (activity == null) {
            throw new IllegalArgumentException("Activity can not be null !");
        }
        if (strategy == null) {
            throw new IllegalArgumentException("conflict Strategy can not be null !");
        }
        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("file path can not be null !");
        }

        // The single path is wrapped in a one-element list so that one UploadDataCreator serves
        // both upload methods; targetPath is not checked.
        List<String> list = new ArrayList<String>();
        list.add(path);
        ActionRequest request = new ActionRequest(ACTION_UPLOAD, new UploadDataCreator(
                targetPath, strategy, list), userInfo, true);

        runTask(activity, new BindingThread(callBack, activity, request));
    }

    /**
     * 上传多个文件
     * 
     * @param activity
     *            界面
     * @param paths
     *            文件列表
     * @param strategy
     *            冲突策略
     * @param userInfo
     *            用户信息
     * @param callBack
     *            结果回调
     */
    public final void uploadFiles(Activity activity, List<String> paths,
            ConflictStrategy strategy, UserInfo userInfo, ResultCallBack callBack) {

        if (activity == null) {
            throw new IllegalArgumentException("Activity can not be null !");
        }
        if (strategy == null) {
        	throw new IllegalArgumentException("conflict Strategy can not be null !");
        }
        if (paths == null || paths.isEmpty()) {
            throw new IllegalArgumentException("file path can not be null !");
        }

        // No target path is sent for a multi-file upload.
        ActionRequest request = new ActionRequest(ACTION_UPLOAD, new UploadDataCreator(
                null, strategy, paths), userInfo, true);

        runTask(activity, new BindingThread(callBack, activity, request));
    }

    /**
     * 下载单个及批量文件
     * 
     * @param activity
     *            界面
     * @param fileCategoryList
     *            文件列表
     * @param userInfo
     *            用户信息
     * @param callBack
     *            结果回调
     */
    public final void downloadFiles(Activity activity, List<FileCategory> fileCategoryList,
            UserInfo userInfo, ResultCallBack callBack) {

        if (activity == null) {
            throw new IllegalArgumentException("Activity can not be null !");
        }

        if (fileCategoryList == null || fileCategoryList.isEmpty()) {
            throw new IllegalArgumentException("request types can not be null !");
        }

        // fileType false means no MIME type, so the intent is matched by action and default
        // category only.
        ActionRequest request = new ActionRequest(ACTION_DOWNLOAD, new DownloadDataCreator(
                fileCategoryList), userInfo, false);

        runTask(activity, new BindingThread(callBack, activity, request));
    }

    /**
     * 预览单个及批量文件
     * 
     * @param activity
     *            界面
     * @param fileCategoryList
     *            文件列表
     * @param userInfo
     *            用户信息
     * @param callBack
     *            结果回调
     */
    public final void previewFile(Activity activity, List<FileCategory> fileCategoryList,
            UserInfo userInfo, ResultCallBack callBack) {

        if (activity == null) {
            throw new IllegalArgumentException("Activity can not be null !");
        }

        if (fileCategoryList == null || fileCategoryList.isEmpty()) {
            throw new IllegalArgumentException("request types can not be null !");
        }

        ActionRequest request = new ActionRequest(ACTION_PREVIEW, new PreviewDataCreator(
                fileCategoryList), userInfo, false);

        runTask(activity, new BindingThread(callBack, activity, request));
    }

    /**
     * 查询下载状态
     * 
     * @param activity
     *            界面
     * @param sessionId
     *            唯一标识
     * @param userInfo
     *            用户信息
     * @param callBack
     *            结果回调
     */
    public final void queryDownload(
            Activity activity, String sessionId,
            UserInfo userInfo, ResultCallBack callBack) {

        if (activity == null) {
            throw new IllegalArgumentException("Activity can not be null !");
        }

        if (TextUtils.isEmpty(sessionId)) {
            throw new IllegalArgumentException("query SessionId can not be empty !");
        }

        // The creator is built from the session id alone; the query travels through the same
        // bind-and-launch path as the original request.
        ActionRequest request = new ActionRequest(ACTION_DOWNLOAD_QUERY, new DownloadDataCreator(sessionId), userInfo, false);
        runTask(activity, new BindingThread(callBack, activity, request));
    }

    /**
     * 查询上传状态
     * 
     * @param activity
     *            界面
     * @param sessionId
     *            唯一标识
     * @param userInfo
     *            用户信息
     * @param callBack
     *            结果回调
     */
    public final void queryUpload(Activity activity, String sessionId,
            UserInfo userInfo, ResultCallBack callBack) {

        if (activity == null) {
            throw new IllegalArgumentException("Activity can not be null !");
        }

        if (TextUtils.isEmpty(sessionId)) {
            throw new IllegalArgumentException("query SessionId can not be empty !");
        }

        ActionRequest request = new ActionRequest(ACTION_UPLOAD_QUERY, new UploadDataCreator(sessionId), userInfo, false);
        runTask(activity, new BindingThread(callBack, activity, request));
    }

    /**
     * 查询预览状态
     * 
     * @param activity
     *            界面
     * @param sessionId
     *            唯一标识
     * @param userInfo
     *            用户信息
     * @param callBack
     *            结果回调
     */
    public final void queryPreview(Activity activity, String sessionId,
            UserInfo userInfo, ResultCallBack callBack) {

        if (activity == null) {
            throw new IllegalArgumentException("Activity can not be null !");
        }

        if (TextUtils.isEmpty(sessionId)) {
            throw new IllegalArgumentException("query SessionId can not be empty !");
        }

        ActionRequest request = new ActionRequest(ACTION_PREVIEW_QUERY, new PreviewDataCreator(sessionId), userInfo, false);
        runTask(activity, new BindingThread(callBack, activity, request));
    }

    /**
     * @description：通过意图获取文件数据，供开发者获取到返回的数据
     * @return：文件列表
     */

    public final List<FileInfo> handleIntent(Intent data) {
        // A null return means either no intent, no list extra, or a failure while reading the
        // extra, so callers must handle null for all three.
        if (data == null) {
            return null;
        }
        try {
            ArrayList<FileInfo> datas = data.getParcelableArrayListExtra(EXTRA_FILE_LIST);
            return datas;
        } catch (Exception e) {
            SdkLogger.warn(LOG_TAG, "handleIntent", e);
        }
        return null;
    }

    /**
     * BindingThread is submitted as a Runnable, never started as its own thread, so its run()
     * executes on the executor's single worker.
     */
    private void runTask(Activity activity, BindingThread task) {

        handler = new Handler(activity.getMainLooper());
        if (activeActivities != null) {
        	activeActivities.add(activity.toString());
        }

        // doDestroy and a failed callback registration null the executor, so a new one is made for
        // the next request.
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.submit(task);
    }

    /**
     * synchronized on the singleton, so two requests never interleave their launch and
     * bookkeeping.
     */
    private synchronized void startRequest(Activity activity, ActionRequest request,
            ResultCallBack callBack) {

        String sessionId = UUID.randomUUID().toString();
        // The DataCreator encodes the session id, caller and user info into the string sent as
        // EXTRA_DATA.
        String param = request.params.buildRequest(sessionId, activity, request.userInfo);

        Intent intent = new Intent(request.action);
        if (request.fileType) {
            intent.setType(MIME_TYPE_FILE);
        }
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_DATA, param);
        // With a null or finishing Activity nothing is launched and no callback fires, but the id
        // is still recorded in pendingSessions.
        if (activity != null && !activity.isFinishing()) {
            try {
                activity.startActivity(intent);
                // The callback is stored only after startActivity returns, so a failed launch
                // leaves no entry in callbacks.
                callbacks.put(sessionId, callBack);

                if (callBack != null) {
                    activity.runOnUiThread(new StartNotifier(this, callBack, request, sessionId));
                }
            } catch (ActivityNotFoundException e) {
                // Thrown when no installed Activity handles the action and type; the caller is
                // told on the UI thread through ErrorNotifier.
                if (callBack != null) {
                    activity.runOnUiThread(new ErrorNotifier(this, callBack, sessionId));
                }
            }
        }

        if (pendingSessions != null) {
        	pendingSessions.add(sessionId);
        }
    }

    /**
     * Bypasses the executor and binding path: DlinkTask runs on a fresh thread each call.
     */
    final void connectAndRequest(Context context, JSONObject reqObj, ResultCallBack callBack) {
        handler = new Handler(context.getMainLooper());
        Thread t = new Thread(new DlinkTask(this, context, reqObj, callBack));
        t.start();

    }

    /**
     * Executes on the executor thread and ensures a service binding exists before handing the
     * request to startRequest.
     */
    final class BindingThread extends Thread {
        ResultCallBack callback;

        private Activity activity;
        private ActionRequest request;

        private BindingThread(ResultCallBack callback, Activity activity, ActionRequest request) {
            this.callback = callback;
            this.activity = activity;
            this.request = request;

        }

        @Override
        public final void run() {
            // The early exit needs a callback: with a null callback, a true result from
            // isNeedToDownloadBaiduYun does not stop the binding and request.
            if (BaiduYunCheckUtil.isNeedToDownloadBaiduYun(activity) && callback != null) {
                activity.runOnUiThread(new DefaultErrorNotifier(this));
                return;
            }
            if (null == connection) {
                Intent startIntent = new Intent().setClassName(PACKAGE_NAME, OPEN_SERVICE_CLASS);
                // Count 1 is released either by onServiceConnected or, if bindService refuses,
                // right here, so await cannot outlast a refused bind.
                CountDownLatch latch = new CountDownLatch(1);
                connection = new ManagerConnection(activity.getApplication(), latch);
                SdkLogger.error(LOG_TAG, "bindService " + connection.toString());
                if (!activity.getApplication().bindService(startIntent, connection,
                        Context.BIND_AUTO_CREATE)) {
                    connection = null;
                    latch.countDown();
                }
                // 等待服务连接完成
                try {
                    // Blocking here also holds every queued task behind it, because the executor
                    // has one thread.
                    latch.await();
                } catch (InterruptedException e) {
                    SdkLogger.error(LOG_TAG, e.getMessage(), e);
                }
                // 绑定或注册回调失败
                if (null == connection) {
                    if (callback != null) {
                        activity.runOnUiThread(new DefaultErrorNotifier(this));
                    }
                    return;
                }

            }
            SdkLogger.info(LOG_TAG, "连接成功！");
            startRequest(activity, request, callback);
        }
    }

    /**
     * Connects the service and registers the SDK callback. The latch is null for reconnections
     * made in onServiceDisconnected, where no thread waits.
     */
    final class ManagerConnection implements ServiceConnection {
        private Context context;
        private CountDownLatch latch;

        ManagerConnection(Context context, CountDownLatch latch) {
            this.context = context;
            this.latch = latch;
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            SdkLogger.info(LOG_TAG, "onServiceConnected:" + name + "," + service);
            // A null proxy ends the method early, without registering a callback or releasing the
            // latch.
            manager = INetdiskManager.Stub.asInterface(service);
            //连接失败
            if (manager == null) {
                return;
            }
            //连接成功
            String packetName = SDKUtils.getPackageName(context);
            String signMd5 = SDKUtils.getPackageSignMd5(context, packetName);
            // The bind parameters are package name, signing MD5, app id and the binder id that
            // saveNewBinderId returns; they are serialized to JSON before encryption.
            Map<String, Object> bindParams = new HashMap<String, Object>();
            bindParams.put("package_name", packetName);
            bindParams.put("sign_md5", signMd5);
            bindParams.put("app_id", SDKUtils.getAppId(context));
            String binderId = SDKUtils.saveNewBinderId(context);
            bindParams.put("binder_id", binderId);
            String bindJson = new JSONObject(bindParams).toString();
            SdkLogger.info("SDKUtils", "binnder JSON is " + binderId);
            // 绑定参数经 RC4 加密并编码后作为注册回调的密钥
            String key = Base64Util.encode(new RC4().encryptString(bindJson));
            // If encoding produced no key, the method returns without registering or counting down
            // the latch.
            if (TextUtils.isEmpty(key)) {
                return;
            }
            //连接完成注册回调
            try {
                manager.setCallback(callbackStub, key);
            } catch (RemoteException e) {
                // Same teardown as doDestroy. Nulling connection before the latch is released
                // makes the waiting BindingThread report an error.
                SdkLogger.error(LOG_TAG, "", e);
                context.unbindService(connection);
                executor.shutdown();
                executor = null;
                callbacks.clear();
                SDKUtils.clearPrefs(context);
                manager = null;
                connection = null;
            }
            SdkLogger.verbose(LOG_TAG, "连接完成！" + this.toString());
            // Released even after a failed setCallback, so the waiting BindingThread resumes and
            // checks connection.
            if (latch != null) {
                latch.countDown();
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            SdkLogger.info(LOG_TAG, "onServiceDisconnected:" + name);
            manager = null;
            SDKUtils.clearPrefs(context);

            context.unbindService(this);
            connection = null;
            if (BaiduYunCheckUtil.isNeedToDownloadBaiduYun(context)) {
                return;
            }
            SDKUtils.saveNewBinderId(context);
            connection = new ManagerConnection(context, null);
            Intent startIntent = new Intent().setClassName(PACKAGE_NAME, OPEN_SERVICE_CLASS);

            SdkLogger.error(LOG_TAG, "onServiceDisconnected " + connection.toString());
            context.bindService(startIntent, connection, Context.BIND_AUTO_CREATE);
        }

    }

    /**
     * One request: the intent action, the DataCreator that builds the EXTRA_DATA string, the user
     * info, and whether to set the netdisk file MIME type.
     */
    final class ActionRequest {
        String action;
        private DataCreator params;
        private UserInfo userInfo;
        private boolean fileType;

        private ActionRequest(String action, DataCreator creator, UserInfo userInfo, boolean fileType) {
            this.action = action;
            this.params = creator;
            this.userInfo = userInfo;
            this.fileType = fileType;
        }

    }
}

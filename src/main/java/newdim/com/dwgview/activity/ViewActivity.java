/*
 * Hosts the main web page and connects it to native features. onCreate loads the home URL from the
 * server, or a local page, into the WebView and registers ViewActivityJsInterface with this
 * activity. HTTP requests, downloads, recordings and picker or payment results run on worker
 * threads or activity results. They report back by calling named JavaScript functions through
 * doJsFunction. View changes requested by number go through the main-looper handler. A file opened
 * from another app is copied locally and stored in DataInfo.actionViewStr and
 * LocalUploadUtil.fileUploadBean.
 */
package newdim.com.dwgview.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import newdim.com.dwgview.R;
import newdim.com.dwgview.common.Common;
import newdim.com.dwgview.common.UploadUserPhoto;
import newdim.com.dwgview.common.listener.ViewActivityRecordListener;
import newdim.com.dwgview.data.ConfigFileManager;
import newdim.com.dwgview.data.ConfigInfo;
import newdim.com.dwgview.data.DataInfo;
import newdim.com.dwgview.data.FileDownLoadInfo;
import newdim.com.dwgview.data.FileDownLoadServer;
import newdim.com.dwgview.data.FileUploadBean;
import newdim.com.dwgview.data.RequestCode;
import newdim.com.dwgview.module.alipay.Base64;
import newdim.com.dwgview.ui.UIAlertDialog;
import newdim.com.dwgview.ui.UISelectPicPopupWindow;
import newdim.com.dwgview.untils.CheckFileName;
import newdim.com.dwgview.untils.IoUtils;
import newdim.com.dwgview.untils.LdHttpUtil;
import newdim.com.dwgview.untils.LocalUploadUtil;
import newdim.com.dwgview.untils.PathUtil;
import newdim.com.dwgview.untils.UnrarUtils;
import newdim.com.dwgview.untils.UploadUtil;
import newdim.com.dwgview.untils.Utils;
import newdim.com.dwgview.untils.X5WebView;
import newdim.com.dwgview.untils.ZipUtils;
import newdim.com.dwgview.yunsdk.SelectFileActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主界面：WebView 加载首页，页面通过 JsInterface 调用 ViewActivityJsInterface
 */
public class ViewActivity extends BaseActivity {
    private static final String TAG = "ViewActivity";

    /**
     * Answer of a server call or a dialog: ok, then the values it carries.
     */
    public interface Callback {
        /**
         * results holds zero or more values. Callers here read results[0] only when bOK is true,
         * for example the URL string from GetPageInfo or the data object from ask.
         */
        void onResult(boolean bOK, Object... results);
    }

    public X5WebView mWebView;
    public TextView cancelTv;
    /**
     * Upload type given to setUploadFile when files come back from the PickFile picker.
     */
    public String chooseFileType = "";
    public FileDownLoadServer dbFileServer;
    /**
     * Starts with the downloads recorded in dbFileServer. DownloadFile adds an entry before
     * fetching and removes it if the fetch fails.
     */
    public final List<FileDownLoadInfo> downFileList = new ArrayList<>();
    /**
     * Shared by the camera capture and SaveImagePhoto. The TakePhoto result checks whichever path
     * was written last.
     */
    public String imagePath = "";
    /**
     * Becomes true after any permission answer, whatever was granted.
     */
    public boolean isPermissionClosed = false;
    /**
     * Picks LocalUploadUtil over UploadUtil when message 101 shows the upload progress.
     */
    public boolean uploadLocalFile = false;

    private ViewActivityJsInterface jsInterface;
    private View llUploadImg;
    private View llUploadDwg;
    private ImageView ivUploadImg;
    private ImageView ivUploadDwg;
    private String chooseImageType = "";
    /**
     * Non-null only while recording, so stopRecord can ignore a stop that had no start.
     */
    private MediaRecorder recorder;
    /**
     * Path of the current .amr recording, sent Base64-encoded to the page when recording stops.
     */
    private String voicePath;

    /**
     * Reports the share outcome to the page as UserShareSuc or UserShareFail, with the platform as
     * text.
     */
    public final UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            doJsFunction("UserShareSuc('" + platform + "')");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            doJsFunction("UserShareFail('" + platform + "')");
        }
    };

    /**
     * stopRecord calls these in order: first the peak amplitude since the last reading, then the
     * Base64 of the recording path.
     */
    private final ViewActivityRecordListener recordListener = new ViewActivityRecordListener() {
        @Override
        public void getRecordVolume(int volume) {
            doJsFunction("SoundRecordVolume('" + volume + "')");
        }

        @Override
        public void stopRecord() {
            doJsFunction("StopSoundRecordSuc('" + Base64.encode(voicePath.getBytes()) + "')");
        }
    };

    /**
     * Bound to the main looper, so messages sent from any thread run on the UI thread. 101 shows
     * the upload progress and the cancel text, 102 hides them, 103 sets the status bar colour, 106
     * starts and 107 stops recording.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    if (uploadLocalFile) {
                        LocalUploadUtil.downloadBegin(mContext, llUploadImg, ivUploadImg, llUploadDwg, ivUploadDwg);
                    } else {
                        UploadUtil.downloadBegin(mContext, llUploadImg, ivUploadImg, llUploadDwg, ivUploadDwg);
                    }
                    cancelTv.setVisibility(View.VISIBLE);
                    break;
                case 102:
                    LocalUploadUtil.downLoadEnd(llUploadImg, llUploadDwg);
                    cancelTv.setVisibility(View.GONE);
                    break;
                case 103:
                    // Message 103 must carry a "color" string in its data, so it cannot be sent
                    // through setHand, which sends empty messages.
                    getWindow().setStatusBarColor(Color.parseColor(msg.getData().getString("color")));
                    break;
                case 106:
                    startRecord();
                    break;
                case 107:
                    stopRecord();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the first-run check, so a file handed over is recorded even when the guide
        // page opens instead.
        takeFileFromOtherApp(getIntent());
        // 每个版本首次打开时先显示引导页
        SharedPreferences firstStart = getSharedPreferences("PartLibFirstStart", Context.MODE_PRIVATE);
        // This activity only reads the flag. When the guide opens, finish and return skip all
        // WebView setup.
        if (firstStart.getBoolean(DataInfo.getInstance().getAppVersionName() + "_first_open", true)) {
            startActivity(new Intent(this, ViewPageActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_view);
        mWebView = findViewById(R.id.web_view);
        cancelTv = findViewById(R.id.cancel_tv);
        llUploadImg = findViewById(R.id.ll_upload_img);
        llUploadDwg = findViewById(R.id.ll_upload_dwg);
        ivUploadImg = findViewById(R.id.iv_upload_img);
        ivUploadDwg = findViewById(R.id.iv_upload_dwg);
        ConfigFileManager.getInstance().getExitFilePath(ConfigInfo.downLoadPath);
        dbFileServer = new FileDownLoadServer(this);
        // Loads earlier downloads into memory before the page is loaded.
        downFileList.addAll(dbFileServer.getFileDownLoadList());
        jsInterface = new ViewActivityJsInterface(this);
        // The page sees the bridge as JsInterface. It is registered before any loadUrl so the
        // first page can already use it.
        mWebView.addJavascriptInterface(jsInterface, "JsInterface");

        // Fetches the supported file types alongside the home page request. It returns at once if
        // they are already loaded.
        tryGetTypeList();
        if (Utils.isNetworkAvaiable(this)) {
            // Falls back to ConfigInfo.LOCAL_HOME when the request fails or gives no URL.
            GetPageInfo("1", "", (bOK, results) ->
                    mWebView.loadUrl(bOK ? (String) results[0] : ConfigInfo.LOCAL_HOME));
        } else {
            mWebView.loadUrl(ConfigInfo.LOCAL_HOME);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        takeFileFromOtherApp(intent);
    }

    /**
     * A file handed over by another app (ACTION_VIEW or ACTION_SEND) becomes the current file.
     */
    private void takeFileFromOtherApp(Intent intent) {
        // Only VIEW and SEND are handled. A null intent or a plain launch leaves the current file
        // as it is.
        if (intent == null || !(Intent.ACTION_VIEW.equals(intent.getAction()) || Intent.ACTION_SEND.equals(intent.getAction()))) {
            return;
        }
        // SEND carries the content in EXTRA_STREAM, VIEW in the data URI.
        Uri uri = Intent.ACTION_SEND.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_STREAM) : intent.getData();
        String path = uri == null ? null : copyToLocal(uri, ConfigInfo.saveTztFile);
        if (path == null) {
            return;
        }
        DataInfo.actionViewStr = path;
        // Type "2" makes CheckFileUpload test against DrawingExtList, while other types use
        // FileTypeList.
        setUploadFile(path, "2", true);
    }

    private void setUploadFile(String path, String type, boolean fromThirdApp) {
        // Replaces the shared static bean, so only the most recent file is kept.
        LocalUploadUtil.fileUploadBean = new FileUploadBean();
        LocalUploadUtil.fileUploadBean.setFile(new File(path));
        LocalUploadUtil.fileUploadBean.setUploadType(type);
        LocalUploadUtil.fileUploadBean.setFromThirdApp(fromThirdApp);
    }

    /**
     * The path of a file URI, or a copy of the content in dir; null when it cannot be read.
     */
    private String copyToLocal(Uri uri, String dir) {
        // file URIs are used in place. Any other scheme is copied into dir.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = System.currentTimeMillis() + "";
        // If the display-name query fails or returns nothing, the error is only logged and the
        // timestamp name stays.
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "copyToLocal name", e);
        }
        try {
            new File(dir).mkdirs();
            File target = new File(dir, name);
            // A file with the same name in dir is overwritten, because FileOutputStream truncates
            // it.
            IoUtils.copy(getContentResolver().openInputStream(uri), new FileOutputStream(target));
            return target.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "copyToLocal", e);
            return null;
        }
    }

    /**
     * WebView calls must run on the UI thread, so worker threads can call this freely. The
     * script's return value is ignored.
     */
    public void doJsFunction(String js) {
        runOnUiThread(() -> mWebView.evaluateJavascript(js, null));
    }

    /**
     * Lets other classes and threads trigger the handler codes without touching views themselves.
     */
    public void setHand(int what) {
        handler.sendEmptyMessage(what);
    }

    /**
     * Reads a server answer {"status":{"code":"1"},"data":...}; null when the status is not 1.
     */
    private static Object serverData(String json) throws Exception {
        JSONObject answer = new JSONObject(json);
        // Without a status field the data is returned as it is. A status code other than "1" gives
        // null, which ask reports as failure. For example, {"status":{"code":"0"}} gives null, and
        // {"data":{...}} gives that object. A missing data field also gives null.
        if (answer.has("status") && !"1".equals(answer.getJSONObject("status").getString("code"))) {
            return null;
        }
        return answer.opt("data");
    }

    private static String query(Map<String, String> params) throws Exception {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Keys go in raw and values are URL-encoded as UTF-8, with null sent as empty.
            // {type=1, param=a b} becomes "type=1&param=a+b", in the map's insertion order.
            query.append(query.length() == 0 ? "" : "&").append(entry.getKey()).append("=")
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return query.toString();
    }

    private static String post(String url, Map<String, String> params) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Ten-second connect and read timeouts stop a silent server from holding the worker thread
        // indefinitely.
        conn.setConnectTimeout(10 * 1000);
        conn.setReadTimeout(10 * 1000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(query(params).getBytes("UTF-8"));
        }
        // getInputStream throws for HTTP error statuses, so such answers reach ask as an
        // exception.
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            IoUtils.copy(in, body);
            return body.toString("UTF-8");
        } finally {
            // disconnect runs in finally, so it also happens when reading fails.
            conn.disconnect();
        }
    }

    /**
     * Runs the request off the UI thread; cb gets (ok, data) on the UI thread.
     */
    private void ask(String url, Map<String, String> params, boolean isPost, Callback cb) {
        new Thread(() -> {
            Object data = null;
            try {
                data = serverData(isPost ? post(url, params) : LdHttpUtil.getUrlString(url + "?" + query(params)));
            } catch (Exception e) {
                Log.e(TAG, url, e);
            }
            // Copied into an effectively final variable so the UI-thread lambda can capture it.
            Object result = data;
            if (cb != null) {
                // bOK is true only when serverData produced a non-null value. An exception or a
                // status other than 1 gives cb (false, null). A null cb means nothing is reported.
                runOnUiThread(() -> cb.onResult(result != null, result));
            }
        }).start();
    }

    // 获取页面地址，type 1 为首页
    public void GetPageInfo(String type, String param, Callback cb) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("type", type);
        params.put("param", param);
        ask(ConfigInfo.URL_GetPageInfo, params, false, (bOK, results) -> {
            // An answer with a missing or empty url counts as failure, because optString gives ""
            // for a missing key.
            String url = bOK ? ((JSONObject) results[0]).optString("url") : "";
            if (!url.isEmpty() && "1".equals(type)) {
                // Only a type "1" answer replaces the cached home page URL.
                ConfigInfo.URL_Home_Page = url;
            }
            if (url.isEmpty()) {
                cb.onResult(false);
            } else {
                cb.onResult(true, url);
            }
        });
    }

    /**
     * A new map on each call, so callers can add their own keys without affecting other requests.
     */
    private Map<String, String> deviceParams() {
        DataInfo info = DataInfo.getInstance();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("userID", info.getData("userID"));
        params.put("udid", Utils.getUDID(this));
        params.put("appVersion", info.getAppVersionName());
        params.put("systemVersion", info.getSystemVersion());
        params.put("model", info.getSystemModel());
        params.put("brand", info.getDeviceBrand());
        return params;
    }

    // 上传用户手机信息
    public void SetUserMobileInfo(String type) {
        Map<String, String> params = deviceParams();
        params.put("type", type);
        // No callback is given, so the outcome is never reported and errors are only logged.
        ask(ConfigInfo.URL_SetUserMobileInfo, params, true, null);
    }

    // 退出登录后关闭推送
    public void clearJpushTag() {
        Map<String, String> params = deviceParams();
        params.put("pushState", "0");
        ask(ConfigInfo.URL_PushState, params, true, null);
    }

    // 获取支持的文件类型
    public void tryGetTypeList() {
        // FileTypeList serves as the "already loaded" marker. If the server sends an empty
        // FileTypeList, every call asks again.
        if (DataInfo.FileTypeList.length > 0) {
            return;
        }
        ask(ConfigInfo.URL_GetTypeList, new LinkedHashMap<>(), false, (bOK, results) -> {
            if (!bOK) {
                return;
            }
            JSONObject data = (JSONObject) results[0];
            // Each list is replaced from the answer, and a missing array becomes an empty one
            // through toArray.
            DataInfo.AssemblyExtList = toArray(data.optJSONArray("AssemblyExtList"));
            DataInfo.DrawingExtList = toArray(data.optJSONArray("DrawingExtList"));
            DataInfo.blackExt = toArray(data.optJSONArray("blackExt"));
            DataInfo.FileTypeList = toArray(data.optJSONArray("FileTypeList"));
        });
    }

    private static String[] toArray(JSONArray array) {
        // A null array gives a zero-length result, so callers can loop without null checks.
        String[] result = new String[array == null ? 0 : array.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = array.optString(i);
        }
        return result;
    }

    /**
     * 1 when the file may be uploaded; for an archive the archive check's code (-4 unreadable, -7
     * no supported file, -8 a blocked file, -9 other files too); -1 an unsupported type, -2 too big.
     */
    public int CheckFileUpload(String path, String type) {
        File file = new File(path);
        // Size is checked first, so an oversized archive returns -2 before it is opened. A missing
        // file has length 0 and passes this step.
        if (file.length() > ConfigInfo.UPLOAD_FILE_LENGTH_LIMIT) {
            return -2;
        }
        // Type "2" tests against DrawingExtList. Any other type, including null, tests against
        // FileTypeList.
        String[] types = "2".equals(type) ? DataInfo.DrawingExtList : DataInfo.FileTypeList;
        String lowerPath = path.toLowerCase();
        // The extension test ignores case, so "PLAN.ZIP" is treated as a zip.
        if (lowerPath.endsWith(".zip") || lowerPath.endsWith(".rar")) {
            try {
                String code = lowerPath.endsWith(".zip") ? ZipUtils.checkFiles(path, types, DataInfo.blackExt)
                        : UnrarUtils.checkFiles(path, this, types, DataInfo.blackExt);
                // The archive checks return the path itself on success and otherwise a numeric
                // code as text, so "-7" becomes -7. Text that is not a number throws, is caught
                // and ends as -4.
                return code.equals(path) ? 1 : Integer.parseInt(code);
            } catch (Exception e) {
                Log.e(TAG, "CheckFileUpload", e);
                return -4;
            }
        }
        // Other files pass only when the name matches one of the allowed suffixes.
        return CheckFileName.isSuffixMatch(types, file.getName()) ? 1 : -1;
    }

    // 查询服务器是否已有该文件
    public void CheckFileMD5Exist(String name, String sizeKb, String tag, String md5, String url, Callback cb) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("fileName", name);
        params.put("fileSize", sizeKb);
        params.put("tag", tag);
        params.put("md5", md5);
        params.put("url", url);
        // Sent as GET. cb receives the server's data when the status is 1.
        ask(ConfigInfo.URL_CheckFileMD5Exist, params, false, cb);
    }

    /**
     * Downloads url into info.cfgName + info.appId off the UI thread and records it when done.
     */
    public void DownloadFile(FileDownLoadInfo info, String url) {
        // Added before the fetch so the list shows the file at once. It is removed again if the
        // download fails.
        downFileList.add(info);
        // The Base64 of appId names the file in both JavaScript callbacks.
        String name = Base64.encode(info.appId.getBytes());
        new Thread(() -> {
            try {
                byte[] bytes = LdHttpUtil.getUrlBytes(url);
                // The file path is cfgName + appId concatenated, so cfgName needs a trailing
                // separator: "/dl/" and "42" give "/dl/42".
                new File(info.cfgName).mkdirs();
                try (OutputStream out = new FileOutputStream(info.cfgName + info.appId)) {
                    out.write(bytes);
                }
                // The date is set only after the write succeeds, just before the record is stored.
                info.dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                dbFileServer.insert(info);
                doJsFunction("downloadFileSuc('" + name + "')");
            } catch (Exception e) {
                Log.e(TAG, "DownloadFile", e);
                downFileList.remove(info);
                doJsFunction("downloadFileFail('" + name + "')");
            }
        }).start();
    }

    public void uploadFail(String msg, String fileName) {
        // Each argument is placed as given inside a single-quoted JavaScript string.
        doJsFunction("uploadFail('" + msg + "','" + fileName + "')");
    }

    private void startRecord() {
        try {
            new File(ConfigInfo.saveVoice).mkdirs();
            // A timestamped .amr name gives each recording its own file. saveVoice is
            // concatenated, so it needs a trailing separator.
            voicePath = ConfigInfo.saveVoice + System.currentTimeMillis() + ".amr";
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // MediaRecorder needs this order: source, format, encoder and output file, then
            // prepare before start. Other orders throw IllegalStateException.
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(voicePath);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Log.e(TAG, "startRecord", e);
            // Cleared on failure so a later stop message does nothing.
            recorder = null;
            doJsFunction("StartSoundRecordFail()");
        }
    }

    private void stopRecord() {
        if (recorder == null) {
            return;
        }
        // Read before stop, while the recorder is still running.
        recordListener.getRecordVolume(recorder.getMaxAmplitude());
        recorder.stop();
        recorder.release();
        // After release the recorder cannot be reused. Clearing it makes a second stop message
        // return early.
        recorder = null;
        recordListener.stopRecord();
    }

    // 选择图片：拍照、相册、视频
    public void selectPic(String type) {
        // Stored for uploadPicture, which sends it back in ChooseImageSuc or ChooseImageFail.
        chooseImageType = type;
        runOnUiThread(() -> new UISelectPicPopupWindow(this, new UISelectPicPopupWindow.Listener() {
            @Override
            public void takePhoto() {
                // The camera writes the photo to imagePath through EXTRA_OUTPUT. The result
                // handler uploads only if that file exists.
                imagePath = ConfigInfo.getSavePathQ(mContext) + System.currentTimeMillis() + ".jpg";
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, PathUtil.getUri(mContext, imagePath));
                // The write grant lets the camera app write to the URI returned by
                // PathUtil.getUri.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, RequestCode.TakePhoto.getCode());
            }

            @Override
            public void pickPhoto() {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                        RequestCode.PickPhoto.getCode());
            }

            @Override
            public void pickVideo() {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI),
                        RequestCode.PickVideo.getCode());
            }
        }).show());
    }

    private void uploadPicture(String path) {
        // Copied now, so a later selectPic call cannot change the type reported for this upload.
        String type = chooseImageType;
        UploadUserPhoto upload = new UploadUserPhoto(this);
        upload.setSdcardAddress(path);
        upload.setUpLoadSuccessListener(url -> {
            // An answer starting with "error" counts as failure. Otherwise the URL is sent to the
            // page Base64-encoded.
            if (url.startsWith("error")) {
                doJsFunction("ChooseImageFail('" + type + "')");
            } else {
                doJsFunction("ChooseImageSuc('" + type + "','" + Base64.encode(url.getBytes()) + "')");
            }
        });
        upload.startUpload();
    }

    public Bitmap stringtoBitmap(String base64) {
        // Invalid Base64 throws IllegalArgumentException. Bytes that are not an image make
        // decodeByteArray return null.
        byte[] bytes = android.util.Base64.decode(base64, android.util.Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public Bitmap pathToBitMap(String path) {
        // Returns null when the file is missing or is not an image.
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Saves the picture in ConfigInfo.saveImage; flag 1 also puts it in the gallery.
     */
    public void saveImageToPhotos(Context context, Bitmap bitmap, String name, int flag) throws Exception {
        new File(ConfigInfo.saveImage).mkdirs();
        // ConfigInfo.saveImage is concatenated with name, so it needs a trailing separator.
        File file = new File(ConfigInfo.saveImage + name);
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG only for names ending in .png, in any case. Everything else is JPEG at quality
            // 90, a value that PNG ignores.
            bitmap.compress(name.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        if (flag == 1) {
            // insertImage adds its own copy to the MediaStore, and the scan broadcast also makes
            // the file in saveImage visible.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, name, null);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
    }

    /**
     * Downloads the picture to imagePath; flag 1 saves it to the gallery; doJs -1 tells the page
     * nothing.
     */
    public void SaveImagePhoto(String url, String name, int doJs, int flag) {
        imagePath = ConfigInfo.getSavePathQ(this) + name;
        // target keeps this path for the worker, whatever later happens to imagePath.
        String target = imagePath;
        new Thread(() -> {
            int ok = 0;
            try {
                byte[] bytes = LdHttpUtil.getUrlBytes(url);
                try (OutputStream out = new FileOutputStream(target)) {
                    out.write(bytes);
                }
                if (flag == 1) {
                    // The bytes are decoded again for the gallery. If the answer is not an image,
                    // decoding gives null and saving throws. ok stays 0 although the raw file at
                    // target is already written.
                    saveImageToPhotos(this, BitmapFactory.decodeByteArray(bytes, 0, bytes.length), name, 1);
                }
                ok = 1;
            } catch (Exception e) {
                Log.e(TAG, "SaveImagePhoto", e);
            }
            // Any other doJs value reports SaveQRCodePicSuc(1) on success or SaveQRCodePicSuc(0)
            // on failure.
            if (doJs != -1) {
                doJsFunction("SaveQRCodePicSuc(" + ok + ")");
            }
        }).start();
    }

    public void showAlertDialog(String title, String content, Callback cb) {
        // Built on the UI thread so callers on any thread can use it. Confirm gives cb (true) and
        // cancel gives (false), with no result values.
        runOnUiThread(() -> {
            UIAlertDialog dialog = new UIAlertDialog(this, new UIAlertDialog.ConformListener() {
                @Override
                public void confirm() {
                    cb.onResult(true);
                }

                @Override
                public void cancel() {
                    cb.onResult(false);
                }
            });
            dialog.setTitle(title);
            dialog.setContent(content);
            dialog.show();
        });
    }

    public void scanQrcode() {
        // Uses the ZXing scan action. If no installed app handles it, startActivityForResult
        // throws ActivityNotFoundException.
        startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), RequestCode.Scan_qrcode.getCode());
    }

    /**
     * Returns the same device fields as deviceParams, without userID and with the system language
     * added, as a JSON string.
     */
    public String Data_GetAppInfo() throws Exception {
        DataInfo info = DataInfo.getInstance();
        JSONObject json = new JSONObject();
        json.put("appVersion", info.getAppVersionName());
        json.put("systemVersion", info.getSystemVersion());
        json.put("model", info.getSystemModel());
        json.put("brand", info.getDeviceBrand());
        json.put("udid", Utils.getUDID(this));
        json.put("language", info.getSystemLanguage());
        return json.toString();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Set after any answer, whatever was granted, and never reset in this class.
        isPermissionClosed = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch that reads data checks it for null first, because a cancelled activity can
        // return no Intent.
        if (requestCode == RequestCode.PickFile.getCode()) {
            ArrayList<String> files = data == null ? null : data.getStringArrayListExtra(SelectFileActivity.KEY_FILES);
            if (files != null && !files.isEmpty()) {
                // Only the first returned file is used, even if several come back.
                DataInfo.actionViewStr = files.get(0);
                setUploadFile(files.get(0), chooseFileType, false);
                jsInterface.getOtherAppFileName();
            }
        } else if (requestCode == RequestCode.pickPhoneContacts.getCode()) {
            String[] contact = data == null || data.getData() == null ? null : Common.getPhoneContacts(this, data.getData());
            if (contact != null) {
                doJsFunction("ChooseAddressListSuc('" + contact[0] + "','" + contact[1] + "')");
            }
        } else if (requestCode == RequestCode.TakePhoto.getCode()) {
            // resultCode is not checked. The upload depends only on whether the file at imagePath
            // exists.
            if (new File(imagePath).exists()) {
                uploadPicture(imagePath);
            }
        } else if (requestCode == RequestCode.PickPhoto.getCode() || requestCode == RequestCode.PickVideo.getCode()) {
            // Gallery content is copied into the app's save path first, so the uploader gets a
            // real file path.
            String path = data == null || data.getData() == null ? null : copyToLocal(data.getData(), ConfigInfo.getSavePathQ(this));
            if (path != null) {
                uploadPicture(path);
            }
        } else if (requestCode == RequestCode.WXPay.getCode() || requestCode == RequestCode.AliPay.getCode()) {
            String call = requestCode == RequestCode.WXPay.getCode() ? "OrderWXPay" : "OrderAliPay";
            // A missing Intent counts as result 0, so a cancelled Alipay payment reports
            // OrderAliPayFail('0','').
            int result = data == null ? 0 : data.getIntExtra("result", 0);
            String error = data == null ? "" : data.getStringExtra("error");
            doJsFunction(result == 1 ? call + "Suc()" : call + "Fail('" + result + "','" + error + "')");
        } else if (requestCode == RequestCode.Scan_qrcode.getCode()) {
            if (data != null && data.getStringExtra("SCAN_RESULT") != null) {
                // The scanned text is placed as given inside single quotes.
                doJsFunction("ScanSuc('" + data.getStringExtra("SCAN_RESULT") + "')");
            }
        }
    }
}

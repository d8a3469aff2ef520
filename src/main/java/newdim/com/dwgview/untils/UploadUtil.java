/*
 * Runs one file upload at a time for a ViewActivity, keeping all of its state in static fields.
 * prepare stores the activity, the file details and the cancel button, and then start builds an
 * UploadUserPhoto, registers listeners and begins the task. The success listener either turns the
 * server reply into a JavaScript call on the activity or shows a retry dialog. Each finishing path
 * calls end, which clears the state so that isUploading reports false again.
 */
package newdim.com.dwgview.untils;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import newdim.com.dwgview.R;
import newdim.com.dwgview.activity.ViewActivity;
import newdim.com.dwgview.common.UploadUserPhoto;
import newdim.com.dwgview.data.DataInfo;
import newdim.com.dwgview.module.alipay.Base64;

public class UploadUtil {
    /**
     * Reply string the upload task reports after a cancel. It also begins with error, which fixes
     * the order of the checks in start.
     */
    public final static String CANCEL_STR = "error: task canceled";

    /**
     * Non-null from prepare until end, and used as the marker of an upload in progress.
     */
    private static ViewActivity viewActivity;
    private static UploadUserPhoto uploadImage;
    private static String uploadFilePath;
    private static String uploadFileName;
    private static UploadUserPhoto.UploadTask uploadingTask;
    private static String uploadFileType;
    private static TextView tvCancel;
    private static boolean otherApp = false;

    public static void prepare(ViewActivity activity, String type, String sdCardAddress, String fileName, boolean other, TextView tv) {
        viewActivity = activity;
        uploadFileType = type;
        uploadFilePath = sdCardAddress;
        uploadFileName = fileName;
        otherApp = other;
        tvCancel = tv;
        // The activity receives 101 when an upload is prepared and 102 once a reply arrives or the
        // upload is cancelled.
        viewActivity.setHand(101);
    }

    private static void startUpload() {
        String url = "https://web.example/api/common/UploadFile";
        // Uses the uploadImage built in start, so a retry from the failure dialog uploads the same
        // file path again.
        uploadingTask = uploadImage.startUpload2(uploadFilePath, url);
    }

    public static void start() {
        // prepare has to run first, because start does nothing while no activity is stored.
        if (viewActivity == null) {
            return;
        }
        uploadImage = new UploadUserPhoto(viewActivity);
        uploadImage.setSdcardAddress(uploadFilePath);
        uploadImage.setImageType("UserFile");
        uploadImage.setUpLoadSuccessListener(resultStr -> {
            Log.e("UploadTask", "resultStr = " + resultStr);
            if (viewActivity != null) {
                viewActivity.setHand(102);
            }
            // A missing or empty reply counts as a failure and offers a retry instead of ending.
            if (resultStr == null || resultStr.equals("")) {
                onFail();
                return;
            }
            // This test must come before the error-prefix test, because CANCEL_STR starts with
            // error and would otherwise open the failure dialog.
            if (resultStr.equals(CANCEL_STR)) {
                end();
                return;
            }
            if (resultStr.startsWith("error")) {
                onFail();
                return;
            }
            // The reply is Base64-encoded so it can sit inside a quoted JavaScript argument, and
            // the file name is escaped for the same reason.
            String base64 = Base64
                    .encode(resultStr.getBytes());
            if (otherApp) {
                // DataInfo.actionViewStr is cleared before the other-app callback is called.
                DataInfo.actionViewStr = "";
                viewActivity.doJsFunction("uploadFileSuc_OtherApp('" + base64 + "','','" + escapeJs(uploadFileName) + "')");
            } else {
                viewActivity.doJsFunction("uploadFileSuc('" + base64 + "','','" + escapeJs(uploadFileName) + "')");
            }
            end();
        });
        uploadImage.setUpLoadProgressUpdateListener(progress -> Log.e("setInfo", "progress = " + progress));
        startUpload();
        // The cancel button passes false, so the activity is told that the upload was cancelled.
        tvCancel.setOnClickListener(v -> cancelUpload(false));
    }

    private static void end() {
        uploadingTask = null;
        uploadImage = null;
        tvCancel = null;
        viewActivity = null;
        uploadFilePath = null;
        uploadFileName = null;
        uploadFileType = null;
        otherApp = false;
    }

    /**
     * True while a prepared upload has not ended.
     */
    public static boolean isUploading() {
        return viewActivity != null;
    }

    public static void cancelUpload(boolean next) {
        // Only a running task is cancelled. A pending or finished task is left as it is, but the
        // state is cleared either way.
        if (uploadingTask != null && uploadingTask.getStatus() == AsyncTask.Status.RUNNING) {
            Log.e("UploadTask", "click to cancel");
            uploadingTask.cancel(true);
        }
        if (viewActivity != null) {
            // When next is true the cancel report to the activity is skipped, but 102 is still
            // sent.
            if (!next) {
                viewActivity.uploadFail("取消上传", uploadFileName);
            }
            viewActivity.setHand(102);
        }
        end();
    }

    private static void onFail() {
        Dialog dialog = new Dialog(viewActivity, R.style.UIAlertDialog);
        View detailView = LayoutInflater.from(viewActivity).inflate(R.layout.view_upload_fail, null);
        TextView tvTip = detailView.findViewById(R.id.tvTip);
        // Type 1 selects the upload-failed text, and any other type selects the open-failed text.
        tvTip.setText("1".equals(uploadFileType) ? "文件上传失败，是否重新上传？" : "文件打开失败，是否重新打开？");
        dialog.setContentView(detailView);
        dialog.setCancelable(false);
        // Cancel in the dialog reports the failure and ends the upload. Retry leaves all state in
        // place and starts the upload again.
        detailView.findViewById(R.id.tvCancel).setOnClickListener(v -> {
            dialog.dismiss();
            if (viewActivity != null) {
                viewActivity.uploadFail("取消上传", uploadFileName);
            }
            end();
        });
        detailView.findViewById(R.id.tvRetry).setOnClickListener(v -> {
            dialog.dismiss();
            startUpload();
        });
        dialog.show();
    }

    public static void downloadBegin(Context context, View llUploadImg, ImageView imageView, View llUploadDwg, ImageView imageView2) {
        // The stored type picks which loading area is shown: type 1 uses the image area, and any
        // other value uses the drawing area.
        if ("1".equals(uploadFileType)) {
            llUploadImg.setVisibility(View.VISIBLE);
            Glide.with(context).load(R.drawable.loading).into(imageView);
            llUploadDwg.setVisibility(View.GONE);
        } else {
            llUploadImg.setVisibility(View.GONE);
            llUploadDwg.setVisibility(View.VISIBLE);
            Glide.with(context).load(R.drawable.loading).into(imageView2);
        }
    }

    public static void downLoadEnd(View llUploadImg, View llUploadDwg) {
        llUploadImg.setVisibility(View.GONE);
        llUploadDwg.setVisibility(View.GONE);
    }

    // 转义后可安全放进单引号括起的 JavaScript 字符串
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so that the backslashes added for quotes and line breaks
        // are not doubled again. For example, it's becomes it\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }
}

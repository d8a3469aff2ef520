/*
 * Runs one file upload at a time for the viewer activity and reports the outcome to the page
 * running in it. The caller sets the static fileUploadBean before start. start replaces any
 * running FileUploadTask, shows the loading overlay through setHand, and wires the cancel button.
 * The task's callbacks hide the overlay and then do one of three things: call a JavaScript
 * function with the Base64-encoded server reply, report a cancellation, or open a retry dialog.
 * Every callback except onUpdate ends by clearing the task reference. downloadBegin and
 * downLoadEnd switch the upload or download loading layouts by upload type.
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

import java.lang.ref.WeakReference;

import newdim.com.dwgview.R;
import newdim.com.dwgview.activity.ViewActivity;
import newdim.com.dwgview.common.FileUploadTask;
import newdim.com.dwgview.data.DataInfo;
import newdim.com.dwgview.data.FileUploadBean;
import newdim.com.dwgview.module.alipay.Base64;

/**
 * 上传文件工具类
 */
public class LocalUploadUtil {

    /**
     * Holds the task started last. reset clears it, and start and cancel check its status.
     */
    private static FileUploadTask uploadingTask;// 当前上传任务

    /**
     * Must be set before start, onFail or downloadBegin, all of which read it without a null
     * check.
     */
    public static FileUploadBean fileUploadBean;

    private static void reset() {
        uploadingTask = null;
    }

    /**
     * 开始任务
     */
    public static void start(TextView tvCancel, WeakReference<ViewActivity> weak) {
        // Only a task in the RUNNING state is cancelled; a pending or finished one is simply
        // replaced.
        if (uploadingTask != null && uploadingTask.getStatus() == AsyncTask.Status.RUNNING) {
            uploadingTask.cancel(true);
        }
        uploadingTask = new FileUploadTask(fileUploadBean.getFilePath(), "https://api.example/api/common/UploadFile", new FileUploadTask.Callback() {
            @Override
            public void onPostExecuteFail() {
                // The activity is reached through the weak reference, so when it is gone the UI
                // steps are skipped but reset still runs.
                if (weak.get() != null) {
                    cancelLoading(weak.get());
                    onFail(tvCancel, weak.get());
                }
                reset();
            }

            @Override
            public void onPostExecuteSuccess(String pic) {
                if (weak.get() != null) {
                    cancelLoading(weak.get());
                    // The reply string is Base64-encoded from its bytes in the default charset and
                    // passed as the first argument. Uploads from a third-party app also clear
                    // DataInfo.actionViewStr and call the _OtherApp JavaScript function.
                    String base64Encode = Base64.encode(pic.getBytes());
                    if (fileUploadBean.isFromThirdApp()){
                        DataInfo.actionViewStr = "";
                        weak.get().doJsFunction("uploadFileSuc_OtherApp('" + base64Encode + "','','" + fileUploadBean.getFileNameInBase64() + "')");
                    } else {
                        weak.get().doJsFunction("uploadFileSuc('" + base64Encode + "','','" + fileUploadBean.getFileNameInBase64() + "')");
                    }
                }
                reset();
            }

            @Override
            public void onCancelled() {
                if (weak.get() != null) {
                    cancelLoading(weak.get());
                    weak.get().uploadFail("取消上传", fileUploadBean.getFileName());
                }
                reset();
            }

            @Override
            public void onUpdate(int percent) {
                Log.e("onUpdate", "percent = " + percent);
            }
        });
        uploadingTask.start();

        //过场加载
        if (weak.get() != null) {
            // setHand(101) starts the overlay; cancelLoading later sends 102.
            weak.get().setHand(101);
        }

        //取消加载
        tvCancel.setOnClickListener(view -> {
            if (weak.get() != null) {
                cancel(weak.get());
            }
        });
    }

    private static void cancelLoading(ViewActivity viewActivity) {
        viewActivity.setHand(102);
    }

    /**
     * 取消上传
     */
    public static void cancel(ViewActivity activity) {
        // A running task is only cancelled here. In any other state the overlay is hidden and the
        // reference cleared directly.
        if (uploadingTask != null && uploadingTask.getStatus() == AsyncTask.Status.RUNNING) {
            uploadingTask.cancel(true);
        } else {
            cancelLoading(activity);//在已知上传失败时点取消要取消loading动画
            reset();
        }
    }

    private static void onFail(TextView tvCancel, ViewActivity activity) {
        Dialog dialog = new Dialog(activity, R.style.UIAlertDialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.view_upload_fail, null);
        TextView tvTip = view.findViewById(R.id.tvTip);
        // Upload type 1 asks about re-uploading and any other type about re-opening. The dialog is
        // not cancelable, so it closes only through one of its two buttons.
        tvTip.setText("1".equals(fileUploadBean.getUploadType()) ? "文件上传失败，是否重新上传？" : "文件打开失败，是否重新打开？");
        dialog.setContentView(view);
        dialog.setCancelable(false);
        view.findViewById(R.id.tvCancel).setOnClickListener(v -> {
            dialog.dismiss();
            if (activity != null) {
                activity.uploadFail("取消上传", fileUploadBean.getFileName());
            }
        });
        view.findViewById(R.id.tvRetry).setOnClickListener(v -> {
            dialog.dismiss();
            if (activity != null) {
                // Retry starts a fresh upload with the same fileUploadBean and cancel button.
                start(tvCancel, new WeakReference<>(activity));
            }
        });
        dialog.show();
    }


    /**
     * 显示等待加载动画 1上传 其他为下载
     */
    public static void downloadBegin(Context mContext, View uploadLoadinglayout, ImageView ivUploadProgress, View downloadLoadinglayout, ImageView ivDownloadProgress) {
        // Only type 1 shows the upload layout. Any other value, including null, shows the download
        // layout; each path loads the animation with Glide.
        if ("1".equals(fileUploadBean.getUploadType())) {
            uploadLoadinglayout.setVisibility(View.VISIBLE);
            //动画加载
            Glide.with(mContext).load(R.drawable.loading). into(ivUploadProgress);
            downloadLoadinglayout.setVisibility(View.GONE);
        } else {
            uploadLoadinglayout.setVisibility(View.GONE);
            downloadLoadinglayout.setVisibility(View.VISIBLE);
            //动画加载
            Glide.with(mContext).load(R.drawable.loading). into(ivDownloadProgress);
        }
    }

    /**
     * 文件打开完成
     */
    public static void downLoadEnd(View uploadLoadinglayout, View downloadLoadinglayout) {
        uploadLoadinglayout.setVisibility(View.GONE);
        downloadLoadinglayout.setVisibility(View.GONE);
    }
}

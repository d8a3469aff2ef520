/*
 * Shows a drawable in a dialog whose image area spans the screen width less 30 pixels and a third
 * of the screen height, with no background dim. The constructor stores the drawable and callback
 * before calling init, which reads both fields while it inflates and sizes the layout. Tapping the
 * image reports through the callback and then dismisses; the close button only dismisses. The show
 * override makes the dialog non-cancelable, so the two views are the only way to close it.
 */
package newdim.com.dwgview.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import newdim.com.dwgview.R;

/**
 * PictureDialog
 *
 * @Description: 图片描述
 *
 */
public class PictureDialog extends Dialog {
    private static final String TAG = "PictureDialog";

    public interface Callback {
        void onBackgroundClicked();
    }

    private Callback mCallback = null;
    private Drawable mDrawable = null;

    public PictureDialog(@NonNull Context context, Drawable drawable, Callback callback) {
        super(context);

        this.mDrawable = drawable;
        this.mCallback = callback;
        //弹出对话框
        init();
    }

    void init() {
        LayoutInflater inflater = (LayoutInflater) (getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View dialog1 = inflater.inflate(R.layout.custom_dialog1_layout, null);

        View centerView = dialog1.findViewById(R.id.center_view);
        // A null drawable leaves the layout's own background on the image area.
        if (null != mDrawable) {
            centerView.setBackground(mDrawable);
        }

        //关闭
        Button close_btn = dialog1.findViewById(R.id.close_btn);
        //点击关闭
        close_btn.setOnClickListener((v) -> {
            dismiss();
        });

        //图片显示区域
        //点击图片
        centerView.setOnClickListener((v) -> {
            Log.e(TAG, "img clicked");
            if (null != mCallback) {
                mCallback.onBackgroundClicked();
            }
            dismiss();
        });

        //计算弹出框的大小
        ViewGroup.LayoutParams params = centerView.getLayoutParams();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        this.getWindow().setDimAmount(0.0f);
        // Integer division applies: on a 1080 by 1920 display the image area becomes 1050 by 640
        // pixels.
        params.height = heightPixels/3;
        params.width = widthPixels - 30;
        centerView.setLayoutParams(params);
        setContentView(dialog1);
    }

    @Override
    //点击对话框以外的区域，对话框是否消失
    public void show() {
        // With cancelable false, neither the back key nor a touch outside closes the dialog.
        setCancelable(false);   //点击对话框以外的区域，对话框不消失
        getWindow().setDimAmount(0.0f);
        super.show();
    }
}

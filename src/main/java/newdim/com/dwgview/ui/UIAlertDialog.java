/*
 * Builds a confirm/cancel alert from the dialog_alert layout and forwards button taps to a
 * ConformListener. Cancel dismisses before calling the listener, while confirm calls the listener
 * first and dismisses only while isClickHide is true. This lets a caller keep the dialog open
 * after confirming. Button texts go through ShowLangText both in the constructor and in the
 * setters.
 */
package newdim.com.dwgview.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import newdim.com.dwgview.R;
import newdim.com.dwgview.common.ShowLangText;

public class UIAlertDialog extends Dialog {
    public ConformListener conformListener;
    /**
     * Set to false to keep the dialog showing after confirm; the caller must then dismiss it.
     */
    public boolean isClickHide = true;

    public TextView tv_title;
    public TextView tv_content;
    public Button but_confirm;
    public Button btn_cancel;
    public UIAlertDialog(Context context, ConformListener listener){
        super(context, R.style.UIAlertDialog);
        setContentView(R.layout.dialog_alert);

        conformListener = listener;
        tv_title = findViewById(R.id.tv_title);
        tv_content = findViewById(R.id.tv_content);
        but_confirm = findViewById(R.id.btn_confirm);
        btn_cancel = findViewById(R.id.btn_cancel);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(conformListener!=null){
                    conformListener.cancel();
                }

            }
        });
        but_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(conformListener!=null){
                    conformListener.confirm();
                }
                if(isClickHide){
                    dismiss();
                }
            }
        });
        but_confirm.setText(ShowLangText.getLangText("确定"));
        btn_cancel.setText(ShowLangText.getLangText("取消"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key means it never closes this dialog, so only the two buttons can.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setLeftButtonText(String text){
        btn_cancel.setText(ShowLangText.getLangText(text));
    }
    public void setRightButtonText(String text){
        but_confirm.setText(ShowLangText.getLangText(text));
    }

    public void setLeftButtonHide(){
        btn_cancel.setVisibility(View.GONE);
    }

    /**
     * A null or empty title falls back to the default prompt text instead of leaving the title
     * blank.
     */
    public void setTitle(String title){
        if(TextUtils.isEmpty(title)){
            tv_title.setText("提示");
        } else {
            tv_title.setText(title);
        }
    }

    /**
     * Null or empty content leaves the content view blank.
     */
    public void setContent(String content){
        if(TextUtils.isEmpty(content)){
            tv_content.setText("");
        }
        tv_content.setText(content);
    }
    public interface ConformListener {
        public void confirm();
        public void cancel();
    }
}

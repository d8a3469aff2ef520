/*
 * Shows a title with confirm and cancel buttons. Confirm notifies the listener passed in and then
 * dismisses; cancel only dismisses.
 */
package newdim.com.dwgview.ui;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.Button;
import android.widget.TextView;

import newdim.com.dwgview.R;

public class UIConfirmDialog extends Dialog {

	public ConfirmListener conformListener; 
	
	public UIConfirmDialog(@NonNull Context context,String title,ConfirmListener listener) {
		super(context);
		this.conformListener = listener;
		setContentView(R.layout.confirm_dialog);
		
		TextView tv_title = findViewById(R.id.tv_title);
		tv_title.setText(title);
		
		Button btn_confirm = findViewById(R.id.btn_confirm);
		Button btn_cencal = findViewById(R.id.btn_cancel);
		// The lambda captures the constructor argument, so later changes to the conformListener
		// field do not change what confirm calls.
		btn_confirm.setOnClickListener((view)->{
			if(listener!=null){
				listener.confirm();
			}
			this.dismiss();
		});
		btn_cencal.setOnClickListener((view)->{
			this.dismiss();
		});
	}

	/**
	 * Removes background dimming before showing.
	 */
	public void showNoBackShadow(){
		this.getWindow().setDimAmount(0f);
		this.show();
	}
	
	public interface ConfirmListener{
		public void confirm();
	}
}

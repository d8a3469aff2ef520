/*
 * Progress dialog in the myProgressDialog style that the user can cancel. show clears the message
 * after displaying. show2 then shrinks the window to an eighth of the screen height and a fifth of
 * its width, centred, at 0.8 alpha with no dim.
 */
package newdim.com.dwgview.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;

import newdim.com.dwgview.R;

public class UIProgressDialog extends ProgressDialog {

	public UIProgressDialog(Context context) {
		super(context, R.style.myProgressDialog);
		this.setIndeterminate(false);
		this.setCancelable(true);
	}

	@Override
	public void show(){
		super.show();
		this.setMessage(null);
		Point sizePoint = new Point();
	}
	
	/**
	 * The window is shown first, then its attributes are overridden; for example, a 1080 by 1920
	 * screen gives a window 216 wide and 240 high.
	 */
	public void show2(){
		this.show();
		
		Point sizePoint = new Point();
		WindowManager mWindowManager = this.getWindow().getWindowManager(); 	/* 窗口的管理器*/
		Display display = mWindowManager.getDefaultDisplay();					/* 获取屏幕宽、高用*/
		
		display.getSize(sizePoint);
		
		android.view.WindowManager.LayoutParams wl = this.getWindow().getAttributes(); 
		wl.alpha = 0.8f;
		int srcWidth = sizePoint.x;
		int srcHeight = sizePoint.y;
		wl.gravity = Gravity.CENTER;
		
		wl.height = srcHeight / 8; 
		wl.width = srcWidth / 5; 

		wl.dimAmount = 0;// 设置去背景黑度为0  

		this.getWindow().setAttributes(wl);
	}
}

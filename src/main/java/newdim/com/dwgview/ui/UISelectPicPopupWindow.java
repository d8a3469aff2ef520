/*
 * Full-screen sheet offering take photo, pick image and pick video. The constructor inflates
 * popup_window_parent and lets the parent inject the marked views, and only then attaches click
 * handlers. Each of the three choices calls the matching Listener method when a listener exists
 * and then dismisses. Cancel and the ll_dismiss area only dismiss.
 */
package newdim.com.dwgview.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import newdim.com.dwgview.R;
import newdim.com.dwgview.common.FindViewById;

public class UISelectPicPopupWindow extends UIPopupWindow implements View.OnClickListener{

	private Activity context;

	private View contentView;
	@FindViewById(R.id.btn_photo)
	private Button btn_photo;
	@FindViewById(R.id.btn_image)
	private Button btn_image;
	@FindViewById(R.id.btn_video)
	private Button btn_video;
	@FindViewById(R.id.btn_cancel)
	private Button btn_cancel;
	@FindViewById(R.id.ll_dismiss)
	private View ll_dismiss;

	private Listener listener;

	public UISelectPicPopupWindow(Activity context,Listener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		// 加载布局
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 加载popupwindow的布局文件
		contentView = inflater.inflate(R.layout.popup_window_parent, null);

		this.setContentView(contentView);

		// Must run before the setOnClickListener calls below, because the marked fields stay null
		// until injection. If the layout lacks one of these ids, the constructor throws.
		this.autoInjectAllField(contentView);

		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		// A focusable popup with a background closes on the back key or an outside touch; the
		// colour is translucent black over the whole screen.
		this.setBackgroundDrawable(new ColorDrawable(0x50000000));
		this.setAnimationStyle(R.style.PopupAnimation);

		ll_dismiss.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_video.setOnClickListener(this);
		btn_image.setOnClickListener(this);
		btn_photo.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {

		// The default branch handles ll_dismiss, the only other view wired to this handler.
		switch (v.getId()) {
		case R.id.btn_photo:
			if(listener!=null)
			listener.takePhoto();

			this.dismiss();
			break;
		case R.id.btn_image:
			if(listener!=null)
			listener.pickPhoto();

			this.dismiss();
			break;
		case R.id.btn_video:
			if(listener!=null)
			listener.pickVideo();

			this.dismiss();
			break;

		case R.id.btn_cancel:
			this.dismiss();
			break;

		default:
			this.dismiss();
		}

	}

	public interface Listener {
		public void takePhoto();
		public void pickPhoto();
		public void pickVideo();
	}

}

/*
 * Base popup for an activity that fills fields marked with FindViewById from a content view by
 * reflection. It shows itself at the bottom centre of the activity's content area. Subclasses call
 * autoInjectAllField after inflating their layout and before using the marked fields.
 */
package newdim.com.dwgview.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import java.lang.reflect.Field;

import newdim.com.dwgview.common.FindViewById;

public class UIPopupWindow extends PopupWindow {

	protected Activity context;
	public UIPopupWindow(Activity context){
		super(context);
		this.context = context;
	}
	
	public void autoInjectAllField(View contentView){
			
		try {
			// 获得当前运行类的所有字段
			Field[] fields = this.getClass().getDeclaredFields();
			// 遍历当前运行类的所有字段
			for (Field field : fields) {

				// 判断字段是否被指定注解修饰
				if(field.isAnnotationPresent(FindViewById.class)){
					// 获取指定字段上的注解对象
					FindViewById viewid = field.getAnnotation(FindViewById.class);
					int id = viewid.value();
					// Ids of zero or less leave the field unchanged. Because the catch sits
					// outside the loop, one access failure stops injection of all remaining
					// fields.
					if (id > 0) {
						// 解决private类型变量不能访问问题
						field.setAccessible(true);
						field.set(this, contentView.findViewById(id));
					}
				}
				
			}
			
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
	
	public void show(){
		// The activity's android.R.id.content view serves as the parent for placement.
		this.showAtLocation((View) context.getWindow().getDecorView().findViewById(android.R.id.content), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	public void showAtLocation(View parent){
		this.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
}

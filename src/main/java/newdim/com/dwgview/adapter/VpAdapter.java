/*
 * Pager adapter over a fixed list of prebuilt views. Each page object is the view itself, so
 * instantiateItem adds the view at that position to the container and returns it, and destroyItem
 * removes that same view.
 */
package newdim.com.dwgview.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class VpAdapter extends PagerAdapter {

	private ArrayList<View> imageViews;

	public VpAdapter(ArrayList<View> imageViews){
		this.imageViews = imageViews;
	}
	@Override
	public int getCount() {
		return imageViews.size();
	}

	/**
	 * 判断是否由对象生成界面 官方写法
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/*
	 * container ViewGroup 容器就是ViewPager
	 * position 位置
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(imageViews.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(imageViews.get(position));
		return imageViews.get(position);
	}
}

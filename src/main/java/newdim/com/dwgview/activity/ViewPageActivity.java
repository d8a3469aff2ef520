/*
 * First-launch guide screen: a full-screen pager through three images, where the last page has a
 * button that marks the guide as seen and moves on to the home screen. onCreate builds the pager
 * through initViewPager. That method has initImages fill the shared views list before the
 * VpAdapter is made from it. onCreate then shows a toast when app notifications are turned off.
 */
package newdim.com.dwgview.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import newdim.com.dwgview.R;
import newdim.com.dwgview.adapter.VpAdapter;
import newdim.com.dwgview.data.DataInfo;

public class ViewPageActivity extends BaseActivity {

    private ViewPager viewPager;
    private VpAdapter vpAdapter;
    private ArrayList<View> views;
    /**
     * Array order sets page order, and only the last drawable gets the inflated layout with the
     * button, so appending an image moves the button to the new last page.
     */
    private static int[] imgs = {R.drawable.viewpage01, R.drawable.viewpage02, R.drawable.viewpage03};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_page);
        SetFullScreen();
        initViewPager();

        //知道是否有通知的读写权限
        boolean isEnable = NotificationManagerCompat.from(mContext).areNotificationsEnabled();
        if(!isEnable)
            showToastTips("通知权限未开通,将不能收到推送消息,请前往设置'允许通知'");
    }

    private void initViewPager() {
        viewPager = findViewById(R.id.in_viewpager);
        initImages();
        vpAdapter = new VpAdapter(views);
        viewPager.setAdapter(vpAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initImages() {
        views = new ArrayList<View>();
        int length = imgs.length;
        for (int i = 0; i < length; i++) {
            // 最后一张添加事件
            if (i == length - 1) {
                // viewPager is already assigned by initViewPager here, so it serves as the
                // inflation parent without attaching; the layout params are then replaced by
                // full-size ones anyway.
                View view = getLayoutInflater().inflate(R.layout.last_view_page, viewPager, false);
                view.setLayoutParams(new ViewGroup.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                view.setBackgroundResource(imgs[i]);
                views.add(view);

                ImageView dummyButton = view.findViewById(R.id.dummy_button);
                RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) dummyButton.getLayoutParams();
                // The margin is in raw pixels, not density-scaled; the cast needs the button's
                // parent in last_view_page to be a RelativeLayout.
                lParams.bottomMargin = 100;
                dummyButton.setLayoutParams(lParams);
                dummyButton.setOnClickListener(v -> {
                    // The key includes the version name, so for version name X it is X_first_open,
                    // and storing false marks the guide as done only for that version.
                    String key = DataInfo.getInstance().getAppVersionName() + "_first_open";
                    getSharedPreferences("PartLibFirstStart", Context.MODE_PRIVATE).edit().putBoolean(key, false).commit();
                    goHomeActivity();
                });
            }
            // 不是最后一张
            else {
                LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                ImageView iv = new ImageView(this);
                iv.setLayoutParams(lParams);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                iv.setImageResource(imgs[i]);
                views.add(iv);
            }
        }
    }
}

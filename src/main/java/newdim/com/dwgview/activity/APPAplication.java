/*
 * At process start, publishes itself in the static instance field and initialises DataInfo,
 * CacheManager and the default viewer settings before any activity runs. Activities can add
 * themselves to an in-memory list and remove themselves again.
 */
package newdim.com.dwgview.activity;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import newdim.com.dwgview.common.CacheManager;
import newdim.com.dwgview.data.DataInfo;
import newdim.com.dwgview.untils.ViewerUtil;

public class APPAplication extends Application {
    /**
     * Assigned in onCreate, so it is null until the application object has been created.
     */
    public static APPAplication instance;

    /**
     * Screens that registered themselves and are not destroyed yet.
     */
    private final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DataInfo.getInstance().initContext(this);
        CacheManager.getInstance().initContext(this);
        ViewerUtil.initDefaultViewerInfo();
    }

    public void saveActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Not a lifecycle override: each activity must call it itself, or the list keeps a reference
     * to the destroyed activity.
     */
    public void onDestroy(Activity activity) {
        activities.remove(activity);
    }
}

/*
 * Collects small device helpers: network and Wi-Fi checks through ConnectivityManager, the
 * notification state and this app's notification settings page, file size in kilobytes, the device
 * sign from DataInfo, and a Umeng analytics event for opened files.
 */
package newdim.com.dwgview.untils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

import com.umeng.analytics.MobclickAgent;

import java.io.File;

import newdim.com.dwgview.data.DataInfo;

public class Utils {

    public static boolean isWifiActive(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, so both checks then report
        // false; a missing ConnectivityManager is handled the same way.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isNetworkAvaiable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static double getFileSizeInKb(File file) {
        // Divides by 1024.0 to keep the fraction: 1536 bytes gives 1.5, and a missing file has
        // length 0.
        return file.length() / 1024.0;
    }

    // 打开本应用的通知设置
    public static void open(Activity activity) {
        // This settings action exists from Android 8.0 (API 26); EXTRA_APP_PACKAGE selects this
        // app's page.
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        activity.startActivity(intent);
    }

    public static String getUDID(Activity activity) {
        return DataInfo.getInstance().getPhoneSign();
    }

    // 统计打开文件次数
    public static void collectOpenFileData(Activity activity) {
        // Sends the "open_file" event id to Umeng analytics once per call.
        MobclickAgent.onEvent(activity, "open_file");
    }
}

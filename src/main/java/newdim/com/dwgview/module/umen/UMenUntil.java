/*
 * Tells whether apps are installed by looking up fixed package names in the package manager.
 */
package newdim.com.dwgview.module.umen;

import android.content.Context;
import android.content.pm.PackageManager;

public class UMenUntil {

    // 是否安装微信
    public static boolean isWeixinAvilible(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    // 是否安装手机QQ
    public static boolean isQQClientAvailable(Context context) {
        return isInstalled(context, "com.tencent.mobileqq");
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, so catching
            // it is how a missing app is reported; any other exception propagates.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

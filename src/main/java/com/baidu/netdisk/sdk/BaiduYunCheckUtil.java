package com.baidu.netdisk.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

public final class BaiduYunCheckUtil {

    private BaiduYunCheckUtil() {
    }

    /**
     * True when the NetDisk app is not installed, so the user has to get it first.
     */
    public static boolean isNeedToDownloadBaiduYun(Context context) {
        try {
            context.getPackageManager().getPackageInfo(NetDiskSDK.PACKAGE_NAME, 0);
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }
}

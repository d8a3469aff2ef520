/*
 * A bound service that hands out a CallbackBinder created with this service and also acts as the
 * ResultCallBack. parseData turns incoming Base64 text back into a JSON object. checkParams
 * accepts a call only when the calling uid belongs to the NetDiskSDK.PACKAGE_NAME package and the
 * payload's sign_md5 matches that package's digest. A result event starts the host app's entry
 * activity with the file list and then stops the service.
 */
package com.baidu.netdisk.sdk;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.baidu.netdisk.open.FileInfo;
import com.baidu.netdisk.open.INetdiskManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKService extends Service implements ResultCallBack {
    private static final String TAG = "SDKService";

    private static final String ACTIVITY_CLASS_SUFFIX = ".yunsdk.BaiduYunEntryActivity";

    /**
     * Created once per service instance, so every bind returns the same binder.
     */
    private final INetdiskManager.Stub mBinder = new CallbackBinder(this);

    static JSONObject parseData(String data) {
        if(data == null) {
            return null;
        }

        // Reverses DataCreator.buildRequest: Base64 decode, RC4.encrypt on the bytes, UTF-8 text,
        // URI decode, then JSON parse; any failure is logged and yields null.
        try {
            JSONObject obj = new JSONObject(
                    Uri.decode(new String(new RC4().encrypt(Base64Util.decode(data)), "UTF-8")));
            SdkLogger.debug(TAG, "parseData:" + obj);
            return obj;
        } catch (JSONException e) {
            SdkLogger.error(TAG, e.getMessage(), e);
        } catch (Exception e) {
            SdkLogger.error(TAG, e.getMessage(), e);
        }

        return null;
    }

    boolean checkParams(JSONObject obj) {
        if(obj == null) {
            SdkLogger.debug(TAG, "params is null");
            return false;
        }
        JSONObject appinfo = obj.optJSONObject("appinfo");
        if(appinfo == null) {
            SdkLogger.debug(TAG, "appinfo is null");
            return false;
        }
        String signmd5 = appinfo.optString("sign_md5");
        if(TextUtils.isEmpty(signmd5)) {
            SdkLogger.debug(TAG, "signMD5 is null");
            return false;
        }
        int uid = SDKUtils.getPackageUid(getApplicationContext(), NetDiskSDK.PACKAGE_NAME);
        SdkLogger.debug(TAG, "uid:" + uid);
        // Binder.getCallingUid only reports the remote caller inside an incoming binder call, so
        // this check must run on that call's thread.
        if(uid != Binder.getCallingUid()) {
            SdkLogger.debug(TAG, "应用包名对应的callingUid与传入的uid不符");
            return false;
        }
        String md5 = SDKUtils.getPackageSignMd5(getApplicationContext(), NetDiskSDK.PACKAGE_NAME);
        SdkLogger.debug(TAG, md5);
        // The sign_md5 from the payload must equal the digest computed locally for the
        // PACKAGE_NAME package.
        return signmd5.equals(md5);
    }

    private boolean verifyCaller(String data) {
        int uid = SDKUtils.getPackageUid(getApplicationContext(), NetDiskSDK.PACKAGE_NAME);
        SdkLogger.debug(TAG, "uid:" + uid);
        if(uid != Binder.getCallingUid()) {
            SdkLogger.debug(TAG, "应用包名对应的callingUid与传入的uid不符");
            return false;
        }
        String md5 = SDKUtils.getPackageSignMd5(getApplicationContext(), NetDiskSDK.PACKAGE_NAME);
        SdkLogger.debug(TAG, md5);
        // Here the given string itself is compared with the digest, not a field of parsed JSON.
        return data.equals(md5);
    }

    @Override
    public IBinder onBind(Intent intent) {
        SdkLogger.debug(TAG, "onBind:mBinder=" + mBinder + ",intent=" + intent);
        return mBinder;
    }

    @Override
    public void onError(String sessionId, int reason) {
        SdkLogger.debug(TAG, "errorCode : " + reason + " | session id :" + sessionId);
    }

    @Override
    public void onEvent(String sessionId, String action, List<FileInfo> list) {
        if (getApplicationContext() == null) {
            return;
        }

        // For example, host package com.example.app resolves to
        // com.example.app.yunsdk.BaiduYunEntryActivity, which must exist in the host app.
        String classFullName = getApplicationContext().getPackageName() + ACTIVITY_CLASS_SUFFIX;
        try {
            Class<?> activity = Class.forName(classFullName);
            Intent resultIntent = new Intent(getApplicationContext(), activity);

            // NEW_TASK is needed because the activity is started from an application context, not
            // from an activity.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The list has to be an ArrayList at runtime for this cast to succeed.
            resultIntent.putParcelableArrayListExtra(NetDiskSDK.EXTRA_FILE_LIST, (ArrayList) list);
            getApplicationContext().startActivity(resultIntent);
        } catch (ClassNotFoundException e) {
            SdkLogger.error(TAG, "调起Activity不存在", e);
        }

        // Runs whether or not the activity was found.
        stopSelf();
    }

    @Override
    public void onStart(String action, String sessionId) {
        SdkLogger.debug(TAG, "action : " + action + " | session id :" + sessionId);
    }
}

/*
 * Builds the request payload for the netdisk app. A subclass first adds its own entries through
 * fillParams and putParam, then buildRequest adds the binder id, session id, SDK version, app
 * details and optional user details to the same map. The map is turned into JSON text,
 * URI-encoded, passed through RC4.encryptString and Base64-encoded without padding.
 * SDKService.parseData undoes these steps in reverse order.
 */
package com.baidu.netdisk.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于组装发送给网盘APP的数据体，数据体基于json格式。
 */
abstract class DataCreator {
    private static final String TAG = "DataCreator";

    private static String KEY_PACKAGE_NAME = "package_name";
    private static String KEY_SIGN_MD5     = "sign_md5";
    private static String KEY_APP_ID = "app_id";
    private static final String KEY_VERSION_NAME = "version_name";
    private static final String KEY_VERSION      = "version";
    private static final String KEY_SESSION_ID   = "session_id";
    private static final String KEY_USERINFO     = "userinfo";
    private static final String KEY_SDK_VERSION  = "sdk_version";
    private static String KEY_BINDER_ID    = "binder_id";
    private static String KEY_FILE_CATEGORY    = "file_category";
    private static String KEY_QUERY_SESSION_ID    = "query_session_id";
    private static String KEY_APPINFO    = "appinfo";
    
    /**
     * Shared by putParam and buildJson and never cleared, so a later put for the same key, or a
     * second buildRequest call, replaces the earlier value.
     */
    private Map<String, Object> params = new HashMap<String, Object>();

    /**
     * 将生成的Map对象转为json格式数据，并进行URI编码。
     */
    private String buildJson() {
        SdkLogger.debug(TAG, "start build json");
        JSONObject json = new JSONObject();
        // With an empty map the result is the text {} before URI encoding.
        if(params != null && !params.isEmpty()) {
            json = new JSONObject(params);
        } 


        String jsonObj = json.toString();
        SdkLogger.debug(TAG, "created json, length " + jsonObj.length());
        return Uri.encode(jsonObj);
    }

    /**
     * 生成完整请求json 数据结构
     * @param userInfo 用户信息
     */
    final String buildRequest(String sessionId, Context context, UserInfo userInfo) {
        // Runs first, so the common keys written below win over any same-named key a subclass put.
        fillParams();       //自定义数据格式，完善 json
        SharedPreferences sharedPreferences = context.getSharedPreferences("BAIDUSDK", Context.MODE_PRIVATE);
        // Null when nothing was stored under binder_id in the BAIDUSDK preferences.
        String binderId = sharedPreferences.getString("binder_id", null);
        putParam(KEY_BINDER_ID, binderId);
        putParam(KEY_SESSION_ID, sessionId);
        putParam(KEY_SDK_VERSION, 3);
        
        //完善app信息
        JSONObject appInfo = new JSONObject();
        try {
            String appId = SDKUtils.getAppId(context);
            SdkLogger.debug(TAG, "app id is " + appId);
            appInfo.put(KEY_APP_ID, appId);
            
            String packageName = SDKUtils.getPackageName(context);
            appInfo.put(KEY_PACKAGE_NAME, packageName);
            
           String versionName = SDKUtils.getVersionName(context);
           if (!TextUtils.isEmpty(versionName)) {
               appInfo.put(KEY_VERSION_NAME, versionName);
           }
           
           int version = SDKUtils.getVersionCode(context);
           // A negative version code leaves the version key out, while zero is still sent.
           if (0 <= version) {
               appInfo.put(KEY_VERSION, version);
           }
           
           String signatureMd5 = SDKUtils.getPackageSignMd5(context, packageName);
           // A missing signature digest aborts the request: only JSONException is caught below, so
           // this RuntimeException leaves buildRequest.
           if (null == signatureMd5) {
               throw new RuntimeException("application check error !");
           } else {
               appInfo.put(KEY_SIGN_MD5, signatureMd5);
           }
           
           SdkLogger.verbose(TAG, "app info is " + appInfo.toString());
        } catch (JSONException e) {
            SdkLogger.error(TAG, e.getMessage(), e);
        }
        putParam(KEY_APPINFO, appInfo);
        //完善userinfo字段
        if(userInfo != null) {
            try {
                JSONObject userInfoJson = userInfo.toJSON();
                SdkLogger.debug(TAG, "user info is set");
                putParam(KEY_USERINFO, userInfoJson);
            } catch (JSONException e) {
                SdkLogger.error(TAG, e.getMessage(), e);
            }
        } 

        RC4 rc4  = new RC4();
        // Encrypts the URI-encoded JSON text, then Base64-encodes the bytes without = padding; for
        // example, 5 bytes give 4 + 3 = 7 characters.
        return Base64Util.encode(rc4.encryptString(buildJson()));
    }

    /**
     * 实现该方法，用户需要将自定义的json数据结构保存到params中。
     */
    protected abstract void fillParams();
    
    protected final void putParam(String key, Object value) {
        params.put(key, value);
    }
}

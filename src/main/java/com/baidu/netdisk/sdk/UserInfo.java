/*
 * Holds account details that a host app passes to the netdisk app; DataCreator.buildRequest sends
 * the result of toJSON under the userinfo key.
 */
package com.baidu.netdisk.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务方通过SDK传递给网盘的帐号信息，用于支持帐号相关功能。
 */
public class UserInfo {
    private static final String KEY_UID = "uid";
    private static final String KEY_BDUSS = "bduss";
    private static final String KEY_DISPLAY_NAME = "display_name";
    private static final String KEY_AVATAR_URL = "avatar_url";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PTOKEN = "ptoken";
    private static final String KEY_STOKEN = "stoken";
    
    /**
     * Public fields with no validation; toJSON reads them at call time, so later changes show up
     * in the next request.
     */
    public String mUid;
    public String mBduss;
    public String mDisplayName;
    public String mAvatarUrl;
    public String mUsername;
    public String mPtoken;
    public String mStoken;
    
    /**
     * Each field maps to its snake_case key; Android's JSONObject.put removes a key whose value is
     * null, so unset fields are simply absent.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KEY_UID, mUid);
        json.put(KEY_BDUSS, mBduss);
        json.put(KEY_DISPLAY_NAME, mDisplayName);
        json.put(KEY_AVATAR_URL, mAvatarUrl);
        json.put(KEY_USERNAME, mUsername);
        json.put(KEY_PTOKEN, mPtoken);
        json.put(KEY_STOKEN, mStoken);
        return json;
    }

    @Override
    public String toString() {
        // Lists all seven fields in quotes and prints null for unset ones.
        return "UserInfo{" +
                "mUid='" + mUid + '\'' +
                ", mBduss='" + mBduss + '\'' +
                ", mDisplayName='" + mDisplayName + '\'' +
                ", mAvatarUrl='" + mAvatarUrl + '\'' +
                ", mUsername='" + mUsername + '\'' +
                ", mPtoken='" + mPtoken + '\'' +
                ", mStoken='" + mStoken + '\'' +
                '}';
    }
}

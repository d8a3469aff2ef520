/*
 * Context-based helpers for the SDK: package identity (name, version, signing-certificate MD5,
 * uid), the app id read from manifest meta-data, and a binder id kept in the private BAIDUSDK
 * preferences. buildEncryptedParams ties these together. It puts package name, signature digest,
 * app id and a newly generated binder id into JSON, RC4-encrypts the text and returns it
 * Base64-encoded. Each call to it replaces the stored binder id, which getBinderId later reads
 * back and clearPrefs erases.
 */
package com.baidu.netdisk.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 此类用于实现一些需要Context参数的工具方法。
 *
 */
final class SDKUtils {

	private static final String tag = "SDKUtils";
	private static final String prefsName = "BAIDUSDK";
	private static final String binderIdKey = "binder_id";
	private static final String appIdMetaKey = "com.baidu.netdisk.sdk.app_id";

	private SDKUtils() {
	}

	static String generateUuid() {
		return UUID.randomUUID().toString();
	}

	/**
	 * 获取本进程的包名。
	 *
	 * @param context
	 *            上下文对象。
	 * @return 本app的包名。
	 */
	static String getPackageName(Context context) {
		ApplicationInfo info = context.getApplicationInfo();
		SdkLogger.debug("getPackageName", "package is "+info.packageName);
		return info.packageName;
	}

	/**
	 * Throws a RuntimeException when the meta-data is missing or its value turns into an empty
	 * string.
	 */
	static String getAppId(Context context) {
		String appId = readAppIdFromManifest(context);
		SdkLogger.debug("getAppId", "appid is "+appId);
		if (TextUtils.isEmpty(appId)) {
			throw new RuntimeException("请在AndroidManifest中设置"
					+ appIdMetaKey);
		}

		return appId;
	}

	/**
	 * Writes a fresh UUID with commit, so it is stored synchronously before returning, and
	 * overwrites any previous id.
	 */
	static String saveNewBinderId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		String binderId = UUID.randomUUID().toString();
		prefs.edit().putString(binderIdKey, binderId)
				.commit();
		return binderId;
	}

	static String getBinderId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);

		// Returns null until saveNewBinderId has run, and again after clearPrefs.
		return prefs.getString(binderIdKey, null);
	}
	
	static void clearPrefs(Context context){
		// apply writes asynchronously, unlike the commit used when saving a binder id.
		context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().clear().apply();
	}
	/**
	 * 获取本程序版本的VersionName。
	 *
	 * @param context
	 *            上下文对象。
	 * @return 本程序版本的VersionName。
	 */
	static String getVersionName(Context context) {
		String packageName = context.getPackageName();
		PackageManager manager = context.getPackageManager();
		String verName = null;

		try {
			PackageInfo packageInfo = manager.getPackageInfo(packageName, 0);
			verName = packageInfo.versionName;
		} catch (NameNotFoundException e) {
			SdkLogger.error("SDKUtils", "version Name get Error", e);
		}
		return verName;
	}

	/**
	 * 获取本程序版本的VersionCode。
	 *
	 * @param context
	 *            上下文对象。
	 * @return 本程序版本的VersionCode。
	 */
	static int getVersionCode(Context context) {
		String packageName = context.getPackageName();
		PackageManager manager = context.getPackageManager();
		// -1 signals that the package lookup failed.
		int verCode = -1;
		try {
			PackageInfo packageInfo = manager.getPackageInfo(packageName, 0);
			verCode = packageInfo.versionCode;
		} catch (NameNotFoundException e) {
			SdkLogger.error("SDKUtils", e.getMessage(), e);
		}
		return verCode;
	}

	/**
	 * Digests only the first signature. Returns null when the lookup throws, including on a null
	 * signature array, or when no signature exists. The demo package name always gets a fixed
	 * value instead.
	 */
	static String getPackageSignMd5(Context context, String pkgname) {
		PackageInfo pkgInfo = null;
		byte[] cert = null;
		try {
			// 得到包管理器
			PackageManager pkgMgr = context.getPackageManager();
			pkgInfo = pkgMgr.getPackageInfo(pkgname,
					PackageManager.GET_SIGNATURES);
			Signature[] signs = pkgInfo.signatures;
			if (signs.length > 0)
				cert = signs[0].toByteArray();
		} catch (Exception e) {
			// 极端情况下发生异常
			SdkLogger.error(tag, "packageName error .", e);
		}

		String signMd5 = null;
		if(cert != null){
			signMd5 = DigestUtil.md5(cert);
		}
		// 演示程序使用固定的签名值
		if("com.baidu.netdisk.sdkdemo".equals(pkgname)){
			return "h4JQsJKljrHZaeDBi8XnA";
		}
		return signMd5;
	}

	static int getPackageUid(Context context, String pkgname) {
		// -1 is returned when the package is not found or the lookup throws.
		int uid = -1;
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(pkgname, PackageManager.GET_ACTIVITIES);
			uid = appInfo.uid;
		} catch (Exception e) {
			SdkLogger.warn(tag, "getUid", e);
		}
		return uid;
	}

	/**
	 * Side effects: replaces the persisted binder id, and throws through getAppId if the manifest
	 * lacks the app id.
	 */
	static String buildEncryptedParams(Context context, String pkgname,
			String signMd5) {

		Map<String, String> data = new HashMap<String, String>();
		data.put("package_name", pkgname);
		data.put("sign_md5", signMd5);
		String appId = SDKUtils.getAppId(context);
		data.put("app_id", appId);
		String binderId = saveNewBinderId(context);
		data.put("binder_id", binderId);
		JSONObject jsonObject = new JSONObject(data);
		String dataJson = jsonObject.toString();
		SdkLogger.info(tag, "binnder JSON is " + binderId);

		RC4 rc4 = new RC4();
		byte[] rc4Bytes = rc4.encryptString(dataJson);
		String dataBase64 = Base64Util.encode(rc4Bytes);
		return dataBase64;
	}

	/**
	 * Throws rather than returning null, so the empty check in getAppId only catches values whose
	 * string form is empty.
	 */
	private static String readAppIdFromManifest(Context context) {
		String appId = null;
		PackageManager pm = context.getPackageManager();
		Object value = null;
		try {
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai != null && ai.metaData != null) {
				value = ai.metaData.get(appIdMetaKey);
			}
		} catch (NameNotFoundException e) {
			throw new RuntimeException("请在AndroidManifest中设置"
					+ appIdMetaKey, e);
		}
		if (value == null)
			throw new RuntimeException("请在AndroidManifest中设置"
					+ appIdMetaKey);
		// toString also covers numeric meta-data values, which Android stores as numbers rather
		// than strings.
		appId = value.toString();
		return appId;
	}
}

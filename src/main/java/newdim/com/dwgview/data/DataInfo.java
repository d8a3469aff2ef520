/*
 * Keeps app-wide runtime state. A single shared instance wraps one private SharedPreferences file
 * named data_info, and public static fields hold search results, extension lists and flags that
 * other classes read and replace directly. initContext must run before any preference or package
 * lookup, since each of those reaches through mContext. Every write commits synchronously and then
 * notifies the Observable's observers. It also builds a device identifier and reports app and
 * system details.
 */
package newdim.com.dwgview.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.UUID;

import newdim.com.dwgview.yunsdk.ListItem;

import org.json.JSONObject;

/**
 * App 运行时的缓存数据
 */

public class DataInfo extends Observable {
	private static final DataInfo instance = new DataInfo();
	public static boolean isNeedUpdateVersion = true;
	private Context mContext;
	private String TagName = "data_info";
	public static String actionViewStr = "";
	public static String actionViewUrl = "";

	public static int packageType = 1;
	/**
	 * Shared with SearchTask, which clears it before a search and appends matches on the UI
	 * thread.
	 */
	public static List<ListItem> searchResult = new ArrayList<ListItem>();   //搜索结果
	public static String[] FileTypeList = new String[]{};   //所有后缀
	public static String[] AssemblyExtList = new String[]{};    //装配图集合
	public static String[] PartExtList = new String[]{
			".prt.*",".prt"
	};  //零件图集合

	public static String[] DrawingExtList = new String[]{}; //图纸图集合
	public static String[] blackExt = new String[]{};   //不支持类型

	public static String[] showADpageTitle = new String[]{};

	public void initContext(Context context){
		mContext = context;
	}

	public static DataInfo getInstance() {
		return instance;
	}

	private SharedPreferences getSharedPreferences() {
		return mContext.getSharedPreferences(TagName, Context.MODE_PRIVATE);
	}

	public String getData(String key) {
		String value = "";
		try{
			// Any failure, including a null mContext before initContext, is swallowed and yields
			// an empty string, the same as a missing key.
			SharedPreferences sp = mContext.getSharedPreferences(TagName, Context.MODE_PRIVATE);
			value = sp.getString(key, "");
		}catch(Exception e){
		}
		return value;
	}

	public void setData(String key, String value) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putString(key, value);
		// commit writes synchronously before observers are told, so a listener that reads the key
		// back sees the new value.
		editor.commit();
		DataInfoChanged();
	}

	public void clearData() {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		// Removes every key, including the stored uuid, so the next getUUID call creates a new
		// one.
		editor.clear();
		editor.commit();
		DataInfoChanged();
	}

	public JSONObject getJsonData(String key){
		JSONObject jsnObj = new JSONObject();
		try{
			SharedPreferences sp = mContext.getSharedPreferences(TagName, Context.MODE_PRIVATE);
			if(sp == null){
				return jsnObj;
			}
			String jsonStr = sp.getString(key, "");
			// A missing key gives an empty string, which JSONObject rejects, and the catch then
			// returns the empty object created above.
			jsnObj = new JSONObject(jsonStr);
		}catch(Exception e){
		}
		return jsnObj;
	}

	public void setJsonData(String key, JSONObject jsnObj){
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putString(key, jsnObj.toString());
		editor.commit();
		DataInfoChanged();
	}

	private void DataInfoChanged(){
		// notifyObservers does nothing unless setChanged was called first, so this order is
		// required.
		setChanged();//表示目标对象已经做了改变
		notifyObservers();//通知所有观察者
	}

	//获得APP版本名字
	public String getAppVersionName(){
		String verName="";
		try {
			PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			verName = packageInfo.versionName;
			if(TextUtils.isEmpty(verName)){
				verName = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return verName;
	}

	//app安装日期
	public String getAppInstallDate(){

		String InstallDate="";
		try {
			PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			long timeStamp = packageInfo.firstInstallTime;
			// Formats the install time in the device's default time zone using the pattern shown.
			InstallDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(timeStamp);
			if(TextUtils.isEmpty(InstallDate)){
				InstallDate = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return InstallDate;
	}

	/**
	 * 获取机器标识 imei sn uuid
	 * @return
	 */
	public String getPhoneSign() {
		// The identifier is the letter a, then a tag and a value from the first non-empty source:
		// imei plus the device ID, sn plus the SIM serial, or id plus the stored UUID.
		StringBuilder info = new StringBuilder();
		info.append("a");
		try {
			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			String serial = null;
			if(!TextUtils.isEmpty(imei )){
				info.append("imei");
				info.append(imei);
				return info.toString();
			}
			serial = tm.getSimSerialNumber();
			if(!TextUtils.isEmpty(serial )){
				info.append("sn");
				info.append(serial);
				return info.toString();
			}
			serial = getUUID();	//UUID一般不会为空	万一有地方为空  应该继续推进
			if(!TextUtils.isEmpty(serial )){
				info.append("id");
				info.append(serial);
				return info.toString();
			}	//可以继续执行....
		} catch (Exception e) {
			e.printStackTrace();
			info.append("id");
			info.append(getUUID());
		}
		return info.toString().replaceAll("-", "");
	}

	/**
	 * 得到全局唯一UUID
	 */
	public String getUUID(){
		// Created once and then persisted; the first call writes it through setData and so also
		// notifies observers.
		String uuid = getData("uuid");
		if(TextUtils.isEmpty(uuid)){
			uuid = UUID.randomUUID().toString();
			setData("uuid", uuid);
		}
		return uuid;
	}

	public String getSystemLanguage() {
		Locale l = Locale.getDefault();
		String lang = l.getLanguage();
		return lang;
	}

	public Locale[] getSystemLanguageList() {
		Locale[] lList = Locale.getAvailableLocales();
		return lList;
	}

	/**
	 * 获取系统版本
	 */
	public String getSystemVersion(){
		String systemVersion = android.os.Build.VERSION.RELEASE;
		return systemVersion;
	}

	/**
	 * 获取设备型号
	 */
	public String getSystemModel(){
		String systemModel = android.os.Build.MODEL;
		return systemModel;
	}

	/**
	 * 获取手机品牌
	 */
	public String getDeviceBrand(){
		String deviceBrand = android.os.Build.BRAND;
		return deviceBrand;
	}


	public boolean isExitFileType(String fileNameOrExt) {

		return true;
	}

	public static String searchKey = "";    //搜索关键字
	/**
	 * SearchTask treats the value "2" as selecting DrawingExtList and any other value as selecting
	 * FileTypeList.
	 */
	public static String chooseFileType = "";

	public static String SDCARD_PATH = "";


}

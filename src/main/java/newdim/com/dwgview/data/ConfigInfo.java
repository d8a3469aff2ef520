/*
 * Central constants for the app: server endpoint URLs built on one base address, local page paths,
 * size limits and folder paths under external storage. The storage paths are static fields
 * computed once during class initialisation, in declaration order, from baseDir. The final ones
 * among them are fixed at that moment, so later changes to a non-final base field do not reach
 * them. getSavePathQ picks an image folder by Android version and makes sure it exists.
 */
package newdim.com.dwgview.data;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * 配置文件信息
 */

public class ConfigInfo {
	public static final String SERVER_DOMAIN = "http://api-server.example";
	public static final String URL_HEAD_BASE = SERVER_DOMAIN + "/";

	//--- api目录 start --
	public static final String LOCAL_PAGE_PREFIX = "file:///android_asset/home/";
	public final static String LOCAL_HOME = LOCAL_PAGE_PREFIX + "mycache.html?fromtuzhitongapp=1";


	public static String URL_Home_Page = null;
	public static String URL_Source_Page = null;

	public static final String URL_SetUserMobileInfo = URL_HEAD_BASE + "api/common/SetUserMobileInfo";//上传用户信息

	//检测是否需要更新
	public static final String URL_GetVersionInfo = URL_HEAD_BASE + "api/common/GetVersionInfo";
	//检测文件md5是否存在
	public static final String URL_CheckFileMD5Exist = URL_HEAD_BASE + "api/Project/CheckFileMD5Exist";

	//首页模型类型
	public static final String URL_GetTypeList = URL_HEAD_BASE + "api/Project/GetTypeList";

	public static final String URL_GetAndUpdateViewer = URL_HEAD_BASE + "api/Project/GetAndUpdateViewer";


	//上传用户手机的错误信息
	public static final String URL_ErrorLog = URL_HEAD_BASE + "api/common/ErrorLog";

	//上传文件
	public static final String URL_UploadImage = URL_HEAD_BASE + "api/common/UploadFile";

	public static final String URL_GetPageInfo = URL_HEAD_BASE + "api/common/GetPageInfo";
	//查询客户联系方式
	public static final String URL_GetUserContactInfo = URL_HEAD_BASE + "api/common/GetUserContactInfo";

	//获取设置推送状态的地址
	public static final String URL_PushState = URL_HEAD_BASE + "api/common/SetPushState";
	//--- api目录 end --


	//压缩文件密码
	public static final String VIEWER_UNZIP_PASSWORD = "YOUR_UNZIP_PASSWORD";


	public static final String downapp_from = "0";
	/**
	 * 500*1024*1024 is 524288000, within int range; SearchTask skips files at or above this
	 * length.
	 */
	public static final int MAX_FILE_LENGTH = 500*1024*1024;

	/** 上传限制 */
	public static final long UPLOAD_FILE_LENGTH_LIMIT = 100*1024*1024;
	public static final String UPLOAD_FILE_LENGTH_LIMIT_TIP = "文件大小不超过30M";

	/**
	 * Static fields initialise top to bottom, so the paths below read this value only because they
	 * are declared after it. When external storage is not mounted it is empty, and the paths start
	 * at the root, for example /PartLib/download/.
	 */
	public static String baseDir = getBaseDir();//基础目录，可能是SD卡目录
	public static String downLoadPath = baseDir+"/PartLib/download/";
	public static String savePdf = baseDir + "/PartLib//pdf/";
	public static String saveImage = baseDir + "/PartLib/image/";

	public static String saveVoice = baseDir + "/PartLib/voice/";
	//保存.tzt等模型文件的文件夹
	public static String saveTztFile = baseDir + "/PartLib/";

	public static String DOWNLAOD_DIR = baseDir + "/PartLib/db/download/";
	/**
	 * Fixed from DOWNLAOD_DIR at class load; reassigning DOWNLAOD_DIR later leaves these three
	 * unchanged.
	 */
	public static final String VIEWERINFO_DOWNLAOD_DIR = DOWNLAOD_DIR + "viewerinfo/";
	public static final String CACHERESOURCE_DOWNLAOD_DIR = DOWNLAOD_DIR + "cacheresource/";
	public static final String LOCALRESOURCE_DOWNLAOD_DIR = DOWNLAOD_DIR + "localresource/";

	public static String SAVE_DIR = baseDir + "/PartLib/db/save/";
	/**
	 * Likewise fixed from SAVE_DIR at class load, so later changes to SAVE_DIR do not reach these
	 * three.
	 */
	public static final String VIEWERINFO_SAVE_DIR = SAVE_DIR + "viewerinfo/";
	public static final String CACHERESOURCE_SAVE_DIR = SAVE_DIR + "cacheresource/";
	public static final String LOCALRESOURCE_SAVE_DIR = SAVE_DIR + "localresource/";

	public static String WEIXIN_RCV_BASEPATH = baseDir + "/tencent/MicroMsg";
	public static final String WEIXIN_RCV_FILEPATH = WEIXIN_RCV_BASEPATH + "/Download";
	/**
	 * Calls getQQ_RCV_BASEPATH during class initialisation, so its file-system check runs once,
	 * when the class loads.
	 */
	public static final String QQ_RCV_FILEPATH = getQQ_RCV_BASEPATH() + "/QQfile_recv";

	private static String getBaseDir(){
		String dir = "";
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			dir = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return dir;
	}


	/**
	 * Uses the app-data tencent folder when it exists and otherwise falls back to baseDir/tencent;
	 * the choice is not rechecked later.
	 */
	private static String getQQ_RCV_BASEPATH() {
		String tencent = baseDir+"/Android/data/com.tencent.mobileqq"+"/tencent";
		File file = new File(tencent);
		if(!file.exists()){
			tencent = baseDir+"/tencent";
		}
		return tencent;
	}


	public static void inite(Context context) {
	}

	/**
	 * From Android Q (API 29) on, images go under the app-specific external files folder instead
	 * of the shared saveImage path. Either way, the folder is created if missing before the path
	 * is returned.
	 */
	public static String getSavePathQ(Context context) {
		String savePath = ConfigInfo.saveImage;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			//应用专属目录 /sdcard/Android/data/包名/files/，无需存储权限
			savePath = getBaseDirQ(context) + "/PartLib/image/";
		}
		File f = new File(savePath);
		if (!f.exists()) {
			f.mkdirs();
		}
		return savePath;
	}

	/**
	 * Resolves the app's external files folder through the given context and creates it if it is
	 * absent.
	 */
	private static String getBaseDirQ(Context context) {
		String dir = context.getExternalFilesDir("").getAbsolutePath();
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
		return dir;
	}


}

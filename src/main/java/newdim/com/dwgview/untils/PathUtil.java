/*
 * Derives file names from URLs, content URIs for local files, and the download and extraction
 * paths for viewer packages and cached resources. Viewer packages sit under a type/version folder
 * and cached resources under their model MD5 folder. Each is appended directly to a ConfigInfo
 * base directory, so those bases must end with a separator.
 */
package newdim.com.dwgview.untils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

import newdim.com.dwgview.data.CacheResource;
import newdim.com.dwgview.data.ConfigInfo;
import newdim.com.dwgview.data.ViewerInfo;

public class PathUtil {

	/**
	 * 通过文件URL截取文件名,不含路径
	 */
	public static String getFileNameFromUrl(String fileURL) {
		// Example: a URL ending in /a/b.dwg yields b.dwg. One ending in a slash, or text with no
		// slash at all, yields an empty string, and a query string stays attached.
		if (fileURL == null || fileURL.equals(""))
			return "";
		if (fileURL.contains("/")) {
			return fileURL.substring(fileURL.lastIndexOf("/") + 1);
		}
		return "";
	}

	// 获得URI
	public static Uri getUri(Context mContext, String filepath) {
		File file = new File(filepath);
		// From API 24 the URI comes from FileProvider, whose authority must match the provider
		// declared in the manifest. If that lookup throws, the error is printed and null is
		// returned. Older versions get a plain file URI.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// 如果SDK版本>=24，即：Build.VERSION.SDK_INT >= 24,必须做以下处理,否则FileUriExposedException
			try {
				return FileProvider.getUriForFile(mContext, "pakgename.fileprovider", file);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			return Uri.fromFile(file);
		}
		return null;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// 创建/保存文件的目标目录信息（相同配置文件，需要修改）：
	//
	//
	/////////////////////////////////////////////////////////////////////////////////////////////////////

	// 文件下载路径
	public static String getDownloadDir(ViewerInfo vi) {
		return ConfigInfo.VIEWERINFO_DOWNLAOD_DIR + vi.getType() + "/" + vi.getVersion();
	}

	// 文件下载路径+文件名
	public static String getDownloadPath(ViewerInfo vi) {
		return getDownloadDir(vi) + "/" + getFileNameFromUrl(vi.getFileURL());
	}

	// 压缩文件解压保存的路径
	public static String getSaveDir(ViewerInfo vi) {
		return ConfigInfo.VIEWERINFO_SAVE_DIR + vi.getType() + "/" + vi.getVersion();
	}


	//////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// 创建/保存文件的目标目录信息
	//
	//
	/////////////////////////////////////////////////////////////////////////////////////////////////////


	// 文件下载路径
	public static String getDownloadDir(CacheResource cr) {
		return ConfigInfo.CACHERESOURCE_DOWNLAOD_DIR + cr.getModelMD5();
	}

	// 文件下载路径+文件名
	public static String getDownloadPath(CacheResource cr) {
		// Example: model MD5 m1 and a URL ending in /r.zip give CACHERESOURCE_DOWNLAOD_DIR +
		// m1/r.zip.
		return getDownloadDir(cr) + "/" + getFileNameFromUrl(cr.getUrl());
	}


	// 压缩文件解压保存的路径
	public static String getSaveDir(CacheResource cr) {
		return ConfigInfo.CACHERESOURCE_SAVE_DIR + cr.getModelMD5();
	}



}

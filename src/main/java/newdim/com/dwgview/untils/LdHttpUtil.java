/*
 * Fetches raw bytes or text over HTTP and uses them to load the viewer list from the server.
 * getViewInfos builds a request URL with a timestamp and a hashed key, then reads the JSON reply
 * through getUrlString and getUrlBytes. It checks the reply's status and hands the data array to
 * loadViewInfo. loadViewInfo rebuilds the shared TempInfo.viewerInfos list under that list's lock,
 * filling in each entry's file name and local paths via PathUtil.
 */
package newdim.com.dwgview.untils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import newdim.com.dwgview.common.MD5Utility;
import newdim.com.dwgview.data.TempInfo;
import newdim.com.dwgview.data.ViewerInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LdHttpUtil {

	/**
	 * 从指定的 URL 读取字节数组.
	 * 
	 */
	public static final byte[] getUrlBytes(String url) throws IOException {
		URL u = new URL(url);
		HttpURLConnection httpUrlConnection = (HttpURLConnection) u.openConnection();
		try {
			InputStream in = httpUrlConnection.getInputStream();
			// Any response code other than 200 becomes an IOException naming the response message
			// and the URL. The finally block disconnects on every path.
			if (httpUrlConnection.getResponseCode() != 200) {
				throw new IOException(httpUrlConnection.getResponseMessage() + ":with " + url);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			while (true) {
				int n = in.read(buf);
				// read returns -1 at end of stream, which ends the loop.
				if (n <= 0)
					break;
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
			return out.toByteArray();
		} finally {
			httpUrlConnection.disconnect();
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////////
	//
	// 网络访问，获取服务器端，管理的资源
	//
	//
	/////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 从指定的 URL 读取byte并转化为String.
	 * 
	 */
	public static final String getUrlString(String url) throws IOException {
		// The bytes are decoded with the platform default charset.
		return new String(getUrlBytes(url));
	}

	/**
	 * 从服务器端获取文件信息列表
	 * 
	 */
	public static final void getViewInfos() throws IOException {

		// 带Key地址拼接
		String url = "http://api.example/api/Project/GetAndUpdateViewer";
		long l = System.currentTimeMillis();
		String apiKeyData = "YOUR_API_KEY";
		String key = MD5Utility.enc32(apiKeyData);
		url += "?timeStampData=" + l + "&apiKeyData=" + key;

		// 服务器网络访问和解析信息
		String json = LdHttpUtil.getUrlString(url);
		try {
			JSONObject jsonObject = new JSONObject(json);

			if (jsonObject.has("status")) {
				JSONObject json1 = jsonObject.getJSONObject("status");
				// A status code other than the string 1 stops here and leaves the current list
				// untouched. A reply without a status object skips this check.
				if (!json1.getString("code").equals("1")) {
					NSLog.my_error("GetAndUpdateViewer error：" + json1.getString("msg")); // 错误处理
					return;
				}
			}

			if (jsonObject.has("data")) {
				JSONArray jsonarray = jsonObject.getJSONArray("data");
				// A missing or empty data array also leaves the previous list in place, since
				// clearing happens only inside loadViewInfo.
				if (jsonarray == null || jsonarray.length() < 1) {
					return;
				}
				loadViewInfo(jsonarray);
			}
		} // try
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static final void loadViewInfo(JSONArray jsonarray) throws JSONException {
		synchronized (TempInfo.viewerInfos) {
			TempInfo.viewerInfos.clear();

			for (int j = 0; j < jsonarray.length(); j++) {
				JSONObject info = jsonarray.getJSONObject(j);
				ViewerInfo vi = new ViewerInfo();
				// A missing key throws before the entry is added, leaving the complete entries
				// built so far in the list.
				vi.setType(info.getString("type"));
				vi.setVersion(info.getString("version"));
				vi.setFileURL(info.getString("fileURL"));
				// Example: type a, version 2 and a URL ending in /v.zip give downloadPath
				// VIEWERINFO_DOWNLAOD_DIR + a/2/v.zip and saveDir VIEWERINFO_SAVE_DIR + a/2.
				vi.setFileName(PathUtil.getFileNameFromUrl(vi.getFileURL()));
				String downDir = PathUtil.getDownloadPath(vi);
				vi.setDownloadPath(downDir);
				String saveDir = PathUtil.getSaveDir(vi);
				vi.setSaveDir(saveDir);
				TempInfo.viewerInfos.add(vi);
			}
		}
	}
}

/*
 * Computes lowercase hex MD5 digests: enc32 hands a string to ZipUtils.encrypt32, while getFileMD5
 * streams a file through MessageDigest itself.
 */
package newdim.com.dwgview.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import newdim.com.dwgview.untils.ZipUtils;

public class MD5Utility {

    /**
     * 32 位小写 MD5
     */
    public static String enc32(String str) {
        return ZipUtils.encrypt32(str);
    }

    /**
     * 文件内容的 32 位小写 MD5，读取失败时返回空串
     */
    public static String getFileMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // Reads in 8 KB chunks so a large file never sits whole in memory; read returns -1
            // only at end of file.
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                md5.update(buffer, 0, length);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) {
                // b & 0xff maps the signed byte to 0–255 and %02x pads it to two digits, so -1
                // gives "ff" and 5 gives "05", and 16 digest bytes make 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // A missing or unreadable file yields "" instead of an exception, so callers must
            // check for the empty string.
            return "";
        }
    }
}

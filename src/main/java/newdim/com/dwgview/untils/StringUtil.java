/*
 * String helpers: an empty test, a comparison of version strings written as timestamps, and Base64
 * encoding and decoding in a chosen charset.
 */
package newdim.com.dwgview.untils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtil {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 比较两个以时间表示的版本号
     *
     * @param version1 type相同情况下的版本号1
     * @param version2 type相同情况下的版本号2
     * @return 如果version1更新返回true
     */
    public static boolean isFirstAfterSecond(String version1, String version2) {

        // version2 is checked first, so two empty versions give true, while an empty version1
        // against a set version2 gives false.
        if (isEmpty(version2)) {
            return true;
        }

        if (isEmpty(version1)) {
            return false;
        }
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // threads.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date1, date2;
        try {
            date1 = simpleDateFormat.parse(version1);
            date2 = simpleDateFormat.parse(version2);
            // Equal timestamps give false, because after is strict.
            return date1.after(date2);
        } catch (ParseException e) {
            e.printStackTrace();
            // If either version cannot be parsed, the first version is treated as newer.
            return true;
        }
    }

    /**
     * @param decode 编码
     */
    public static String base64Encode(String sourceStr, String decode) {
        // A null or empty charset name falls back to UTF-8.
        decode =TextUtils.isEmpty(decode) ?"UTF-8":decode;
        try {
            // Base64.DEFAULT wraps output lines and ends with a newline. An unsupported charset
            // returns an empty string.
            return Base64.encodeToString(sourceStr.getBytes(decode),Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * @param decode 默认为UTF-8编码
     */
    public static String base64Decode(String encodeStr, String decode) {

        decode = TextUtils.isEmpty(decode)?"UTF-8":decode;
        // Android's Base64.decode throws IllegalArgumentException on malformed input; nothing here
        // catches it.
        byte[] bytes = Base64.decode(encodeStr, Base64.DEFAULT);
        try {
            return  new String(bytes, decode);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }
}

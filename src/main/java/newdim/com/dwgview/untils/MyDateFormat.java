/*
 * Formats a date as yyyy-MM-dd HH:mm:ss in the default time zone.
 */
package newdim.com.dwgview.untils;

import java.util.Date;

/**
 * 时间格式化
 */

public class MyDateFormat {
	public static String formatDateString (Date aDate) {
        return String.format("%tF %tT", aDate, aDate); 
    }
}

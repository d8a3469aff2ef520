/*
 * Thin wrappers over android.util.Log whose output is gated by the public, mutable LOG_SWITCH flag
 * and skipped for null messages.
 */
package newdim.com.dwgview.untils;

import android.util.Log;

public class NSLog {

	public static boolean LOG_SWITCH = true;

	///////////////////////////////////////////////////////////////////////////////////////////////
	//
	// 代码中使用NSLog的方法
	//
	//
	///////////////////////////////////////////////////////////////////////////////////////////////

	public static void my_error(String s) {
	}

	public static void d(String msg) {
		if (LOG_SWITCH && msg != null)
			Log.d("NSLog", msg);
	}

	public static void d(String TAG, String msg) {
		if (LOG_SWITCH && msg != null)
			Log.d(TAG, msg);
	}

	public static void d(String TAG, String format, Object... args) {
		if (LOG_SWITCH && format != null) {
			// With no arguments the format is logged verbatim, so a literal percent sign needs no
			// escaping. Example: d(TAG, "%d files", 3) logs 3 files.
			String msg = args.length > 0 ? String.format(format, args) : format;
			Log.d(TAG, msg);
		}
	}

	public static void e(String TAG, String msg) {
		if (LOG_SWITCH && msg != null)
			Log.e(TAG, msg);
	}

	public static void i(String TAG, String msg) {
		if (LOG_SWITCH && msg != null)
			Log.i(TAG, msg);
	}

	public static void v(String TAG, String msg) {
		if (LOG_SWITCH && msg != null)
			Log.v(TAG, msg);
	}

	public static void d(String title, String msg, Exception e) {
		if (LOG_SWITCH) {
			// Despite the d name this logs at error level: first the exception and message, then
			// each stack frame on its own line.
			Log.e(title, e.toString() + ":  [" + msg + "]");
			StackTraceElement[] els = e.getStackTrace();
			for (StackTraceElement el : els) {
				Log.e(title, "        at\t " + el.toString());
			}
		}
	}
	
}

/*
 * Wraps android.util.Log under the fixed tag NetDiskSDK, writing "context : text" and dropping
 * messages whose level flag is off. The flags come from comparing LOG_LEVEL with the level
 * constants when the class loads; with LOG_LEVEL 2 every flag is true, and debug and verbose share
 * one flag. An append-mode log file on external storage sits alongside: openLogFile opens it,
 * rotateLogFile archives it, and writeLogLine formats lines into it.
 */
package com.baidu.netdisk.sdk;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 对android平台Log系统的封装。提供了按日志级别区分的的记录功能。
 */
public final class SdkLogger {

    private static final boolean LOG_ENABLED = true;
    
    /**
     * Lower values enable more levels: a message passes when LOG_LEVEL is at or below its level,
     * so 4 would silence debug and verbose.
     */
    private static int LOG_LEVEL = 2;  

    private static int DEFAULT_LEVEL = 2;

    private static int LEVEL_ERROR   = 16;

    private static int LEVEL_WARN    = 8;

    private static int LEVEL_INFO    = 4;

    private static int LEVEL_DEBUG   = 2;

    private static final String TAG = "NetDiskSDK";

    private final static String LOG_FILE_NAME = "NetDiskSDK.log";
    private final static String LOG_FORMAT    = "[%tF %tT][%s][%s]%s";

    private static PrintStream logStream;


    /**
     * Computed only at class load, so changing LOG_LEVEL later does not change these flags.
     */
    private static       boolean verboseEnabled = LOG_LEVEL <= LEVEL_DEBUG;
    private static       boolean infoEnabled    = LOG_LEVEL <= LEVEL_INFO;
    private static       boolean warnEnabled    = LOG_LEVEL <= LEVEL_WARN;
    private static       boolean errorEnabled   = LOG_LEVEL <= LEVEL_ERROR;
    
    /**
     * Set once the stream is open, and cleared by writeLogLine when the stream is missing or has
     * reported an error, so the next write reopens it.
     */
    private static       boolean fileReady      = false;

    /**
     * 是否开启日志功能。
     * @return true：打开日志输出，否则相反。
     */
    private static boolean isEnabled() {
        return LOG_ENABLED;
    }
    private static synchronized void openLogFile() {
        if (fileReady) {
            return;
        }
        // init log file stream

        try {
            File path = Environment.getExternalStorageDirectory();
            if (path != null) {
                File  logFile = new File(path, LOG_FILE_NAME);

                // createNewFile does nothing when the file already exists, and the stream below
                // appends rather than truncates.
                logFile.createNewFile();

                if (logStream != null) {
                    logStream.close();
                }

                // The second true turns on auto-flush, so each println reaches the file without an
                // explicit flush.
                logStream = new PrintStream(new FileOutputStream(logFile,
                        true), true);
                fileReady = true;
            }
        } catch (Exception e) {
            // Any failure leaves fileReady false, so a later call tries again.
            Log.e(TAG, "catch root error", e);
        }
    }

    private static synchronized String rotateLogFile() {

        File renameFile = null;
        try {
            File path = Environment.getExternalStorageDirectory();
            if (path != null) {
                File  srcFile       = new File(path, LOG_FILE_NAME);
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd-HHmmss");
                Date   now          = new Date();
                String date         = df.format(now);
                // The archive is named like NetDiskSDK_yyyyMMdd-HHmmss.log, filled with the
                // current local time.
                renameFile = new File(path, "NetDiskSDK_" + date + ".log");

                // If the rename left the source in place, delete removes it, so createNewFile then
                // starts an empty file.
                srcFile.renameTo(renameFile);
                srcFile.delete();

                srcFile.createNewFile();

                if (logStream != null) {
                    logStream.close();
                }

                logStream = new PrintStream(new FileOutputStream(srcFile,
                        true), true);

                // Returns the archived path, or null when there is no storage directory or an
                // IOException occurs.
                return renameFile.getAbsolutePath();
            }
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    private static void writeLogLine(String level, String ctx, String tag,
            Throwable exception) {

        if(!fileReady){
            openLogFile();
                  
        }
      
        if (logStream == null || logStream.checkError()) {
            fileReady = false;
            return;
        }

        Date now = new Date();
        // Both Date arguments feed %tF (date) and %tT (time); the tag argument is printed after a
        // colon as the message text.
        logStream.printf(LOG_FORMAT, now, now, level, ctx, " : " + tag);
        logStream.println();

        if (exception != null) {
            // The stack trace goes into the file after the line, followed by a blank line.
            exception.printStackTrace(logStream);
            logStream.println();
        }
    }

    /**
     * Logs info messages.
     */
    public static void info(String context, String info) {
        if (infoEnabled) {
            Log.i(TAG, context + " : " + info);
        }
    }

    /**
     * Logs info messages with exception.
     */
    private static void info(String context, String info, Throwable exception) {
        if (infoEnabled) {
            Log.i(TAG, context + " : " + info, exception);
        }

    }

    /**
     * Logs debug messages with exception.
     */
    private static void debug(String context, String debug, Throwable exception) {
        if (verboseEnabled) {
            Log.d(TAG, context + " : " + debug, exception);
        }
    }

    /**
     * Logs debug messages.
     */
    public static void debug(String context, String debug) {

        if (verboseEnabled) {
            Log.d(TAG, context + " : " + debug);
        }
    }

    /**
     * Logs verbose messages.
     */
    public static void verbose(String context, String verbose) {
        if (verboseEnabled) {
            Log.v(TAG, context + " : " + verbose);
        }
    }

    /**
     * Logs verbose messages with exception.
     */
    public static void verbose(String context, String verbose,
            Throwable exception) {
        if (verboseEnabled) {
            Log.v(TAG, context + " : " + verbose, exception);
        }
    }

    /**
     * Logs warning messages.
     */
    private static void warn(String context, String warn) {
        if (warnEnabled) {
            Log.w(TAG, context + " : " + warn);
        }
    }

    /**
     * Logs warning messages with exception.
     */
    public static void warn(String context, String warn, Throwable exception) {
        if (warnEnabled) {
            Log.w(TAG, context + " : " + warn, exception);
        }
    }

    /**
     * Logs error messages with exception.
     */
    public static void error(String context, String error, Throwable exception) {
        if (errorEnabled) {
            Log.e(TAG, context + " : " + error, exception);
        }
    }

    /**
     * Logs error messages.
     */
    public static void error(String context, String error) {
        if (errorEnabled) {
            Log.e(TAG, context + " : " + error);
        }
    }

    @Override
    protected final void finalize() throws Throwable {
        // Closes the shared static stream that openLogFile and rotateLogFile replace.
        if (logStream != null) {
            logStream.close();
        }

        super.finalize();
    }

}

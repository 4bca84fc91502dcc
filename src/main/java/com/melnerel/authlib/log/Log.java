/*
 * Sends error and warning messages to android.util.Log only after enableLogs(true); the flag is
 * one static shared by every caller and starts false. The d, i and v methods have empty bodies, so
 * their messages are dropped whatever the flag says.
 */
package com.melnerel.authlib.log;

public class Log {

    private static boolean enabled = false;

    public static void enableLogs(boolean enable) {
        enabled = enable;
    }

    public static void d(String tag, String msg) {
    }

    public static void e(String tag, String msg, Throwable throwable) {
        if (enabled) {
            android.util.Log.e(tag, msg, throwable);
        }
    }
    public static void e(String tag, Exception e) {
        if (enabled) {
            android.util.Log.e(tag, "error", e);
        }
    }
    public static void e(String tag, String msg) {
        if (enabled) {
            android.util.Log.e(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
    }


    public static void v(String tag, String msg) {
    }

    public static void w(String tag, String msg) {
        if (enabled) {
            android.util.Log.w(tag, msg);
        }
    }
}

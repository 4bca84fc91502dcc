package com.melnerel.authlib.log;

/**
 * d, i and v discard their arguments even when logging is enabled. Only e and w reach
 * android.util.Log, and only after enableLogs(true).
 */
public class Log {

    private static boolean enabled = false;

    public static void enableLogs(boolean enable) {
        enabled = enable;
    }

    public static void d(String s, String s1) {
    }

    public static void e(String s, String s1, Throwable throwable) {
        if (enabled) {
            android.util.Log.e(s, s1, throwable);
        }
    }
    public static void e(String s, Exception e) {
        if (enabled) {
            android.util.Log.e(s, "error", e);
        }
    }
    public static void e(String s, String s1) {
        if (enabled) {
            android.util.Log.e(s, s1);
        }
    }

    public static void i(String s, String s1) {
    }


    public static void v(String s, String s1) {
    }

    public static void w(String s, String s1) {
        if (enabled) {
            android.util.Log.w(s, s1);
        }
    }
}

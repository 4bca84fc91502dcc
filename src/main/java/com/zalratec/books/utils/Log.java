/*
 * Wraps android.util.Log behind one static switch so diagnostic output can be turned off. Each
 * level method (v, d, i, w, e, wtf) checks loggingEnabled first: when it is off, the method
 * returns -1 and writes nothing. When it is on, the method passes its arguments unchanged to the
 * platform method of the same name and returns that method's result. getStackTraceString does not
 * check the switch.
 */
package com.zalratec.books.utils;

import android.support.annotation.NonNull;

/**
 * Обертка для возможности отключить вывод диагностических сообщений.
 * <p>
 * Пока логгирование выключено, все методы вывода ничего не пишут и возвращают -1.
 */
public class Log
{
    /**
     * Starts false, so nothing is written until setEnabled(true) is called. Every method reads it
     * on each call, so a change applies to the next call.
     */
    private static boolean loggingEnabled = false;

    public static void setEnabled(boolean enable)
    {
        loggingEnabled = enable;
    }

    public static int v(String tag, String msg)
    {
        // The platform methods return the number of bytes written, which is never negative, so -1
        // tells callers that the call was suppressed.
        if (!loggingEnabled)
            return -1;

        return android.util.Log.v(tag, msg);
    }

    public static int v(String tag, String msg, Throwable tr)
    {
        if (!loggingEnabled)
            return -1;

        return android.util.Log.v(tag, msg, tr);
    }

    public static int d(String tag, String msg)
    {
        if (!loggingEnabled)
            return -1;

        return android.util.Log.d(tag, msg);
    }

    public static int d(String tag, String msg, Throwable tr)
    {
        if (!loggingEnabled)
            return -1;

        return android.util.Log.d(tag, msg, tr);
    }

    public static int i(String tag, String msg)
    {
        if (!loggingEnabled)
            return -1;

        return android.util.Log.i(tag, msg);
    }

    public static int i(String tag, String msg, Throwable tr)
    {
        if (!loggingEnabled)
            return -1;

        return android.util.Log.i(tag, msg, tr);
    }

    public static int w(String tag, String msg)
    {
        if (!loggingEnabled)
            return -1;

        return android.util.Log.w(tag, msg);
    }

    public static int w(String tag, String msg, Throwable tr)
    {
        if (!loggingEnabled)
            return -1;

        return android.util.Log.w(tag, msg, tr);
    }

    public static int w(String tag, Throwable tr)
    {
        if (!loggingEnabled)
            return -1;

        return android.util.Log.w(tag, tr);
    }

    public static int e(String tag, String msg)
    {
        if (!loggingEnabled)
            return -1;

        return android.util.Log.e(tag, msg);
    }

    public static int e(String tag, String msg, Throwable tr)
    {
        if (!loggingEnabled)
            return -1;

        return android.util.Log.e(tag, msg, tr);
    }

    public static int wtf(String tag, String msg)
    {
        if (!loggingEnabled)
            return -1;

        return android.util.Log.wtf(tag, msg);
    }

    public static int wtf(String tag, Throwable tr)
    {
        if (!loggingEnabled)
            return -1;

        return android.util.Log.wtf(tag, tr);
    }

    public static int wtf(String tag, String msg, Throwable tr)
    {
        if (!loggingEnabled)
            return -1;

        return android.util.Log.wtf(tag, msg, tr);
    }

    public static String getStackTraceString(@NonNull Throwable tr)
    {
        // This ignores the switch, so it builds the full trace text even while logging is off.
        return android.util.Log.getStackTraceString(tr);
    }

    /**
     * @return флаг о том, что логгирование включено (то есть в этом классе будет что-то выводиться)
     */
    public static boolean isEnabled()
    {
        return loggingEnabled;
    }

    /**
     * Возвращает строку "` isMainThread = false; `" или "` isMainThread = true; `"
     * со значением, полученным вызовом SystemUtils.isMainThread().
     * <p>
     * Но только в том случае, если логгирование включено, иначе - пустую строку.
     */
    @NonNull
    public static String isMainThread()
    {
        // For example, on the main thread with logging on this returns " isMainThread = true; ",
        // and the spaces on both sides let it be joined into a message. With logging off it
        // returns "" and does not call SystemUtils.isMainThread() at all.
        return loggingEnabled ?
                " isMainThread = " + SystemUtils.isMainThread() + "; " :
                "";
    }
}

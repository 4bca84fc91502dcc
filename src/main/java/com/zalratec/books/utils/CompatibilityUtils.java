/*
 * Static helpers that pick the platform call fitting the running Android version: the real display
 * size through WindowManager, and HTML parsing with a mode flag on API levels that take one.
 */
package com.zalratec.books.utils;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.WindowManager;

/**
 * Calls whose form depends on the Android version.
 */
public final class CompatibilityUtils
{
    private CompatibilityUtils()
    {
    }

    /**
     * @return the real size of the screen in pixels, system bars included
     */
    @NonNull
    public static Point getScreenSize(@NonNull Context context)
    {
        Point size = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // If no WindowManager comes back, the new Point is returned untouched, so callers get 0 x
        // 0.
        if (windowManager != null)
        {
            windowManager.getDefaultDisplay().getRealSize(size);
        }
        return size;
    }

    @NonNull
    public static CharSequence getHtmlFormattedText(@NonNull String html)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
}

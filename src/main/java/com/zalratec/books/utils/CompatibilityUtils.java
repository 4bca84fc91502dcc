package com.zalratec.books.utils;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.Html;
<<<<<<< HEAD
import android.view.Display;
=======
>>>>>>> main
import android.view.WindowManager;

/**
 * Calls whose form depends on the Android version.
 */
<<<<<<< HEAD
public class CompatibilityUtils {

    /**
     * The whole screen in pixels, including the parts covered by system bars.
     */
    @NonNull
    public static Point getScreenSize(@NonNull Context context) {
        final Point size = new Point();
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            final Display display = windowManager.getDefaultDisplay();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealSize(size);
            } else {
                display.getSize(size);
            }
        } else {
            size.x = context.getResources().getDisplayMetrics().widthPixels;
            size.y = context.getResources().getDisplayMetrics().heightPixels;
=======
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
        if (windowManager != null)
        {
            windowManager.getDefaultDisplay().getRealSize(size);
>>>>>>> main
        }
        return size;
    }

    @NonNull
<<<<<<< HEAD
    @SuppressWarnings("deprecation")
    public static CharSequence getHtmlFormattedText(@NonNull String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
=======
    public static CharSequence getHtmlFormattedText(@NonNull String html)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
>>>>>>> main
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
}

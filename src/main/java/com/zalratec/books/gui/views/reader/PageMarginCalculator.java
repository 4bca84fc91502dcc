package com.zalratec.books.gui.views.reader;

import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;

/**
 * The saved page margin is a percentage of the screen width in portrait orientation, the form in
 * which the reading profile first receives it. In landscape the same percentage of the wider
 * screen would give wider margins, so it is scaled down to keep the margin as wide as in portrait.
 */
public class PageMarginCalculator {

    /**
     * @param pageMargin saved margin, percent of the portrait screen width
     * @return margin for the engine, percent of the current screen width
     */
    public int getPageHorizontalMarginForCurrentScreenOrientation(@NonNull FragmentActivity activity,
                                                                   int pageMargin) {
        final DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        final boolean landscape = activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        return getPageHorizontalMargin(pageMargin, landscape, metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * For example 10 % on a 1920 x 1080 landscape screen gives 10 * 1080 / 1920 = 6 % (rounded),
     * about 108 px as on the 1080 px wide portrait screen.
     */
    static int getPageHorizontalMargin(int pageMargin, boolean landscape, int screenWidth, int screenHeight) {
        final int longSide = Math.max(screenWidth, screenHeight);
        final int shortSide = Math.min(screenWidth, screenHeight);
        if (!landscape || longSide <= 0) {
            return pageMargin;
        }
        return Math.round(pageMargin * (float) shortSide / longSide);
    }
}

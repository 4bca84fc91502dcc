package com.zalratec.books.gui.views.reader;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.zalratec.books.gui.views.NavigationBarHelper;
import com.zalratec.books.utils.CompatibilityUtils;

/**
 * The saved page margin is a percentage of the screen width, shared by the two sides. The engine
 * takes the margin of one side in pixels, so it is worked out again from the width the screen has
 * in its current orientation, the same way the reader pads its footnote panel.
 */
public class PageMarginCalculator {

    /**
     * @param pageMargin saved margin, percent of the screen width for both sides together
     * @return margin of one side in pixels
     */
    public int getPageHorizontalMarginForCurrentScreenOrientation(@NonNull FragmentActivity activity,
                                                                   int pageMargin) {
        final int screenWidth = NavigationBarHelper.CAN_NAVIGATION_BAR_OVERLAY_CONTENT
                ? CompatibilityUtils.getScreenSize(activity).x
                : activity.getResources().getDisplayMetrics().widthPixels;
        return getPageHorizontalMargin(pageMargin, screenWidth);
    }

    /**
     * For example 10 % of a 1080 px wide screen gives 108 / 2 = 54 px on each side.
     */
    static int getPageHorizontalMargin(int pageMargin, int screenWidth) {
        return Math.round(((float) screenWidth / 100) * pageMargin / 2);
    }
}

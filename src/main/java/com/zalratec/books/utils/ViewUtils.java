/*
 * Static helpers for Android views and windows. They build HTML colour markup for text, set window
 * brightness, find the view nearest a touch, give on-screen positions, and compute the usable
 * screen rectangle and its aspect ratio. The methods share no state, though getScreenRatio relies
 * on calculateScreenSizeExcludingDecorations.
 */
package com.zalratec.books.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class ViewUtils {

    @SuppressWarnings("unused")
    private static final String logTag = ViewUtils.class.getSimpleName();

    /**
     * Wraps the text in a font tag whose colour is six hex digits with the alpha byte dropped, so
     * 0xFF3366CC gives <font color=#3366CC>text</font>.
     */
    public static String getColoredHtmlText(@NonNull String text, int rgbColor) {
        StringBuilder sb = new StringBuilder();
        sb.append("<font color=");
        final int removeAlphaChannel = (rgbColor & 0xffffff);
        final String htmlColor = String.format("#%06X", removeAlphaChannel);
        sb.append(htmlColor);
        sb.append(">");
        sb.append(text);
        sb.append("</font>");

        return sb.toString();
    }

    /**
     * A brightness of exactly 0 is raised to 0.01. Values above 1 leave the window unchanged, and
     * negative values are passed on, which WindowManager treats as no override. A null window does
     * nothing.
     */
    public static void setCustomBrightness(Window window, float screenBrightness) {
        if (screenBrightness == 0) {
            screenBrightness = 0.01f;
        }
        if (window != null && screenBrightness <= 1) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.screenBrightness = screenBrightness;
            // The modified attributes take effect only once they are set back on the window.
            window.setAttributes(layoutParams);
        }
    }

    /**
     * Walks down from fromRoot. At each level it picks the child whose centre lies nearest to the
     * event's x and y by straight-line distance, and it stops at a view with no children to
     * descend into.
     */
    public static View getChildBeingTouched(@NonNull ViewGroup fromRoot, @NonNull MotionEvent motionEvent) {
        final float x = motionEvent.getX();
        final float y = motionEvent.getY();

        ViewGroup targetView = fromRoot;
        while (true) {
            // the first child is picked when no child is closer than the initial distance
            int touchedViewIndex = 0;
            float distance = 100000000;
            for (int i = 0; i < targetView.getChildCount(); i++) {
                View curChild = targetView.getChildAt(i);
                // Integer division halves the size, so a width of 101 gives a centre offset of 50.
                final float curChildCenterX = curChild.getX() + curChild.getWidth() / 2;
                final float curChildCenterY = curChild.getY() + curChild.getHeight() / 2;
                float distanceTo = (float) Math.sqrt((x - curChildCenterX) * (x - curChildCenterX) + (y - curChildCenterY) * (y - curChildCenterY));
                // Strict less-than keeps the earlier child on a tie.
                if (distanceTo < distance) {
                    distance = distanceTo;
                    touchedViewIndex = i;
                }
            }

            View childView = targetView.getChildAt(touchedViewIndex);
            // A group with no children gives a null child here, so the group itself is returned.
            if (childView == null) {
                return targetView;
            }
            if (childView instanceof ViewGroup) {
                targetView = (ViewGroup) childView;
                // A ViewGroup with no children is returned as the result, like a plain view.
                if (targetView.getChildCount() > 0) {
                    continue;
                }
            }
            return childView;
        }
    }

    /**
     * Writes the view's screen position into screenLocation, then subtracts the top of the
     * activity window's visible frame from y. For example, a view at y 300 under a frame top of 72
     * gives 228.
     */
    public static void getAbsoluteLocationOnScreen(@Nullable Activity activity, @Nullable View view, @NonNull int[] screenLocation) {
        // A null view or an array shorter than 2 leaves screenLocation untouched.
        if (view != null && screenLocation.length >= 2) {
            view.getLocationOnScreen(screenLocation);
        } else {
            return;
        }
        // Without an activity, the raw screen coordinates are kept.
        if (activity != null) {
            final Rect rect = new Rect();
            final Window window = activity.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rect);
            screenLocation[1] -= rect.top;
        }
    }

    /**
     * Prefers the decor view's visible display frame, which accounts for screen decorations above
     * the window. Without a window or decor view, it falls back to a rectangle from 0,0 to the
     * default display's width and height. It returns null only when neither is available.
     */
    @Nullable
    public static Rect calculateScreenSizeExcludingDecorations(@NonNull Activity activity) {

        Rect screenSize = null;
        Window window = activity.getWindow();
        View mainWindowView = window == null ? null : activity.getWindow().getDecorView();

        if (mainWindowView != null) {
            Rect workingRect = new Rect();
            mainWindowView.getWindowVisibleDisplayFrame(workingRect);

            Integer systemUiVisibility = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                systemUiVisibility = mainWindowView.getWindowSystemUiVisibility();
            }

            StringBuilder sb = new StringBuilder();
            sb.append("stbar: sl: ");
            sb.append(workingRect.left);
            sb.append("; st: ");
            sb.append(workingRect.top);
            sb.append("; sr: ");
            sb.append(workingRect.right);
            sb.append("; sb: ");
            sb.append(workingRect.bottom);
            sb.append("; ");
            sb.append(systemUiVisibility);
            screenSize = workingRect;
        }

        if (screenSize == null) {
            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = null;
            if (wm != null) {
                metrics = new DisplayMetrics();
                Display display = wm.getDefaultDisplay();
                display.getMetrics(metrics);

                StringBuilder sb2 = new StringBuilder();
                sb2.append("sw: ");
                sb2.append(metrics.widthPixels);
                sb2.append("; sh: ");
                sb2.append(metrics.heightPixels);
            }

            if (metrics != null) {
                screenSize = new Rect();
                screenSize.bottom = metrics.heightPixels;
                screenSize.right = metrics.widthPixels;
            }
        }

        StringBuilder sb4 = new StringBuilder();
        sb4.append("screen: ");
        sb4.append(screenSize == null ? "null" : screenSize.left + " , " + screenSize.top + " , " + screenSize.right + " , " + screenSize.bottom);
        return screenSize;
    }

    /**
     * Depth-first search in child order that returns the first view whose class is exactly
     * viewClass. Subclasses do not match, and a null root or a null viewClass yields null.
     */
    @Nullable
    public View findFirstChildViewWithClass(@Nullable View root, @Nullable Class<?> viewClass) {
        View result = null;

        if (root != null) {
            if (root.getClass() == viewClass) {
                result = root;
            } else if (root instanceof ViewGroup) {
                ViewGroup rootViewGroup = (ViewGroup) root;

                for (int i = 0; i < rootViewGroup.getChildCount(); i++) {
                    result = findFirstChildViewWithClass(rootViewGroup.getChildAt(i), viewClass);
                    if (result != null) {
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Width divided by height when the area is taller than wide, so 1080 by 1920 gives 0.5625. A
     * landscape or square area gives 1, and -1 means no size could be found.
     */
    public static float getScreenRatio(@NonNull Activity activity) {
        float ratio = -1;
        Rect screenSize = calculateScreenSizeExcludingDecorations(activity);
        if (screenSize != null) {
            if (screenSize.height() > screenSize.width()) {
                ratio = (float) screenSize.width() / (float) screenSize.height();
            } else {
                ratio = 1;
            }
        }
        return ratio;
    }

}

/*
 * Switches an activity window between full screen and visible system bars. From KitKat on, it
 * edits the decor view's system UI visibility flags, and a listener installed in onCreate re-hides
 * the bars whenever the system shows them while the hidden state is requested. Older versions
 * toggle window flags instead. navigationBarHidden records the last requested state and is read by
 * the listener and by onActivityWindowFocusChanged. onCreate has to run before content is set
 * because of requestFeature, window focus changes must be forwarded from the activity, and
 * onDestroy removes the listener.
 */
package com.zalratec.books.gui.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zalratec.books.utils.CompatibilityUtils;

public class NavigationBarHelper {
    /**
     * Gates addViewContentOffsetsForOverlappingNavigationBar, which does nothing below KitKat.
     */
    public static final boolean CAN_NAVIGATION_BAR_OVERLAY_CONTENT;
    private static final String TAG = NavigationBarHelper.class.getSimpleName();

    static {
        CAN_NAVIGATION_BAR_OVERLAY_CONTENT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Set by hideNavigationBar and cleared by both show methods. The listener and the focus
     * handler re-hide the bars only while it is true.
     */
    private boolean navigationBarHidden = false;

    public void onCreate(@NonNull final Activity activity) {
        final Window window = activity.getWindow();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> NavigationBarHelper.this.onUiVisibilityChanged(window, visibility));
        } else {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
    }

    /**
     * The system clears SYSTEM_UI_FLAG_FULLSCREEN when it shows the bars. Seeing that flag cleared
     * while hiding is requested triggers a re-hide.
     */
    private void onUiVisibilityChanged(Window window, int visibility) {
        if ((navigationBarHidden == true) &&
                ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)) {
            hideNavigationBar(window);
        }
    }

    /**
     * The bars can be showing when the window regains focus, so the requested hidden state is
     * applied again.
     */
    public void onActivityWindowFocusChanged(@NonNull final Activity activity, boolean hasFocus) {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) &&
                (navigationBarHidden == true) &&
                (hasFocus == true)) {
            hideNavigationBar(activity.getWindow());
        }
    }

    public void onDestroy(@NonNull final Activity activity) {
        final View decorView = activity.getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            decorView.setOnSystemUiVisibilityChangeListener(null);
        }
    }

    public void hideNavigationBar(Window window) {
        navigationBarHidden = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int uiFlags = window.getDecorView().getSystemUiVisibility();
            // The two layout flags keep content laid out as if the bars were absent, so content
            // does not shift when they appear. IMMERSIVE_STICKY makes a swipe reveal the bars only
            // briefly over the content.
            uiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            uiFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            uiFlags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            window.getDecorView().setSystemUiVisibility(uiFlags);
        } else {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void showNavigationBar(Window window, boolean showStatusBar) {
        navigationBarHidden = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int currentUiVisibilityFlags = window.getDecorView().getSystemUiVisibility();
            // With showStatusBar, every flag set by hideNavigationBar is cleared. Without it, the
            // status bar stays hidden over a stable full-screen layout while the navigation bar is
            // shown and sticky mode is dropped.
            if (showStatusBar)
                currentUiVisibilityFlags &= ~(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            else
                currentUiVisibilityFlags = (currentUiVisibilityFlags | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN) & ~(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            window.getDecorView().setSystemUiVisibility(currentUiVisibilityFlags);
        } else {
            // FLAG_FULLSCREEN is cleared in both cases. Keeping the status bar hidden adds
            // LAYOUT_NO_LIMITS, and showing it removes that flag again.
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            int flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

            if (!showStatusBar)
                flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            else
                window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            window.addFlags(flags);
        }
    }

    /**
     * Shows both bars over content laid out full screen behind them. IMMERSIVE_STICKY is cleared
     * only on KitKat and later, where that flag exists.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void showNavigationBarOverlayed(Window window) {
        navigationBarHidden = false;
        int uiVisibilityFlags = (window.getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
                & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                & ~View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            uiVisibilityFlags &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        window.getDecorView().setSystemUiVisibility(uiVisibilityFlags);
    }

    /**
     * Adds the gap between CompatibilityUtils.getScreenSize and the default display's metrics,
     * which exclude system decorations, to the root view's right and bottom padding. For example,
     * 1920 against 1794 pixels of height adds 126 to the bottom. Each call adds to the current
     * padding again.
     */
    public void addViewContentOffsetsForOverlappingNavigationBar(@NonNull Context context, @NonNull final View rootView) {
        if (CAN_NAVIGATION_BAR_OVERLAY_CONTENT) {
            Point realScreenResolution = CompatibilityUtils.getScreenSize(context);
            WindowManager winManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (winManager != null) {
                Display display = winManager.getDefaultDisplay();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                display.getMetrics(displayMetrics);

                int realWidth = realScreenResolution.x;
                int realHeight = realScreenResolution.y;

                int displayWidth = displayMetrics.widthPixels;
                int displayHeight = displayMetrics.heightPixels;

                new StringBuilder("real screen size: width = ").append(realWidth).append(";  height = ").append(realHeight);
                new StringBuilder("contents size: width = ").append(displayWidth).append(";  height = ").append(displayHeight);

                int heightOffset = realHeight - displayHeight;
                int widthOffset = realWidth - displayWidth;

                if ((heightOffset > 0) || (widthOffset > 0)) {
                    rootView.setPadding(rootView.getPaddingLeft(),
                            rootView.getPaddingTop(),
                            rootView.getPaddingRight() + widthOffset,
                            rootView.getPaddingBottom() + heightOffset);
                }
            }
        }
    }
}

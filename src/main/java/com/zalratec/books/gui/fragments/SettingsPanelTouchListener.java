/*
 * Moves the settings panel with a vertical drag and, on release, either snaps it back open or
 * animates it closed, using the fragment's shared screenHeight, settingsPanel and panelAnimator. A
 * press cancels any running slide so that the drag takes over, and each move shifts the panel's
 * layout top directly. A release picks a target and calls animateSettingsPanelTo, plus
 * notifyPanelClosed when closing.
 */
package com.zalratec.books.gui.fragments;

import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drags the settings panel vertically and snaps it open or closed when the touch is released.
 */
final class SettingsPanelTouchListener implements View.OnTouchListener {
    final ReaderSettingsFragment fragment;
    final int screenWidth;
    /**
     * A value of -1 marks that no gesture has started; both coordinates are reset to -1 on
     * release.
     */
    private int touchStartY;
    private int touchStartX;
    private final int swipeDistanceThreshold;


    SettingsPanelTouchListener(ReaderSettingsFragment fragment, int screenWidth) {
        this.fragment = fragment;
        this.screenWidth = screenWidth;

        touchStartY = -1;
        touchStartX = -1;
        // Half the screen width, e.g. 540 px on a 1080 px wide screen; 0 if the fragment passed a
        // width of 0.
        swipeDistanceThreshold = Math.round(this.screenWidth * 0.5F);
    }

    @Override
    public final boolean onTouch(View view, MotionEvent ev) {
        int touchY = (int) ev.getY();
        int touchX = (int) ev.getX();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = touchY;
                touchStartX = touchX;

                if (fragment.panelAnimator != null && fragment.panelAnimator.isRunning()) {
                    fragment.panelAnimator.cancel();
                }
                break;
            case MotionEvent.ACTION_UP:
                boolean shouldClose = false;
                // Only releases on the pager can set shouldClose, and when it is true the code
                // below snaps the panel back to the open position.
                if (view instanceof ViewPager) {
                    int distanceToHide = Math.abs(
                        fragment.screenHeight - fragment.settingsPanel.getHeight() - fragment.settingsPanel.getTop());
                    // distanceToHide is how far the layout top sits from the open top. Screen
                    // 1920, panel 800 and top 1300 give 180, which is under 0.3 * 1920 = 576, so
                    // shouldClose is true. Horizontal travel beyond that distance or beyond half
                    // the screen width also sets it.
                    shouldClose = (Math.abs(touchStartX - touchX) > distanceToHide ||
                        Math.abs(touchStartX - touchX) > swipeDistanceThreshold) | distanceToHide <
                        fragment.screenHeight * 0.3F;
                }
                float panelTop = (float) fragment.settingsPanel.getTop() +
                    fragment.settingsPanel.getTranslationY();
                // Only a panel whose top is still above the screen bottom is snapped.
                if (panelTop < (float) fragment.screenHeight) {
                    // Closes when less than 70% of the panel shows. With screen 1920 and panel 800
                    // the limit is 1360, so a top of 1400 closes and a top of 1300 opens again.
                    boolean shouldAutoclose = !shouldClose && panelTop >
                        (float) fragment.screenHeight - fragment.settingsPanel.getHeight() *
                            0.7F;
                    int newYTranslation = shouldAutoclose
                        ? fragment.screenHeight
                        : fragment.screenHeight - fragment.settingsPanel.getHeight();
                    fragment.animateSettingsPanelTo(newYTranslation, null);

                    if (shouldAutoclose) {
                        fragment.notifyPanelClosed();
                    }
                }
                touchStartY = -1;
                touchStartX = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // A move without a recorded press starts the gesture here, which gives a dY of 0.
                if (touchStartY == -1) {
                    touchStartY = touchY;
                    touchStartX = touchX;
                }

                int dY = touchY - touchStartY;
                float newTop =
                    (float) fragment.settingsPanel.getTop() + fragment.settingsPanel.getTranslationY() +
                        dY;
                // The panel can't be dragged above its open position; there is no lower limit.
                if (newTop >= (float) (fragment.screenHeight - fragment.settingsPanel.getHeight())) {
                    fragment.settingsPanel.offsetTopAndBottom(dY);
                }
                break;
            default:
                break;
        }
        // Never consumes the event, so each view's own touch handling still runs.
        return false;
    }
}

/*
 * ViewPager that takes over a gesture once it moves horizontally past the touch slop, unless a
 * delegate reports that the child under the finger consumes the touch. onInterceptTouchEvent keeps
 * per-gesture state: the down position, whether the swipe was claimed, and the delegate's verdict.
 * All of it is cleared on up or cancel.
 */
package com.zalratec.books.gui.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.zalratec.books.utils.ViewUtils;

/**
 * ViewPager that may capture horizontal touches within its area
 */
public class HorizontalSwipeConsumingViewPager extends ViewPager implements ITouchSensitiveViewGroup {
    private float downX;
    /**
     * Device-scaled distance a finger may move before the movement counts as a drag.
     */
    private int touchSlop;

    private boolean swipeStarted;
    private boolean childConsumedTouch = false;

    @Nullable
    private ITouchConsumeDelegate touchConsumeDelegate;

    public HorizontalSwipeConsumingViewPager(Context context) {
        this(context, null);
    }

    public HorizontalSwipeConsumingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        touchSlop = viewConfiguration.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                swipeStarted = false;
                downX = 0;
                childConsumedTouch = false;
                break;

            case MotionEvent.ACTION_MOVE:
                if (swipeStarted) {
                    // Once the pager claims the swipe, every later move stays with it until the
                    // gesture ends.
                    return true;
                }

                // Only horizontal distance counts. With a touch slop of 16, a down at x=100 and a
                // move to x=80 give deltaX=20, above 16, so the swipe is claimed unless a child
                // consumed the touch.
                int deltaX = Math.round(downX - ev.getX());

                if (Math.abs(deltaX) > touchSlop && !childConsumedTouch) {
                    swipeStarted = true;
                    return true;
                }
                break;

            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                swipeStarted = false;
                if (touchConsumeDelegate != null) {
                    View childBeingTouched = ViewUtils.getChildBeingTouched(this, ev);
                    // The delegate is asked once per gesture, at touch-down, about the child found
                    // under the touch point.
                    childConsumedTouch =
                            touchConsumeDelegate.isTouchEventConsumedByChild(childBeingTouched, ev);
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void setIsTouchConsumedDelegate(@Nullable ITouchConsumeDelegate delegate) {
        this.touchConsumeDelegate = delegate;
    }
}

/*
 * A RelativeLayout that takes the touch stream away from its children once a finger moves far
 * enough downward, so its own touch handling receives the rest of the gesture. The origin recorded
 * on ACTION_DOWN and the swiping flag carry state between calls until ACTION_UP or ACTION_CANCEL
 * resets them.
 */
package com.zalratec.books.gui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

public class SwipeDownGestureConsumingRelativeLayout extends RelativeLayout {
    private float downY = 0f;
    private float downX = 0f;
    private boolean swiping;
    private int touchSlop;

    public SwipeDownGestureConsumingRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initTouchSlop(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SwipeDownGestureConsumingRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initTouchSlop(context);
    }

    public SwipeDownGestureConsumingRelativeLayout(Context context) {
        this(context, null);
    }

    public SwipeDownGestureConsumingRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initTouchSlop(Context context) {
        final ViewConfiguration vc = ViewConfiguration.get(context);
        // The threshold is three times the system touch slop, so a slop of 8 pixels gives 24.
        touchSlop = vc.getScaledTouchSlop() * 3;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                downY = ev.getY();
                downX = ev.getX();
                swiping = false;
            }
            break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                swiping = false;
                downY = 0f;
                downX = 0f;
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                // Once a swipe is detected, it stays intercepted for the rest of the gesture.
                if (swiping)
                    return true;
                int yDiff = Math.round(ev.getY() - downY);
                int xDiff = Math.round(ev.getX() - downX);
                xDiff = Math.abs(xDiff);

                // intercept only a downward swipe that is longer than it is wide
                if ((yDiff > 0) && (yDiff > touchSlop) && (yDiff > xDiff)) {
                    // With a threshold of 24, a move 30 down and 10 across is intercepted, while
                    // 30 down and 35 across, or any upward move, is not. Returning true cancels
                    // the children's gesture and sends later events to this layout's onTouchEvent.
                    swiping = true;
                    return swiping;
                }
            }
            break;
        }
        return false;
    }
}

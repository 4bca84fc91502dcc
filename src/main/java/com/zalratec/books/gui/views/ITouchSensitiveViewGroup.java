/*
 * A view group takes a delegate, or null to remove it, and asks it whether the touched child,
 * which may be null, consumes a given touch event.
 */
package com.zalratec.books.gui.views;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;

/**
 * Interface for view groups that may capture horizontal touch events
 */
public interface ITouchSensitiveViewGroup {
    void setIsTouchConsumedDelegate(@Nullable ITouchConsumeDelegate delegate);

    interface ITouchConsumeDelegate {
        boolean isTouchEventConsumedByChild(
                @Nullable View childBeingTouched,
                @NonNull MotionEvent event
        );
    }
}

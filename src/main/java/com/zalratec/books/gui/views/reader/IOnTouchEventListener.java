/*
 * Listener accepted by BookViewer's setOnTouchListener overload; onTouchUp reports whether the
 * gesture was a long press, whether it scrolled, and whether selection mode was active.
 */
package com.zalratec.books.gui.views.reader;

import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;

public interface IOnTouchEventListener {
    void onBeforeTouch(@NonNull final View v, @NonNull final MotionEvent event);
    void onTouchUp(@NonNull final View v, @NonNull final MotionEvent event, final boolean wasLongPress,
                   final boolean hasScrolled, final boolean isInSelectionMode);
}

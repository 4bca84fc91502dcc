package com.zalratec.books.gui.views;

import android.support.annotation.Nullable;
import android.view.MotionEvent;

/**
 * Handler of a long tap event or of its end
 */
public interface ILongTapEventHandler {
    /**
     * isTapEnded tells whether the long tap has finished; the event may be null.
     */
    boolean processLongTap(@Nullable MotionEvent longTapEvent, boolean isTapEnded);
}

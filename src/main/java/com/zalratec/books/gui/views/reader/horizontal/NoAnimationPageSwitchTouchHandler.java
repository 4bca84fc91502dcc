/*
 * Touch handler that switches pages instantly: a horizontal swipe or a tap-zone request calls the
 * book's navigation directly, with no ScrollCloser animation. Navigation happens only when
 * actionAccessChecker is null or grants access.
 */
package com.zalratec.books.gui.views.reader.horizontal;

import android.content.Context;
import android.support.annotation.NonNull;

import com.obrovex.engbook.bookobj.AlBookEng;
import com.zalratec.books.data.book.Book;
import com.zalratec.books.gui.views.reader.BookViewer;
import com.zalratec.books.gui.views.reader.ScrollCloser;
import com.zalratec.books.gui.views.reader.TouchPoint;

import unnamed.TapZoneTouchHandler;

public class NoAnimationPageSwitchTouchHandler extends TapZoneTouchHandler {

    public NoAnimationPageSwitchTouchHandler(@NonNull final Context context,
                                             @NonNull BookViewer bookViewer,
                                             @NonNull ScrollCloser scrollCloser,
                                             @NonNull TouchPoint touchPoint,
                                             float tapZoneRatio) {
        super(context, bookViewer, scrollCloser, touchPoint, tapZoneRatio);
    }

    @Override
    public void onSwipeEnd(@NonNull Book book, @NonNull AlBookEng reader,
                           int offsetX, int offsetY) {
        if (touchPoint.doIt) {
            if (touchPoint.isSwipingX) {
                if (offsetX != 0) {
                    // Any non-zero horizontal distance counts, with no tenth-of-width threshold as
                    // in the animated handler. A rightward swipe goes back only when the read
                    // position is past 0.
                    if (offsetX > 0 && book.getReadPosition() > 0) {
                        scrollToPreviousPage(book);
                    } else if (offsetX < 0 && !book.isOnTheLastPage()) {
                        scrollToNextPage(book);
                    }
                }
            }
        }

        // Cleared even when no page changed, so the next gesture starts fresh.
        touchPoint.isSwipingX = false;
        bookViewer.postInvalidate();
    }

    @Override
    public void scrollToPreviousPage(@NonNull Book book) {
        // A null checker means no restriction. Otherwise the checker decides for this book.
        if (actionAccessChecker == null || actionAccessChecker.hasAccessToPreviousPage(book)) {
            book.navigateToPreviousPage();
        }
    }

    @Override
    public void scrollToNextPage(@NonNull Book book) {
        if (actionAccessChecker == null || actionAccessChecker.hasAccessToNextPage(book)) {
            book.navigateToNextPage();
        }
    }
}

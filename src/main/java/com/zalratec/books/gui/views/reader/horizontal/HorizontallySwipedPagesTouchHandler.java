/*
 * Turns a finished horizontal swipe, or a tap-zone page request, into a ScrollCloser animation
 * that either completes a page turn or rolls back. onSwipeEnd acts only when touchPoint.doIt and
 * isSwipingX are set, the offset is non-zero and a neighbouring page exists in that direction. It
 * always clears isSwipingX and requests a redraw.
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

public class HorizontallySwipedPagesTouchHandler extends TapZoneTouchHandler {

    private static final String LOG_TAG = HorizontallySwipedPagesTouchHandler.class.getSimpleName();

    public HorizontallySwipedPagesTouchHandler(@NonNull final Context context,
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
                    int panelWidth = bookViewer.getWidth();

                    // a swipe longer than a tenth of the width switches the page, a shorter one rolls back
                    if (offsetX > 0 && book.getReadPosition() > 0) {
                        // The finger moved right, so this goes back. The scroll starts at offsetX
                        // and by default returns to 0 without navigation. For example, offsetX 150
                        // of width 1000 is past 100, so it runs to 1000 and goes to the previous
                        // page.
                        int tp = ScrollCloser.TO_NOTHING;
                        int endPoint = 0;

                        if (Math.abs(offsetX) > (panelWidth * 0.1f)) {
                            tp = ScrollCloser.TO_PREV;
                            endPoint = panelWidth;
                        }

                        startScroll(book, scrollCloser, offsetX, endPoint, tp, false);
                    } else if (offsetX < 0 && !book.isOnTheLastPage()) {
                        // The finger moved left, so this goes forward. The start point is the
                        // width plus the negative offset: offsetX -300 of 1000 starts at 700 and,
                        // past the threshold, ends at 0 with TO_NEXT; otherwise it returns to
                        // 1000.
                        int tp = ScrollCloser.TO_NOTHING;
                        int endPoint = panelWidth;

                        if (Math.abs(offsetX) > (panelWidth * 0.1f)) {
                            tp = ScrollCloser.TO_NEXT;
                            endPoint = 0;
                        }

                        startScroll(book, scrollCloser, panelWidth + offsetX, endPoint, tp, true);
                    }
                }
            }
        }

        // Reset whether or not a scroll started, so the next gesture begins without a stale
        // horizontal-swipe flag.
        touchPoint.isSwipingX = false;
        bookViewer.postInvalidate();
    }

    @Override
    public void scrollToPreviousPage(@NonNull Book book) {
        int panelWidth = bookViewer.getWidth();

        // Skipped while the view has no width, since the animation spans the width.
        if (panelWidth > 0) {
            // Runs the full width from 0 to the right edge, the same direction as a completed
            // backward swipe.
            startScroll(book, scrollCloser, 0, bookViewer.getWidth(), ScrollCloser.TO_PREV, false);
        }
    }

    @Override
    public void scrollToNextPage(@NonNull Book book) {
        int panelWidth = bookViewer.getWidth();

        if (panelWidth > 0) {
            // Runs from the right edge to 0, the same direction as a completed forward swipe.
            startScroll(book, scrollCloser, bookViewer.getWidth(), 0, ScrollCloser.TO_NEXT, true);
        }
    }
}

/*
 * Handles vertical continuous-scroll swipes without pausing: a running auto-scroll keeps going,
 * and no new swipe can start until it ends. The swiping flag is reset on each touch down.
 * onSwipeEnd turns a finished swipe into a single backward or forward auto-scroll. It adds an
 * extra range for quick flicks and times the scroll with the shared linear duration formula.
 */
package com.zalratec.books.gui.views.reader.vertical;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.view.MotionEvent;

import com.obrovex.engbook.bookobj.AlBookEng;
import com.obrovex.engbook.forpublic.AlIntHolder;
import com.zalratec.books.data.book.Book;
import com.zalratec.books.gui.views.reader.BookViewer;
import com.zalratec.books.gui.views.reader.ScrollCloser;
import com.zalratec.books.gui.views.reader.TouchPoint;

public class SimpleInfiniteScrollTouchHandler extends InfiniteScrollTouchHandler
{
    private static final String logTag = "SimpleInfiniteScrollTouchHandler";

    /**
     * Extra distance for quick flicks, fixed at 70% of the visible height on the first flick, e.g.
     * 700 px for 1000 px.
     */
    private int lastExtendedScrollDistance = 0;

    public SimpleInfiniteScrollTouchHandler(@NonNull Context context,
                                            @NonNull BookViewer bookViewer,
                                            @NonNull ScrollCloser scrollCloser,
                                            @NonNull TouchPoint touchPoint)
    {
        super(context, bookViewer, scrollCloser, touchPoint);
    }

    /**
     * Draws nothing, since taps do not switch pages in this mode.
     */
    @Override
    public void drawTapZones(@NonNull Canvas canvas, @NonNull Paint zonePaint)
    {

    }

    /**
     * The signed drag startTouchY, plus the extra range for flicks, is passed to the engine. The
     * scroll itself starts from the plain drag, so only the end point includes the extra range.
     */
    @Override
    public synchronized void onSwipeEnd(@NonNull Book book, @NonNull AlBookEng bookEngine, int touchX, int startTouchY)
    {
        int visibleContentHeight = bookViewer.getVisibleContentHeight();

        if (touchPoint.doIt && touchPoint.isSwipingY && startTouchY != 0 && visibleContentHeight > 0)
        {
            // 600 ms at the full visible height and 3000 ms at 1/25 of it. The coefficients are
            // computed once per handler.
            if (scrollTimeCalculateKoefA == 0 || scrollTimeCalculateKoefB == 0)
            {
                scrollTimeCalculateKoefA = 2400F /
                        (visibleContentHeight / 25F - visibleContentHeight);
                scrollTimeCalculateKoefB = 600F -
                        scrollTimeCalculateKoefA * visibleContentHeight;
            }

            long timeFromDown = System.currentTimeMillis() - touchPoint.startTouchTimestamp;
            // Flicks under 300 ms and at least 50 px long, outside selection mode, get the extra
            // range.
            boolean isExtendedScroll = !isInSelectingMode() && timeFromDown < 300L &&
                    Math.abs(startTouchY) >= 50;
            int extendedRange = 0;
            if (isExtendedScroll)
            {
                if (lastExtendedScrollDistance == 0)
                    lastExtendedScrollDistance = Math.round(visibleContentHeight * 0.7F);
                extendedRange = lastExtendedScrollDistance;
            }

            AlIntHolder shiftHolder = new AlIntHolder(0);
            AlIntHolder endPointHolder = new AlIntHolder(visibleContentHeight);

            // Backward scrolling is refused at read position 0.
            if (touchPoint.last_y > touchPoint.start_y && book.getReadPosition() != 0)
            {
                int shift = extendedRange + startTouchY;
                bookEngine.getScrollShift(false, shift, endPointHolder, shiftHolder, false);
                int newPos = shiftHolder.value;

                // An end point at or past the visible height replaces the engine's position with
                // the -1 marker.
                if (Math.abs(endPointHolder.value) >= visibleContentHeight)
                {
                    newPos = -1;
                }

                int duration = calculateAutoScrollDuration(endPointHolder.value);

                if ((actionAccessChecker == null || actionAccessChecker.hasAccessToPreviousPage(book)) &&
                        !scrollCloser.isWorking())
                {
                    // The scroller gets the full view height, while the engine was given the
                    // visible content height.
                    scrollCloser.start(false, startTouchY, endPointHolder.value,
                            bookViewer.getHeight(), newPos, duration);
                }
            }
            else if (touchPoint.isSwipingY && touchPoint.last_y < touchPoint.start_y)
            {
                int shift = -startTouchY;
                int startOffset;
                boolean scrollPossible = true;

                // On the last page, only the gap up to lastPageBottomOffset is scrolled, and no
                // flick range is added: an offset of 100 with 30 px free gives 70. With no gap, or
                // an offset of 0, there is no scroll.
                if (book.isOnTheLastPage())
                {
                    int freeSpaceUnderView = bookViewer.getFreeSpaceUnderCurrentPage();

                    if (freeSpaceUnderView >= 0 && freeSpaceUnderView < lastPageBottomOffset)
                    {
                        int difference = lastPageBottomOffset - freeSpaceUnderView;
                        shift = difference;
                    }
                    else
                        scrollPossible = false;

                    startOffset = shift;
                }
                else
                {
                    // The start offset is the plain drag; only the shift given to the engine
                    // includes the flick range.
                    startOffset = shift;
                    shift += extendedRange;
                }

                if (scrollPossible)
                {
                    bookEngine.getScrollShift(true, shift, endPointHolder, shiftHolder, false);
                    int newPos = shiftHolder.value;

                    // конечная точка за пределами видимой области: newPos = -2
                    if (endPointHolder.value >= visibleContentHeight)
                    {
                        newPos = -2;
                    }

                    int duration = calculateAutoScrollDuration(endPointHolder.value);

                    if ((actionAccessChecker == null || actionAccessChecker.hasAccessToNextPage(book)) &&
                            !scrollCloser.isWorking())
                    {
                        scrollCloser.start(true, startOffset, endPointHolder.value,
                                bookViewer.getHeight(), newPos, duration);
                    }
                }
            }
        }

        // Redrawn even when no scroll started; isSwipingY is left as it is until the next touch
        // down clears it.
        bookViewer.postInvalidate();
    }

    @Override
    public void updateIsSwipingFlagOnTouchDownEvent()
    {
        // Each touch down starts without the swiping flag, since no paused scroll carries over.
        touchPoint.isSwipingY = false;
    }

    @Override
    public void onTouchUp(@NonNull MotionEvent event,
                          @NonNull AlBookEng bookEngine,
                          @NonNull Book book,
                          int touchX,
                          int touchY,
                          boolean isFromLongTapCall)
    {
        // The parent gets whether the scroller is running, in place of the incoming long-tap flag.
        super.onTouchUp(event, bookEngine, book, touchX, touchY,
                scrollCloser.isWorking());
    }

    @Override
    public boolean isInAutoScrollingState()
    {
        return scrollCloser.isWorking();
    }

    @Override
    public boolean shouldMovePageWithSwipe(int touchX, int startTouchY)
    {
        // A swipe can start only when no auto-scroll is running.
        if (!scrollCloser.isWorking() && Math.abs(startTouchY) >= offsetForSwipeToStart)
        {
            touchPoint.isTap = false;
            touchPoint.doIt = true;
            touchPoint.isSwipingY = true;

            return true;
        }

        return false;
    }
}

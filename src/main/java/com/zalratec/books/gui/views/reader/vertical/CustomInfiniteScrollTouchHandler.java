/*
 * Handles vertical continuous-scroll swipes and lets a touch pause a running auto-scroll, which is
 * then resumed or replaced by a new swipe. On a touch, onBeforeTouchEventProcess stops a running
 * scroller and stores how far it got in touchPoint.offsetY: positive for forward, negative for
 * backward. updateIsSwipingFlagOnTouchDownEvent then treats that touch as a swipe. If the finger
 * moves far enough, shouldMovePageWithSwipe drops the pause, and onSwipeEnd starts a new scroll
 * that folds in the stored offset. Otherwise onTouchUp resumes the stopped scroller, and every
 * touch up clears offsetY, which ends the paused state that isInAutoScrollingState reports.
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

public class CustomInfiniteScrollTouchHandler extends InfiniteScrollTouchHandler
{
    private static final String logTag = "CustomInfiniteScrollTouchHandler";

    /**
     * Extra distance for quick flicks, set to 70% of the visible height on the first flick and
     * reused afterwards, e.g. 700 px for a 1000 px view.
     */
    private int extendedScrollDistance = 0;
    /**
     * True from the touch that stopped the scroller until the touch up that resumes it; cleared
     * when the touch becomes a swipe, so the stopped scroll is not resumed.
     */
    private boolean pausedByTouch = false;
    /// Длительность последнего запущенного авто-скроллинга
    private int lastAutoScrollDuration;

    public CustomInfiniteScrollTouchHandler(@NonNull Context context,
                                            @NonNull BookViewer bookViewer,
                                            @NonNull ScrollCloser scrollCloser,
                                            @NonNull TouchPoint touchPoint)
    {
        super(context, bookViewer, scrollCloser, touchPoint);
    }

    @Override
    public void onTouchUp(@NonNull MotionEvent event,
                          @NonNull AlBookEng bookEngine,
                          @NonNull Book book,
                          int touchX,
                          int touchY,
                          boolean isFromLongTapCall)
    {
        // The parent receives pausedByTouch in place of the incoming isFromLongTapCall flag.
        super.onTouchUp(event, bookEngine, book, touchX, touchY, pausedByTouch);

        // A touch that only paused the scroll, without turning into a swipe, continues the stopped
        // scroller here.
        if (pausedByTouch)
        {
            pausedByTouch = false;
            scrollCloser.resume();
        }

        // Clearing the stored offset ends the paused state, so isInAutoScrollingState and the next
        // touch down no longer see it.
        touchPoint.offsetY = 0;
    }

    /**
     * Draws nothing, since the vertical modes never switch pages on tap.
     */
    @Override
    public void drawTapZones(@NonNull Canvas canvas, @NonNull Paint zonePaint)
    {

    }

    /**
     * Turns a finished vertical swipe into one auto-scroll: backward when the finger moved down,
     * forward when it moved up. It combines the signed drag startTouchY, an extra range for quick
     * flicks and the offset stored when a running scroll was paused. getScrollShift yields the end
     * point and target position, and the duration comes from the linear formula or is reused after
     * a pause. scrollCloser.start runs the scroll only when access is granted and the scroller is
     * idle.
     */
    @Override
    public synchronized void onSwipeEnd(@NonNull Book book, @NonNull AlBookEng bookEngine, int touchX, int startTouchY)
    {
        int visibleContentHeight = bookViewer.getVisibleContentHeight();

        if (touchPoint.doIt && touchPoint.isSwipingY && startTouchY != 0 && visibleContentHeight > 0)
        {
            // Set on the first swipe so the duration is 600 ms for an end point equal to the
            // visible height and 3000 ms for 1/25 of it. For a height of 1000 px, A = 2400 / (40 -
            // 1000) = -2.5 and B = 600 + 2500 = 3100. They are not recomputed if the height
            // changes later.
            if (scrollTimeCalculateKoefA == 0 || scrollTimeCalculateKoefB == 0)
            {
                scrollTimeCalculateKoefA = 2400F /
                        (visibleContentHeight / 25F - visibleContentHeight);
                scrollTimeCalculateKoefB = 600F -
                        scrollTimeCalculateKoefA * visibleContentHeight;
            }

            // True when a paused scroll exists and the new swipe goes against it: finger down with
            // a positive (forward) offset, or finger up with a negative (backward) offset.
            boolean wasUnstableFinger = touchPoint.offsetY != 0 ? touchPoint.last_y > touchPoint.start_y
                    && touchPoint.offsetY > 0 || touchPoint.last_y < touchPoint.start_y
                    && touchPoint.offsetY < 0 : false;
            long timeFromDown = System.currentTimeMillis() - touchPoint.startTouchTimestamp;
            // A flick shorter than 300 ms and at least 50 px long, outside selection mode, gets
            // the extra range added.
            boolean isExtendedScroll = !isInSelectingMode() && timeFromDown < 300L &&
                    Math.abs(startTouchY) >= 50;
            int extendedRange = 0;
            if (isExtendedScroll)
            {
                if (extendedScrollDistance == 0)
                    extendedScrollDistance = Math.round(visibleContentHeight * 0.7F);
                extendedRange = extendedScrollDistance;
            }

            AlIntHolder shiftHolder = new AlIntHolder(0);
            AlIntHolder endPointHolder = new AlIntHolder(visibleContentHeight);
            // After a pause, the new scroll reuses the duration of the last started one instead of
            // deriving it from the end point.
            int forcedAutoScrollDuration = lastAutoScrollDuration > 0 && touchPoint.offsetY != 0 ? lastAutoScrollDuration : 0;

            // Backward scroll; at read position 0 it is allowed only to continue a paused scroll.
            if (touchPoint.last_y > touchPoint.start_y && (book.getReadPosition() != 0 || touchPoint.offsetY != 0))
            {
                // Combines drag, paused offset and extra range, e.g. drag 100, paused backward
                // offset -300 and range 700 give 1100.
                int newOffset = startTouchY - touchPoint.offsetY + extendedRange;

                // When continuing a paused scroll in the same direction, a result beyond the
                // visible height drops the extra range: 1100 > 1000 becomes 400.
                if (touchPoint.offsetY != 0 && !wasUnstableFinger && newOffset > visibleContentHeight)
                    newOffset -= extendedRange;

                int newTop = 0;

                // A reversing swipe no longer than the paused offset goes to end point 0 with the
                // position marker -3, without asking the engine.
                if (wasUnstableFinger && Math.abs(touchPoint.offsetY) >= Math.abs(startTouchY))
                {
                    endPointHolder.value = 0;
                    newTop = -3;
                }
                else
                {
                    bookEngine.getScrollShift(false, newOffset, endPointHolder, shiftHolder, false);
                    newTop = shiftHolder.value;

                    // конечная точка за пределами видимой области: newTop = -1
                    if (Math.abs(endPointHolder.value) >= visibleContentHeight && (startTouchY >= 0 || touchPoint.offsetY <= 0 || !isExtendedScroll))
                    {
                        // The marker is skipped only for an extended flick with a negative drag
                        // while the paused offset is positive.
                        newTop = -1;
                    }
                }

                int duration = forcedAutoScrollDuration != 0 ? forcedAutoScrollDuration : calculateAutoScrollDuration(endPointHolder.value);

                // Nothing starts when access to the previous page is denied or the scroller is
                // already running, and lastAutoScrollDuration then keeps its old value.
                if ((actionAccessChecker == null || actionAccessChecker.hasAccessToPreviousPage(book)) && !scrollCloser.isWorking())
                {
                    // The scroll starts from the drag minus the paused offset, without the extra
                    // range.
                    scrollCloser.start(false, startTouchY - touchPoint.offsetY, endPointHolder.value,
                            visibleContentHeight, newTop, duration);
                    lastAutoScrollDuration = duration;
                }
            } else if (touchPoint.last_y < touchPoint.start_y)
            {
                // The upward drag turned positive, plus the paused offset.
                int newOffset = -startTouchY + touchPoint.offsetY;
                int shift;
                boolean scrollPossible = true;

                // On the last page, only the gap up to lastPageBottomOffset can still be scrolled:
                // with an offset of 100 and 30 px free below the page, 70 px remain. With no gap
                // left, or with the default offset of 0, no scroll starts.
                if (book.isOnTheLastPage())
                {
                    int freeSpaceUnderView = bookViewer.getFreeSpaceUnderCurrentPage();

                    if (freeSpaceUnderView >= 0 && freeSpaceUnderView < lastPageBottomOffset)
                    {
                        int difference = lastPageBottomOffset - freeSpaceUnderView;
                        newOffset = difference + touchPoint.offsetY;
                    }
                    else
                        scrollPossible = false;

                    shift = newOffset;
                }
                else
                {
                    shift = newOffset + extendedRange;

                    // Same rule as the backward branch: continuing a paused forward scroll past
                    // the visible height drops the extra range.
                    if (touchPoint.offsetY != 0 && !wasUnstableFinger && Math.abs(shift) > visibleContentHeight)
                    {
                        shift -= extendedRange;
                    }
                }

                if (scrollPossible)
                {
                    bookEngine.getScrollShift(true, shift, endPointHolder, shiftHolder, false);
                    int newTop = shiftHolder.value;

                    // конечная точка за пределами видимой области: newTop = -2
                    if (endPointHolder.value >= visibleContentHeight)
                    {
                        newTop = -2;
                    }

                    int duration = forcedAutoScrollDuration != 0 ? forcedAutoScrollDuration : calculateAutoScrollDuration(endPointHolder.value);

                    if ((actionAccessChecker == null || actionAccessChecker.hasAccessToNextPage(book)) &&
                            !scrollCloser.isWorking())
                    {
                        // The start offset is newOffset without the extra range, while the engine
                        // was given the full shift.
                        scrollCloser.start(true, newOffset, endPointHolder.value,
                                visibleContentHeight, newTop, duration);
                        lastAutoScrollDuration = duration;
                    }
                }
            }
        }

        // Runs even when no scroll started, so the next gesture begins without the swiping flag,
        // and the view is redrawn.
        touchPoint.isSwipingY = false;
        bookViewer.postInvalidate();
    }

    @Override
    public void onBeforeTouchEventProcess()
    {
        // Stops a running scroll on touch and keeps its reached point, signed by direction, so a
        // swipe can continue from it or touch up can resume it. An edge scroll started during
        // selection is left running.
        if (scrollCloser.isWorking() && !isInSwitchPageWhileSelectingArea)
        {
            touchPoint.offsetY = scrollCloser.getCurrentPoint() * (scrollCloser.isWorkWithNext() ? 1 : -1);
            scrollCloser.stopAndCancel(true);
            pausedByTouch = true;
        }
    }

    @Override
    public void updateIsSwipingFlagOnTouchDownEvent()
    {
        // A touch that paused a scroll counts as a swipe from the start.
        touchPoint.isSwipingY |= touchPoint.offsetY != 0;
    }

    @Override
    public boolean isInAutoScrollingState()
    {
        // Also reports auto-scrolling while the scroll is paused under the finger.
        return touchPoint.offsetY != 0 || scrollCloser.isWorking();
    }

    @Override
    public boolean shouldMovePageWithSwipe(int touchX, int startTouchY)
    {
        // Reaching three dpiMultiplex units starts a swipe and drops the pause, so onTouchUp will
        // not resume the old scroll and onSwipeEnd replaces it.
        if (Math.abs(startTouchY) >= offsetForSwipeToStart)
        {
            touchPoint.isTap = false;
            touchPoint.doIt = true;
            touchPoint.isSwipingY = true;
            pausedByTouch = false;

            return true;
        }

        return false;
    }
}

/*
 * Provides the shared behaviour of the vertical continuous-scroll modes: taps never switch pages,
 * while page moves and edge scrolling during text selection run through the scroller. Each move
 * asks the engine's getScrollShift for an end point and a target position. A position that reaches
 * the visible end becomes a marker, -1 backward or -2 forward. startAutoScroll then hands the move
 * over after checking the view size, access and that the scroller is idle. Subclasses handle
 * swipes and set the coefficients used by calculateAutoScrollDuration.
 */
package com.zalratec.books.gui.views.reader.vertical;

import android.content.Context;
import android.support.annotation.NonNull;

import com.obrovex.engbook.bookobj.AlBookEng;
import com.obrovex.engbook.forpublic.AlIntHolder;
import com.zalratec.books.App;
import com.zalratec.books.data.book.Book;
import com.zalratec.books.gui.views.reader.BookViewer;
import com.zalratec.books.gui.views.reader.OnPageTouchEventHandler;
import com.zalratec.books.gui.views.reader.ScrollCloser;
import com.zalratec.books.gui.views.reader.TouchPoint;

public abstract class InfiniteScrollTouchHandler extends OnPageTouchEventHandler
{
    /**
     * Upper end of the duration formula: an end point of 1/25 of the visible height gives 3000 ms.
     */
    protected static final int TIME_MAX_AUTO_SCROLL_PAGE_VERTICAL_MS = 3000;
    private static final String logTag = "InfiniteScrollTouchHandler";

    /// Коэффициенты для вычисления времени авто-скроллинга страниц в вертикальном режиме
    protected float scrollTimeCalculateKoefA = 0;
    /**
     * The duration in ms is A * endPoint + B. Both stay 0 until a subclass sets them on its first
     * swipe, and 0 in either one triggers that calculation.
     */
    protected float scrollTimeCalculateKoefB = 0;
    
    /**
     * Minimum drag, three dpiMultiplex units, before a touch counts as a swipe.
     */
    protected final int offsetForSwipeToStart = dpiMultiplex * 3;
    /// Отступ снизу на последней странице, пикселей
    protected int lastPageBottomOffset = 0;
    /// Шаг авто-скроллинга при выделении у края экрана
    private final int smallScrollDistance = dpiMultiplex;

    public InfiniteScrollTouchHandler(@NonNull Context context,
                                      @NonNull BookViewer bookViewer,
                                      @NonNull ScrollCloser scrollCloser,
                                      @NonNull TouchPoint touchPoint)
    {
        super(context, bookViewer, scrollCloser, touchPoint);
    }

    /**
     * While a selection is dragged within 2% of the top or bottom of the visible height, scrolls
     * by small steps, e.g. above 20 px or below 980 px for a 1000 px view. It acts only in debug
     * builds.
     */
    @Override
    public void processTouchInSelectionMode(@NonNull AlBookEng bookEngine, @NonNull Book book, float touchX,
                                            float touchYStartedSwitchPageWhileSelecting)
    {
        if (App.isDebug())
        {
            int height = bookViewer.getVisibleContentHeight();

            if (touchYStartedSwitchPageWhileSelecting < height * 0.02f)
            {
                // Backward steps need an idle scroller and a non-zero read position, and repeat
                // only while the finger stays at or above the height where the last step began.
                if (!scrollCloser.isWorking() && book.getReadPosition() != 0 &&
                        (this.touchYStartedSwitchPageWhileSelecting == -1 ||
                                touchYStartedSwitchPageWhileSelecting <= this.touchYStartedSwitchPageWhileSelecting))
                {
                    AlIntHolder shiftHolder = new AlIntHolder(0);
                    AlIntHolder endPointHolder = new AlIntHolder(height);

                    int distanceY = smallScrollDistance;
                    bookEngine.getScrollShift(false, distanceY, endPointHolder, shiftHolder, false);

                    int newPos = shiftHolder.value;

                    // новая позиция не раньше текущей - скроллинг назад пропускается
                    if (newPos >= book.getReadPosition() && newPos != -1)
                    {
                        return;
                    }

                    // A step that ends at the view height, lands on position 0 or starts from
                    // position 0 is sent with the -1 marker instead of a position.
                    if (endPointHolder.value == height  || newPos == 0 || book.getReadPosition() == 0)
                    {
                        newPos = -1;
                    }

                    // The flag stays true while this scroll runs, and while it is set the custom
                    // subclass's onBeforeTouchEventProcess does not stop the scroller.
                    isInSwitchPageWhileSelectingArea = startAutoScroll(book, distanceY, endPointHolder.value, newPos, false, 3000);
                    this.touchYStartedSwitchPageWhileSelecting = touchYStartedSwitchPageWhileSelecting;
                }
            }
            else if (touchYStartedSwitchPageWhileSelecting > height * 0.98f && height > 0)
            {
                if (!scrollCloser.isWorking() && !book.isOnTheLastPage())
                {
                    AlIntHolder shiftHolder = new AlIntHolder(0);
                    AlIntHolder endPointHolder = new AlIntHolder(height);

                    int distanceY = smallScrollDistance;
                    bookEngine.getScrollShift(true, distanceY, endPointHolder, shiftHolder, false);

                    int newPos = shiftHolder.value;

                    // A forward step starts only when it moves past the read position or the
                    // engine already returned -2; an end point at or beyond the height becomes -2.
                    if (newPos > book.getReadPosition() || newPos == -2)
                    {
                        if (endPointHolder.value >= height)
                        {
                            newPos = -2;
                        }

                        // Unlike the backward step, the start offset here is 0.
                        isInSwitchPageWhileSelectingArea = startAutoScroll(book, 0, endPointHolder.value, newPos, true, 3000);
                        this.touchYStartedSwitchPageWhileSelecting = touchYStartedSwitchPageWhileSelecting;
                    }
                }
            }
            else if (!scrollCloser.isWorking())
            {
                // Leaving both edge zones with the scroller idle clears the edge state, so a new
                // backward step may start at any height.
                isInSwitchPageWhileSelectingArea = false;
                touchXStartedSwitchPageWhileSelecting = -1;
                this.touchYStartedSwitchPageWhileSelecting = -1;
            }
        }
    }

    @Override
    public boolean allowSwipeWhileInSelectionMode()
    {
        return true;
    }

    @Override
    public boolean switchPageOnTap(@NonNull Book book)
    {
        // Taps never turn pages in the vertical modes.
        return false;
    }

    @Override
    public void scrollToPreviousPage(@NonNull Book book)
    {
        // Uses the full view height, not the visible content height, as the distance of one page.
        int viewHeight = bookViewer.getHeight();

        if (viewHeight > 0 && book.getReadPosition() != 0 &&
                (actionAccessChecker == null || actionAccessChecker.hasAccessToPreviousPage(book)))
        {
            AlIntHolder shiftHolder = new AlIntHolder(0);
            AlIntHolder endPointHolder = new AlIntHolder(viewHeight);

            int distanceY = viewHeight;
            book.getBookEngine().getScrollShift(false, distanceY, endPointHolder, shiftHolder, false);

            int newPos = shiftHolder.value;

            // A position equal to or past the current one aborts.
            if (newPos >= book.getReadPosition() && newPos != -1)
            {
                return;
            }

            // Same marker rule as the backward edge step during selection.
            if (endPointHolder.value == viewHeight  || newPos == 0 || book.getReadPosition() == 0)
            {
                newPos = -1;
            }

            // A page move runs for a fixed 350 ms.
            startAutoScroll(book, 0, endPointHolder.value, newPos, false, 350);
        }
    }

    @Override
    public void scrollToNextPage(@NonNull Book book)
    {
        int viewHeight = bookViewer.getHeight();

        if (viewHeight > 0 && !book.isOnTheLastPage()
                && (actionAccessChecker == null || actionAccessChecker.hasAccessToNextPage(book)))
        {
            AlIntHolder shiftHolder = new AlIntHolder(0);
            AlIntHolder endPointHolder = new AlIntHolder(viewHeight);

            book.getBookEngine().getScrollShift(true, viewHeight, endPointHolder, shiftHolder,
                    false);
            int newPos = shiftHolder.value;

            // A result at or before the read position aborts, unless the engine returned -2.
            if (newPos <= book.getReadPosition() && newPos != -2)
            {
                return;
            }
            if (endPointHolder.value >= viewHeight)
            {
                newPos = -2;
            }

            startAutoScroll(book, 0, endPointHolder.value, newPos, true, 350);
        }
    }

    protected int calculateAutoScrollDuration(int endPoint)
    {
        // With height 1000 (A = -2.5, B = 3100), end point 1000 gives 600 ms, 40 gives 3000 ms and
        // 0 gives 3100 ms. While the coefficients are unset, the result is 0.
        int calculatedDuration = (int) (endPoint * scrollTimeCalculateKoefA + scrollTimeCalculateKoefB);

        return calculatedDuration;
    }

    /**
     * Returns whether the scroll started, which the selection code stores in
     * isInSwitchPageWhileSelectingArea. Nothing starts for a zero height, a busy scroller or a
     * position the access checker rejects.
     */
    private boolean startAutoScroll(@NonNull Book book, int shift, int endPoint, int newPos, boolean isToNext, int duration)
    {
        int viewHeight = bookViewer.getHeight();

        if (viewHeight > 0 && !scrollCloser.isWorking() &&
                (actionAccessChecker == null || actionAccessChecker.isAllowedToScroll(book, newPos)))
        {
            scrollCloser.start(isToNext, shift, endPoint, bookViewer.getHeight(), newPos, duration);
            return true;
        }

        return false;
    }
}

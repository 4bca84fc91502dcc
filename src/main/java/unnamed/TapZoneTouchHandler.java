package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.obrovex.engbook.bookobj.AlBookEng;
import com.zalratec.books.data.book.Book;
import com.zalratec.books.gui.views.reader.BookViewer;
import com.zalratec.books.gui.views.reader.OnPageTouchEventHandler;
import com.zalratec.books.gui.views.reader.ScrollCloser;
import com.zalratec.books.gui.views.reader.TouchPoint;

/**
 * Implements touch behaviour class for screens with taps to scroll.
 */
public abstract class TapZoneTouchHandler extends OnPageTouchEventHandler {

    @SuppressWarnings("unused")
    private static final String TAG = "vt";

    /**
     * Each tap zone takes this fraction of the view width. zoneLimitPx stays 0, meaning no pixel
     * cap, until setTapToSwitchPageZoneParams is called.
     */
    private float zoneRatio;
    private int zoneLimitPx;
    private final int swipeThresholdPx;

    protected TapZoneTouchHandler(@NonNull Context context, @NonNull BookViewer bookViewer,
                                  @NonNull ScrollCloser scrollCloser, @NonNull TouchPoint touchPoint,
                                  float zoneRatio) {
        super(context, bookViewer, scrollCloser, touchPoint);
        this.zoneRatio = zoneRatio;
        // The swipe threshold is 12 times dpiMultiplex, so it scales with that factor.
        this.swipeThresholdPx = this.dpiMultiplex * 12;
    }

    @Override
    public void onBeforeTouchEventProcess() {
        // A new touch finishes a running page animation at once, unless the switch was started
        // from a selection corner.
        if (this.scrollCloser.isWorking() && !this.isInSwitchPageWhileSelectingArea) {
            this.scrollCloser.stopAndApply();
        }
    }

    @Override
    public void updateIsSwipingFlagOnTouchDownEvent() {
        this.touchPoint.isSwipingX = false;
    }

    @Override
    public boolean shouldMovePageWithSwipe(int xScrollDist, int yScrollDist) {
        // Only horizontal distance counts. Past the threshold the gesture stops being a tap and
        // becomes a swipe.
        if (Math.abs(xScrollDist) > this.swipeThresholdPx) {
            this.touchPoint.isTap = false;
            this.touchPoint.doIt = true;
            this.touchPoint.isSwipingX = true;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean switchPageOnTap(@NonNull Book book) {
        // canClearSelection() returns the left zone width. At the first position no backward
        // switch happens. For width 1000 and ratio 0.25, x below 250 goes back and x above 750
        // goes forward.
        final boolean isSwipedTowardsPreviousPage = this.touchPoint.last_x < this.canClearSelection()
                && book.getReadPosition() > 0;
        final boolean isSwipedTowardsNextPage = this.touchPoint.last_x > this.getNextZoneBoundary();

        if (isSwipedTowardsPreviousPage) {
            this.scrollToPreviousPage(book);
            return true;
        } else if (isSwipedTowardsNextPage) {
            this.scrollToNextPage(book);
            return true;
        }

        return false;
    }

    @Override
    public void processTouchInSelectionMode(@NonNull AlBookEng alReader, @NonNull Book book,
                                            float touchX, float touchY) {
        final int bookViewerHeight = this.bookViewer.getHeight();
        final float bookViewerWidth = this.bookViewer.getWidth();

        // Corner zones take 8% of width and height. For a 1000 x 2000 view, the left corners are x
        // < 80 with y < 160 or y > 1840.
        final float screenCornerDimensions = bookViewerWidth * 0.08F;
        if (touchX < screenCornerDimensions && touchY < bookViewerHeight * 0.08F
                || touchX < screenCornerDimensions && touchY > bookViewerHeight * 0.92F) {

            // Another switch in the same hold happens only if the finger has not moved right or
            // down from where the last switch started. A value of -1 means no switch has started
            // yet.
            if (this.scrollCloser.isWorking() || book.getReadPosition() == 0
                    || this.touchXStartedSwitchPageWhileSelecting != -1.0F
                    && this.touchYStartedSwitchPageWhileSelecting != -1.0F
                    && (touchX > this.touchXStartedSwitchPageWhileSelecting
                    || touchY > this.touchYStartedSwitchPageWhileSelecting)) {
                return;
            }

            this.isInSwitchPageWhileSelectingArea = true;
            this.scrollToPreviousPage(book);
            this.touchXStartedSwitchPageWhileSelecting = touchX;
            this.touchYStartedSwitchPageWhileSelecting = touchY;
        } else if (touchX > bookViewerWidth * 0.92F
                && touchY > bookViewerHeight * 0.92F) {

            // Mirror of the previous-page check: no switch on the last page, or if the finger
            // moved left or up from the last start point.
            if (this.scrollCloser.isWorking() || book.isOnTheLastPage()
                    || this.touchXStartedSwitchPageWhileSelecting != -1.0F
                    && this.touchYStartedSwitchPageWhileSelecting != -1.0F
                    && (touchX < this.touchXStartedSwitchPageWhileSelecting
                    || touchY < this.touchYStartedSwitchPageWhileSelecting)) {
                return;
            }

            this.isInSwitchPageWhileSelectingArea = true;
            this.scrollToNextPage(book);
            this.touchYStartedSwitchPageWhileSelecting = touchY;
            this.touchXStartedSwitchPageWhileSelecting = touchX;
        } else if (!this.scrollCloser.isWorking()) {
            this.isInSwitchPageWhileSelectingArea = false;
            this.touchXStartedSwitchPageWhileSelecting = -1.0F;
            this.touchYStartedSwitchPageWhileSelecting = -1.0F;
        }
    }

    @Override
    public boolean isInAutoScrollingState() {
        return this.scrollCloser.isWorking();
    }

    @Override
    public void drawTapZones(@NonNull Canvas canvas, @NonNull Paint paint) {
        paint.setColor(167772160 /* translucent black */);
        paint.setStyle(Paint.Style.FILL);
        // Draws the left zone from the left edge and the right zone up to the right edge.
        canvas.drawRect(0.0F, 0.0F, Math.abs(this.canClearSelection()),
                this.bookViewer.getHeight(), paint);
        canvas.drawRect(Math.abs(this.getNextZoneBoundary()), 0.0F,
                this.bookViewer.getWidth(), this.bookViewer.getHeight(), paint);
    }

    /**
     * Returns width limit for tap-to-switch zone.
     *
     * If limit is assigned to zero it means that there's no limit, so we use a ratio value of
     * tap-to-switch zone.
     *
     * Smaller of two values is used for left tap-to-switch zone limit.
     *
     * @return limit for tap-to-switch zone.
     */
    private float canClearSelection() {
        // With a limit set, the smaller of the ratio width and the limit is used. For width 1000,
        // ratio 0.25 and limit 200, the zone is 200.
        final float width = this.bookViewer.getWidth() * this.zoneRatio;
        if (this.zoneLimitPx == 0 || width <= this.zoneLimitPx) {
            return width;
        } else {
            return this.zoneLimitPx;
        }
    }

    /**
     * Returns width limit for tap-to-next-page zone.
     *
     * If limit is assigned to zero it means that there's no limit, so we use a ratio value of
     * tap-to-switch zone.
     *
     * Smaller of two values is used for right tap-to-switch zone limit.
     *
     * @return limit for tap-to-switch zone.
     */
    private float getNextZoneBoundary() {
        final float width = this.bookViewer.getWidth() * this.zoneRatio;
        // Uses the same comparison as canClearSelection, so both zones always have equal width.
        if (this.zoneLimitPx == 0 || width <= this.zoneLimitPx) {
            // No limit or limit is greater than tap-to-switch zone width,
            // so we use the ratio value.
            return this.bookViewer.getWidth() * (1.0F - this.zoneRatio);
        } else {
            // Using width limit.
            return this.bookViewer.getWidth() - this.zoneLimitPx;
        }
    }

    /**
     * Assigns parameters for tap-to-switch-page zones.
     *
     * @param zoneRatio relative part of screen width taken by each tap-to-switch zone.
     * @param zoneLimit absolute size limit of tap-to-switch page zone in pixels:
     *                  0 means no limit.
     */
    public void setTapToSwitchPageZoneParams(float zoneRatio, int zoneLimit) {
        this.zoneRatio = zoneRatio;
        this.zoneLimitPx = zoneLimit;
    }

    protected final void startScroll(@NonNull Book book, @NonNull ScrollCloser scrollCloser, int fromX,
                                     int fromY, int toX, boolean towardsNext) {
        // No scroll starts before the view has a width, while the access checker refuses, or while
        // another animation is running.
        if (this.bookViewer.getWidth() > 0
                && (this.actionAccessChecker == null
                || this.actionAccessChecker.isAllowedToScroll(book, toX))
                && !scrollCloser.isWorking()) {
            // The full view width is passed along with a fixed value of 400.
            scrollCloser.start(towardsNext, fromX, fromY, this.bookViewer.getWidth(), toX, 400);
        }
    }
}

/*
 * Draws the reader page during horizontal scrolling. For each frame, onDraw picks one of three
 * cases: a running scroll-closer animation, a finger swipe tracked in the TouchPoint, or a still
 * page drawn as is. The first two cases go through drawNextPage or drawPreviousPage. These prepare
 * the neighbouring page and call the overridable shifted-draw hooks, or draw the current page and
 * stop the scroll when there is no neighbouring image.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.animation.Interpolator;

import com.obrovex.engbook.forpublic.AlBitmap;
import com.zalratec.books.data.book.Book;
import com.zalratec.books.gui.views.reader.BookViewer;
import com.zalratec.books.gui.views.reader.InterpolatingScrollCloser;
import com.zalratec.books.gui.views.reader.PageDrawer;
import com.zalratec.books.gui.views.reader.ScrollCloser;
import com.zalratec.books.gui.views.reader.TouchPoint;

/**
 * Implements drawing behavior for screen scroll.
 */
public abstract class ScrollPageDrawer extends PageDrawer {

    private static final String TAG = "vs";
    /**
     * Upper bound for alpha values; LowerAlphaPageDrawer clamps its computed alpha to it.
     */
    protected static final int MAX_ALPHA = 255;


    public ScrollPageDrawer(@NonNull Book book, @NonNull BookViewer bookViewer,
                            @Nullable Interpolator closerInterpolator) {
        // A null interpolator selects a plain ScrollCloser; otherwise the interpolator is wrapped
        // in an InterpolatingScrollCloser.
        super(book, bookViewer, closerInterpolator == null
                ? new ScrollCloser(book, bookViewer)
                : new InterpolatingScrollCloser(book, bookViewer, closerInterpolator));
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull Paint paint, @NonNull AlBitmap pageImage,
                       @NonNull TouchPoint touchPoint) {
        // A running closer takes priority over touch state: while it works, the swipe in the touch
        // point is not consulted.
        if (this.scrollCloser.isWorking()) {
            this.scrollCloser.recalculate();

            if (this.scrollCloser.isWorkWithNext()) {
                this.drawNextPage(canvas, paint, pageImage, touchPoint,
                        this.scrollCloser.getCurrentPoint());
            } else {
                this.drawPreviousPage(canvas, paint, pageImage, touchPoint,
                        this.scrollCloser.getCurrentPoint());
            }

            // When switchPageOnAnimationFinish returns false, another redraw is posted with a
            // delay of 1, so the animation keeps advancing frame by frame.
            if (!this.scrollCloser.switchPageOnAnimationFinish()) {
                this.postInvalidateDelayed(1);
            }
        } else if (touchPoint.isSwipingX) {
            final int curSwipePosition = touchPoint.last_x - touchPoint.start_x;

            // A drag of zero or to the right goes to the previous page with the raw distance as
            // the offset, e.g. 200 for a 200 px drag right.
            if (touchPoint.last_x >= touchPoint.start_x) {
                this.drawPreviousPage(canvas, paint, pageImage, touchPoint, curSwipePosition);
            } else {
                // For a leftward drag the offset is shifted by the viewer width: with a width of
                // 1080 and a 300 px drag left, -300 + 1080 gives 780.
                this.drawNextPage(canvas, paint, pageImage, touchPoint,
                        curSwipePosition + this.bookViewer.getWidth());
            }
        } else {
            canvas.drawBitmap(pageImage.bmp, 0.0F, 0.0F, paint);
        }

    }

    private void drawNextPage(@NonNull Canvas canvas, @NonNull Paint paint, @NonNull AlBitmap pageImage,
                              @NonNull TouchPoint touchPoint, int horizontalOffset) {
        this.prepareNextPage();

        // With no next-page image, the current page is drawn unchanged and stopAnyScroll ends
        // scrolling for this touch point.
        if (this.nextPage != null) {
            this.drawWithNextPageShiftedHorizontal(canvas, paint, pageImage, this.nextPage,
                    horizontalOffset);
        } else {
            canvas.drawBitmap(pageImage.bmp, 0.0F, 0.0F, paint);
            this.stopAnyScroll(touchPoint);
        }

    }

    private void drawPreviousPage(@NonNull Canvas canvas, @NonNull Paint paint, @NonNull AlBitmap pageImage,
                                  @NonNull TouchPoint touchPoint, int horizontalOffset) {
        this.preparePrevPage();

        if (this.prevPage != null) {
            this.drawWithPreviousPageShiftedHorizontally(canvas, paint, pageImage, this.prevPage,
                    horizontalOffset);
        } else {
            canvas.drawBitmap(pageImage.bmp, 0.0F, 0.0F, paint);
            this.stopAnyScroll(touchPoint);
        }

    }

    protected void drawWithPreviousPageShiftedHorizontally(@NonNull Canvas canvas, @NonNull Paint paint,
                                                           @NonNull AlBitmap pageImage, @NonNull AlBitmap prevPageImage, int horizontalOffset) {
        // The default hook ignores the offset and the neighbouring image. Alpha is set back to 255
        // afterwards because the caller's Paint would otherwise stay faded at 50 for later draws.
        paint.setAlpha(50);
        canvas.drawBitmap(pageImage.bmp, 0.0F, 0.0F, paint);
        paint.setAlpha(255);
    }

    protected void drawWithNextPageShiftedHorizontal(@NonNull Canvas canvas, @NonNull Paint paint,
                                                     @NonNull AlBitmap pageImage, @NonNull AlBitmap nextPageImage, int horizontalOffset) {
        paint.setAlpha(50);
        canvas.drawBitmap(pageImage.bmp, 0.0F, 0.0F, paint);
        paint.setAlpha(255);
    }
}

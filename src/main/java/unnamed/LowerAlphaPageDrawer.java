/*
 * Draws scroll transitions in which the page beneath the moving one gets an alpha that depends on
 * how far the scroll has gone. Both five-argument draw overrides ask the abstract
 * getLowerPageAlpha(int, int) for an alpha from the offset and the viewer width. They then pass
 * that alpha to the matching six-argument abstract draw method, which a subclass implements. The
 * float overload maps an offset-to-width ratio to an alpha in [0, 255].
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

/**
 * Scroll page drawer that draws the lower page with a transparency depending on
 * the scroll offset.
 */
public abstract class LowerAlphaPageDrawer extends ScrollPageDrawer {
    private static final String TAG = "vu";

    public LowerAlphaPageDrawer(@NonNull Book book, @NonNull BookViewer bookViewer,
                                @Nullable Interpolator closerInterpolator) {
        super(book, bookViewer, closerInterpolator);
    }

    @Override
    protected void drawWithPreviousPageShiftedHorizontally(@NonNull Canvas canvas, @NonNull Paint bookPaint,
                                                           @NonNull AlBitmap pageImage, @NonNull AlBitmap prevPageImage, int horizontalOffset) {
        int alpha = this.getLowerPageAlpha(horizontalOffset, this.bookViewer.getWidth());
        drawWithPreviousPageShiftedHorizontally(canvas, bookPaint, pageImage, prevPageImage,
                horizontalOffset, alpha);
    }


    @Override
    protected void drawWithNextPageShiftedHorizontal(@NonNull Canvas canvas, @NonNull Paint bookPaint,
                                                     @NonNull AlBitmap pageImage, @NonNull AlBitmap nextPageImage, int horizontalOffset) {
        int alpha = this.getLowerPageAlpha(horizontalOffset, this.bookViewer.getWidth());
        // The override keeps the parent's name, drawWithNextPageShiftedHorizontal, while the
        // abstract six-argument target it calls is drawWithNextPageShiftedHorizontally.
        drawWithNextPageShiftedHorizontally(canvas, bookPaint, pageImage, nextPageImage,
                horizontalOffset, alpha);
    }

    protected abstract int getLowerPageAlpha(int horizontalOffset, int bookViewerWidth);

    /**
     * Provides value of transparency of lower page to be drawn below scrolling page according to ratio of
     * scrolling page width to page viewer width.
     *
     * @param xOffsetDivWidth ratio of scroll offset to page viewer width
     * @return value of transparency, range: [0..255]
     */
    protected int getLowerPageAlpha(float xOffsetDivWidth) {
        int alpha;
        // Up to 0.2 the alpha falls linearly from 255 at ratio 0 to 150 at 0.2; a negative ratio
        // such as -0.2 gives 360, which is clamped to 255 below.
        if (xOffsetDivWidth <= 0.2F) {
            alpha = Math.round((0.2F - xOffsetDivWidth) * 105.0F / 0.2F + 150.0F);
        } else if (xOffsetDivWidth >= 0.8F) {
            // From 0.8 on, a second term is subtracted, so the alpha drops fast: 0.8 gives 30, 0.9
            // gives 15 - 15 = 0, and 1.0 gives -30, which is clamped to 0.
            alpha = Math.round((1.0F - xOffsetDivWidth) * 150.0F + 0.0F
                    - (xOffsetDivWidth - 0.8F) * 150.0F);
        } else {
            // Between the two bands the alpha is 150 times the remaining ratio: 0.5 gives 75, and
            // a ratio just above 0.2 gives about 120.
            alpha = Math.round((1.0F - xOffsetDivWidth) * 150.0F + 0.0F);
        }
        // Clamping keeps the result in [0, MAX_ALPHA] for any ratio, including ratios outside [0,
        // 1].
        if (alpha > MAX_ALPHA) {
            alpha = MAX_ALPHA;
        }
        if (alpha < 0) {
            alpha = 0;
        }
        return alpha;
    }

    protected abstract void drawWithPreviousPageShiftedHorizontally(@NonNull Canvas canvas, @NonNull Paint bookPaint,
                                                                    @NonNull AlBitmap pageImage, @NonNull AlBitmap prevPageImage,
                                                                    int horizontalOffset, int lowerPageAlpha);

    protected abstract void drawWithNextPageShiftedHorizontally(@NonNull Canvas canvas, @NonNull Paint bookPaint,
                                                                @NonNull AlBitmap pageImage, @NonNull AlBitmap nextPageImage,
                                                                int horizontalOffset, int lowerPageAlpha);

}

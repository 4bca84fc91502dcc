/*
 * Draws a page turn in which the lower page is shrunk by a crop that grows with panelOffset and
 * faded by alpha, while the upper page is drawn opaque at panelOffset minus the panel width,
 * sliding over it. The two draw methods differ only in which bitmap is lower: the next page when
 * going forward, the current page when going back. getLowerPageAlpha turns the scrolled pixels
 * into the fraction passed to the inherited alpha helper.
 */
package com.zalratec.books.gui.views.reader.horizontal;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.animation.Interpolator;

import com.obrovex.engbook.forpublic.AlBitmap;
import com.zalratec.books.data.book.Book;
import com.zalratec.books.gui.views.reader.BookViewer;

import unnamed.LowerAlphaPageDrawer;

public class DecreasingPilePageDrawer extends LowerAlphaPageDrawer {

    private static final String LOG_TAG = DecreasingPilePageDrawer.class.getSimpleName();

    public DecreasingPilePageDrawer(@NonNull Book book, @NonNull BookViewer bookViewer,
                                    @Nullable Interpolator interpolator) {
        super(book, bookViewer, interpolator);
    }

    @Override
    public void drawWithNextPageShiftedHorizontally(@NonNull Canvas canvas,
                                                    @NonNull Paint paint, @NonNull AlBitmap currentPage,
                                                    @NonNull AlBitmap nextPage, int panelOffset, int alpha) {
        int panelWidth = bookViewer.getWidth();

        // A zero width would divide by zero in scrollPercentage. In that case the lower page is
        // drawn unscaled at the origin, with whatever alpha the paint already has.
        if (panelWidth > 0) {
            // At full offset the page loses 10 percent of each dimension, 5 percent on each side.
            final float CROP_FACTOR = 0.1f;
            final float scrollPercentage = (float) panelOffset / panelWidth;
            final Rect srcRect = new Rect(0, 0,
                    nextPage.bmp.getWidth() - 1, nextPage.bmp.getHeight() - 1);

            final float horizontalCrop = nextPage.bmp.getWidth() * CROP_FACTOR / 2;
            final float verticalCrop = nextPage.bmp.getHeight() * CROP_FACTOR / 2;

            // For example, a 1000x1600 bitmap with panelOffset 500 of width 1000 gives a fraction
            // of 0.5, crops of 50 and 80, scaled to 25 and 40. The destination is then (25, 40,
            // 975, 1560).
            final int currentHorizontalCrop = Math.round(horizontalCrop * scrollPercentage);
            final int currentVerticalCrop = Math.round(verticalCrop * scrollPercentage);

            final Rect dstRect = new Rect(currentHorizontalCrop, currentVerticalCrop,
                    Math.round(nextPage.bmp.getWidth() - currentHorizontalCrop),
                    Math.round(nextPage.bmp.getHeight() - currentVerticalCrop));

            paint.setAlpha(alpha);
            canvas.drawBitmap(nextPage.bmp, srcRect, dstRect, paint);
        } else {
            canvas.drawBitmap(nextPage.bmp, 0, 0, paint);
        }

        // Makes the upper page opaque, and the second reset leaves the shared paint opaque for
        // later drawing.
        paint.setAlpha(255);
        canvas.drawBitmap(currentPage.bmp, panelOffset - panelWidth, 0, paint);
        paint.setAlpha(255);
    }

    @Override
    public void drawWithPreviousPageShiftedHorizontally(@NonNull Canvas canvas,
                                                        @NonNull Paint paint, @NonNull AlBitmap currentPage,
                                                        @NonNull AlBitmap previousPage, int panelOffset, int alpha) {
        int panelWidth = bookViewer.getWidth();

        if (panelWidth > 0) {
            final float CROP_FACTOR = 0.1f;
            final float scrollPercentage = (float) panelOffset / panelWidth;

            // Same geometry as the next-page case, but the current page is the shrinking lower
            // page and the previous page slides in over it.
            final Rect srcRect = new Rect(0, 0,
                    currentPage.bmp.getWidth() - 1, currentPage.bmp.getHeight() - 1);

            final float horizontalCrop = currentPage.bmp.getWidth() * CROP_FACTOR / 2;
            final float verticalCrop = currentPage.bmp.getHeight() * CROP_FACTOR / 2;

            final int currentHorizontalCrop = Math.round(horizontalCrop * scrollPercentage);
            final int currentVerticalCrop = Math.round(verticalCrop * scrollPercentage);

            final Rect dstRect = new Rect(currentHorizontalCrop, currentVerticalCrop,
                    Math.round(currentPage.bmp.getWidth() - currentHorizontalCrop),
                    Math.round(currentPage.bmp.getHeight() - currentVerticalCrop));

            paint.setAlpha(alpha);
            canvas.drawBitmap(currentPage.bmp, srcRect, dstRect, paint);
        } else {
            canvas.drawBitmap(currentPage.bmp, 0, 0, paint);
        }

        paint.setAlpha(255);
        canvas.drawBitmap(previousPage.bmp, panelOffset - panelWidth, 0, paint);
        paint.setAlpha(255);
    }

    /**
     * The fraction grows with the scrolled distance: 250 of 1000 gives 1 - 750/1000 = 0.25. This
     * is the reverse of IncreasingPilePageDrawer, which gives 0.75.
     */
    @Override
    public int getLowerPageAlpha(int scrolledPixelCount, int panelWidth) {
        return getLowerPageAlpha(1 - (float) (panelWidth - scrolledPixelCount) / panelWidth);
    }
}

/*
 * Draws a page turn in which the lower page stays fixed at the origin, faded by alpha, while the
 * other page is drawn opaque at panelOffset on top of it. Going forward, the current page is lower
 * and the next page slides in. Going back, the previous page is lower and the current page slides
 * at panelOffset.
 */
package com.zalratec.books.gui.views.reader.horizontal;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.animation.Interpolator;

import com.obrovex.engbook.forpublic.AlBitmap;
import com.zalratec.books.data.book.Book;
import com.zalratec.books.gui.views.reader.BookViewer;

import unnamed.LowerAlphaPageDrawer;

public class IncreasingPilePageDrawer extends LowerAlphaPageDrawer {

    private static final String LOG_TAG = IncreasingPilePageDrawer.class.getSimpleName();

    public IncreasingPilePageDrawer(@NonNull Book book, @NonNull BookViewer bookViewer,
                                    @Nullable Interpolator interpolator) {
        super(book, bookViewer, interpolator);
    }

    @Override
    public void drawWithNextPageShiftedHorizontally(@NonNull Canvas canvas,
                                                    @NonNull Paint paint, @NonNull AlBitmap currentPage,
                                                    @NonNull AlBitmap nextPage, int panelOffset, int alpha) {
        paint.setAlpha(alpha);
        canvas.drawBitmap(currentPage.bmp, 0, 0, paint);
        // Opaque for the sliding page, drawn second so it covers the faded one.
        paint.setAlpha(255);
        canvas.drawBitmap(nextPage.bmp, panelOffset, 0, paint);
    }

    @Override
    public void drawWithPreviousPageShiftedHorizontally(@NonNull Canvas canvas,
                                                        @NonNull Paint paint, @NonNull AlBitmap currentPage,
                                                        @NonNull AlBitmap previousPage, int panelOffset, int alpha) {
        paint.setAlpha(alpha);
        canvas.drawBitmap(previousPage.bmp, 0, 0, paint);
        paint.setAlpha(255);
        canvas.drawBitmap(currentPage.bmp, panelOffset, 0, paint);
    }

    @Override
    public int getLowerPageAlpha(int scrolledPixelCount, int panelWidth) {
        // The fraction shrinks as the scroll grows: 250 of 1000 gives 750/1000 = 0.75.
        return getLowerPageAlpha((float) (panelWidth - scrolledPixelCount) / panelWidth);
    }
}

/*
 * Draws a slide transition with both pages opaque. The earlier page sits at panelOffset minus the
 * width and the later one at panelOffset, so as panelOffset goes from the width to 0 the view
 * moves from the earlier page fully shown to the later page fully shown.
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

import unnamed.ScrollPageDrawer;

/**
 * Both pages move together edge to edge, with the earlier page to the left of panelOffset.
 */
public class SliderPageDrawer extends ScrollPageDrawer {

    private static final String LOG_TAG = SliderPageDrawer.class.getSimpleName();

    public SliderPageDrawer(@NonNull Book book, @NonNull BookViewer bookViewer,
                            @Nullable Interpolator interpolator) {
        super(book, bookViewer, interpolator);
    }

    @Override
    public void drawWithNextPageShiftedHorizontal(@NonNull Canvas canvas,
                                                  @NonNull Paint paint, @NonNull AlBitmap currentPage,
                                                  @NonNull AlBitmap nextPage, int panelOffset) {
        // Forces full opacity so the pages are opaque whatever alpha the shared paint carries.
        paint.setAlpha(255);
        // For example, width 1000 and panelOffset 400: the current page is drawn at -600 with its
        // right 400 px visible, and the next page fills from 400.
        canvas.drawBitmap(currentPage.bmp, panelOffset - bookViewer.getWidth(), 0, paint);
        canvas.drawBitmap(nextPage.bmp, panelOffset, 0, paint);
    }

    @Override
    public void drawWithPreviousPageShiftedHorizontally(@NonNull Canvas canvas,
                                                        @NonNull Paint paint, @NonNull AlBitmap currentPage,
                                                        @NonNull AlBitmap previousPage, int panelOffset) {
        paint.setAlpha(255);
        // Same layout as the next-page case, with the previous page on the left.
        canvas.drawBitmap(previousPage.bmp, panelOffset - bookViewer.getWidth(), 0, paint);
        canvas.drawBitmap(currentPage.bmp, panelOffset, 0, paint);
    }
}

/*
 * Base for page renderers: holds the viewer, the book and the scroll closer, and draws the current
 * page bitmap at the origin. Between clearCachedPages calls it caches at most one neighbour page,
 * since fetching the next page drops the previous one and the reverse. Subclasses build their
 * page-turn drawing on these members.
 */
package com.zalratec.books.gui.views.reader;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obrovex.engbook.forpublic.AlBitmap;
import com.zalratec.books.data.book.Book;

/**
 * Page drawing class
 */
public abstract class PageDrawer implements IPageDrawer {

    @NonNull
    protected final BookViewer bookViewer;

    @NonNull
    protected final Book book;

    @NonNull
    protected final ScrollCloser scrollCloser;

    @Nullable
    protected AlBitmap prevPage;

    @Nullable
    protected AlBitmap nextPage;

    public PageDrawer(@NonNull Book book,
                      @NonNull BookViewer viewer,
                      @NonNull ScrollCloser scrollCloser) {
        this.bookViewer = viewer;
        this.book = book;
        this.scrollCloser = scrollCloser;
    }

    @Override
    public void onDraw(@NonNull Canvas canvas,
                       @NonNull Paint drawer,
                       @NonNull AlBitmap page,
                       @NonNull TouchPoint touchPoint) {
        canvas.drawBitmap(page.bmp, 0, 0, drawer);
    }

    protected void stopAnyScroll(@NonNull TouchPoint touchPoint) {
        // Setting doIt makes the touch handler treat the current gesture as aborted. A redraw is
        // then scheduled 1 ms later.
        touchPoint.doIt = true;
        postInvalidateDelayed(1);
    }

    protected void postInvalidateDelayed(int delayMilliseconds) {
        this.bookViewer.postInvalidateDelayed(delayMilliseconds);
    }

    @Override
    public void clearCachedPages() {
        prevPage = null;
        nextPage = null;
    }

    @Override
    @NonNull
    public ScrollCloser getScrollCloser() {
        return scrollCloser;
    }

    protected void prepareNextPage() {
        // Fetched once and reused until clearCachedPages or preparePrevPage drops it. Fetching it
        // discards any cached previous page.
        if (nextPage == null) {
            this.nextPage = book.getNextPage();
            prevPage = null;
        }
    }

    protected void preparePrevPage() {
        if (prevPage == null) {
            prevPage = book.getPreviousPage();
            nextPage = null;
        }
    }


    @Override
    public void free() {
        // Delegates to the scroll closer. Cached neighbour pages are left as they are.
        scrollCloser.free();
    }
}

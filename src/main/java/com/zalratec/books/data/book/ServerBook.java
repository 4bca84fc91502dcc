/*
 * Book variant that reports reading activity to an injected stats collector, then delegates
 * navigation to the base Book. Opening the book reports it. Page turns report a position just past
 * the current page end, or just before the current start. Jumps to the last page, and explicit
 * page-number jumps, report through onNavigatingInBook.
 */
package com.zalratec.books.data.book;

import android.support.annotation.NonNull;

import com.obrovex.engbook.bookobj.AlBookEng;
import com.zalratec.books.App;
import com.zalratec.books.data.ReadStatsServerCollector;

import javax.inject.Inject;

public class ServerBook extends Book {
    private static final String logTag = ServerBook.class.getSimpleName();

    @Inject
    ReadStatsServerCollector readStatsCollector;

    ServerBook(@NonNull BookInfo bookInfo, @NonNull AlBookEng engineBook) {
        super(bookInfo, engineBook);
        // Injection has to happen in the constructor because every override dereferences
        // readStatsCollector.
        App.getAppComponent().inject(this);
    }

    @Override
    final synchronized void setOpened(boolean isOpened) {
        super.setOpened(isOpened);
        if (isOpened) {
            readStatsCollector.onBookOpened(getBookInfo());
        }
    }

    @Override
    public synchronized boolean navigateToNextPage() {
        BookInfo bi = getBookInfo();
        int pageEndPosition = getPageEndPosition();
        if (pageEndPosition > 0) {
            // Reported before super moves the page, so the position comes from the page being
            // left; an end position of 0 reports nothing.
            readStatsCollector.onPageSwitched(bi, pageEndPosition + 1);
        }

        return super.navigateToNextPage();
    }

    @Override
    public synchronized boolean navigateToPreviousPage() {
        BookInfo bi = getBookInfo();
        int pageStartPosition = getReadPosition();
        // A non-positive start position reports nothing.
        if (pageStartPosition > 0) {
            readStatsCollector.onPageSwitched(bi, pageStartPosition - 1);
        }

        return super.navigateToPreviousPage();
    }

    @Override
    public synchronized boolean navigateToLastPage(boolean showImages) {
        // One less than the maximum read position; a maximum of 0 gives -1, so nothing is
        // reported.
        long maxReadPosition = getBookInfo().getMaxReadPosition() - 1;
        if (maxReadPosition >= 0) {
            readStatsCollector.onNavigatingInBook(getBookInfo(), maxReadPosition);
        }

        return super.navigateToLastPage(showImages);
    }

    @Override
    public synchronized boolean navigateToPosition(int position, boolean showImages,
                                                   boolean considerProvidedPageNumber) {
        // Only calls that consider the provided page number are reported; other position jumps
        // navigate silently.
        if (considerProvidedPageNumber) {
            readStatsCollector.onNavigatingInBook(getBookInfo(), position);
        }
        return super.navigateToPosition(position, showImages, considerProvidedPageNumber);
    }
}

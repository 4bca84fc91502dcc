/*
 * Wraps an optional IReadPositionAccessController to answer whether the positions just past the
 * current page or just before it may be reached, for page turns and link navigation. With no
 * controller every check passes.
 */
package com.zalratec.books.gui.views.reader;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalratec.books.data.book.Book;

public class PageScrollAccessChecker implements IReadPositionAccessController {

    public static final String TAG = "PageScrollAccessChecker";

    @Nullable
    private final IReadPositionAccessController accessController;

    PageScrollAccessChecker(@Nullable IReadPositionAccessController accessController) {
        this.accessController = accessController;
    }

    /**
     * The next page starts one past the current page's end. For example, an end position of 1499
     * asks about 1500.
     */
    public boolean hasAccessToNextPage(@NonNull Book currentBook) {
        return accessController == null
                || accessController.isBookPositionAccessible(currentBook,
                currentBook.getPageEndPosition() + 1);
    }

    /**
     * A read position of 1500 asks about 1499.
     */
    public boolean hasAccessToPreviousPage(@NonNull Book currentBook) {
        return accessController == null
                || accessController.isBookPositionAccessible(currentBook,
                currentBook.getReadPosition() - 1);
    }

    public boolean isAllowedToScroll(@NonNull Book currentBook, int scrollDirection) {
        // Direction -3 is always allowed. With a controller present, any direction other than -1,
        // -2 or -3 is refused.
        if (accessController == null || scrollDirection == -3) {
            return true;
        }
        int position;
        switch (scrollDirection) {
            case -2: // next page
                position = currentBook.getPageEndPosition() + 1;
                break;
            case -1: // previous page
                position = currentBook.getReadPosition() - 1;
                break;
            default:
                return false;
        }
        return accessController.isBookPositionAccessible(currentBook, position);
    }

    @Override
    public boolean isBookPositionAccessible(@NonNull Book currentBook, int position) {
        return accessController == null
                || accessController.isBookPositionAccessible(currentBook, position);
    }

}

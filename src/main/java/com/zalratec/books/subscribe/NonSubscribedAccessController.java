/*
 * Allows reading only at positions from 0 up to 0.095 times the book size, truncated to int; for a
 * size of 100 the limit is 9, so positions 0 through 9 pass and negative positions never do.
 */
package com.zalratec.books.subscribe;

import android.support.annotation.NonNull;

import com.zalratec.books.data.book.Book;
import com.zalratec.books.gui.views.reader.IReadPositionAccessController;

public class NonSubscribedAccessController implements IReadPositionAccessController {

    @Override
    public boolean isBookPositionAccessible(@NonNull Book book, int bookPos) {

        int limitByFreeRatio = (int) (book.getSize() * 0.095f);

        return bookPos <= limitByFreeRatio && bookPos >= 0;

    }
}

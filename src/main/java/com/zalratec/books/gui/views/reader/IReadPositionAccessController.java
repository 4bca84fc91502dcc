package com.zalratec.books.gui.views.reader;

import android.support.annotation.NonNull;

import com.zalratec.books.data.book.Book;

/**
 * Decides whether a read position of a book may be shown to the user.
 */
public interface IReadPositionAccessController {
    boolean isBookPositionAccessible(@NonNull Book book, int position);
}

package com.zalratec.books.interactors.actions;

import android.support.annotation.NonNull;

import com.zalratec.books.data.book.BookInfo;

/**
 * Carries out the actions chosen on a book of a list.
 */
public interface IBookActionsDelegate {
    void openBook(@NonNull BookInfo bookInfo);
}

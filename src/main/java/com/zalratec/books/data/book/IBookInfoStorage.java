/*
 * Storage contract for per-book bookmarks and quotes. Loading returns lists directly, while add,
 * update and remove report through an optional completion listener typed to the affected Bookmark,
 * Quote or id. New entries are tied to a book by bookId. Updates and removals address an entry by
 * its own id rather than the book's.
 */
package com.zalratec.books.data.book;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalratec.books.data.ICompletionResultListener;
import com.zalratec.books.data.db.Bookmark;
import com.zalratec.books.data.db.Quote;

import java.util.List;

public interface IBookInfoStorage {
    List<Bookmark> loadBookmarks(long bookId);

    List<Quote> loadQuotes(long bookId);

    void addBookmark(long bookId, int readPosition, @NonNull String title,
                     int pageNumber, @Nullable ICompletionResultListener<Bookmark> listener);

    void removeBookmark(long bookmarkId, @Nullable ICompletionResultListener<Long> listener);

    void addQuote(long bookId, int startPosition, int endPosition, @NonNull String text,
                  @NonNull String comment, @Nullable ICompletionResultListener<Quote> listener);

    void updateQuote(long quoteId, int startPosition, int endPosition, @NonNull String text,
                     @NonNull String comment, @Nullable ICompletionResultListener<Quote> listener);

    void removeQuote(long quoteId, @Nullable ICompletionResultListener<Long> listener);
}

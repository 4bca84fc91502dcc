/*
 * Implements the book-info storage interface by forwarding each call to a shared LocalStorage,
 * always with the application context taken from the stored context. Bookmark and quote loads are
 * synchronous and cast the generic list that queryRecords returns for the given RecordKind. Adds,
 * removes and updates go to LocalStorage's async methods, which report through the optional
 * listener.
 */
package com.zalratec.books.data.db;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalratec.books.data.ICompletionResultListener;
import com.zalratec.books.data.book.IBookInfoStorage;

import java.util.List;

/**
 * BookInfo storage implementation using SQLite
 */
public class BookInfoSqliteStorage implements IBookInfoStorage {
    /**
     * Used only to obtain the application context on each call.
     */
    private final Context context;
    private final LocalStorage localStorage;

    public BookInfoSqliteStorage(@NonNull Context context, @NonNull LocalStorage localStorage) {
        this.context = context;
        this.localStorage = localStorage;
    }

    @Override
    @Nullable
    public List<Bookmark> loadBookmarks(long bookId) {
        // Unchecked cast: the RecordKind argument decides which record type queryRecords returns,
        // so BOOKMARK must stay paired with the Bookmark cast.
        return (List<Bookmark>) localStorage.queryRecords(context.getApplicationContext(), LocalStorageCommon.RecordKind.BOOKMARK, bookId);
    }

    @Override
    public List<Quote> loadQuotes(long bookId) {
        // Same pattern as loadBookmarks, with QUOTE selecting the quote records.
        return (List<Quote>) localStorage.queryRecords(context.getApplicationContext(), LocalStorageCommon.RecordKind.QUOTE, bookId);
    }

    @Override
    public void addBookmark(long bookId, int position, @NonNull String chapterName, int screenPageNumber, @Nullable ICompletionResultListener<Bookmark> listeners) {
        localStorage.addBookmarkAsync(context.getApplicationContext(), bookId, position, chapterName, screenPageNumber, listeners);
    }

    @Override
    public void removeBookmark(long bookmarkId, @Nullable ICompletionResultListener<Long> listeners) {
        // Bookmarks and quotes share one removal method; only the RecordKind argument says which
        // kind of record the id belongs to.
        localStorage.removeRecordAsync(context.getApplicationContext(), LocalStorageCommon.RecordKind.BOOKMARK, bookmarkId, listeners);
    }

    @Override
    public void addQuote(long bookId, int startPosition, int endPosition, @NonNull String chapter, @NonNull String text, @Nullable ICompletionResultListener<Quote> listeners) {
        localStorage.addQuoteAsync(context.getApplicationContext(), bookId, startPosition, endPosition, chapter, text, listeners);
    }

    @Override
    public void removeQuote(long quoteId, @Nullable ICompletionResultListener<Long> listeners) {
        localStorage.removeRecordAsync(context.getApplicationContext(), LocalStorageCommon.RecordKind.QUOTE, quoteId, listeners);
    }

    @Override
    public void updateQuote(long quoteId, int startPosition, int endPosition, @NonNull String chapter, @NonNull String text, @Nullable ICompletionResultListener<Quote> listeners) {
        localStorage.updateQuoteAsync(context.getApplicationContext(), quoteId, startPosition, endPosition, chapter, text, listeners);
    }
}

package com.zalratec.books.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalratec.books.App;
import com.zalratec.books.api.model.BookItem;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.data.book.DataTransformer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Searches books on the server by text. Will perform the server request and return back
 * the results, requesting the next page starting from the count of books already found
 * for the same search text
 *
 */

public class ServerSearchBookInteractor {
    private static final String TAG = "ServerSearchBookInteractor";
    /**
     * Set before the request is sent and cleared after the listener is notified.
     */
    private final AtomicBoolean searchInProgress = new AtomicBoolean(false);
    private String lastSearchQuery = null;
    private int lastFoundCount = 0;
    @NonNull private final List<BookInfo> foundBooks = new ArrayList<>();
    @NonNull private final IApiHelper apiHelper;
    @NonNull private final DataTransformer dataTransformer;
    @NonNull private final CachedServerBooks cachedBooks;

    public ServerSearchBookInteractor(@NonNull IApiHelper apiHelper,
                                      @NonNull DataTransformer dataTransformer,
                                      @NonNull CachedServerBooks cachedBooks) {
        this.apiHelper = apiHelper;
        this.dataTransformer = dataTransformer;
        this.cachedBooks = cachedBooks;
    }

    /**
     * Request the server and search for books
     *
     * @param searchText search string
     * @param itemsCount number of items to load for each request
     * @param resultListener listener
     * @return true if it requested the server, false if search is in progress
     */
    public synchronized boolean searchBooks(@NonNull final String searchText,
                                            final int itemsCount,
                                            @NonNull final IServerDataResultListener<List<BookInfo>> resultListener) {
        // A new text, including the first call when lastSearchQuery is null, drops earlier results
        // and restarts paging. The same text continues from the found count.
        if (!searchText.equals(lastSearchQuery)) {
            foundBooks.clear();
            lastFoundCount = 0;
        }

        // Recorded even when a search is already running and this call returns false.
        lastSearchQuery = searchText;

        if (!searchInProgress.get()) {
            searchInProgress.set(true);
            final IApiHelperCommon.IApiRequestCompleteListener<List<BookItem>> requestCompleteListener =
                    (books, errMess, errCode) ->
                            handleSearchResults(resultListener,
                                    searchText.equals(lastSearchQuery) ? books : null, errMess, errCode);

            // Offsets are 1-based: the first page starts at 1, and with 20 books found the next
            // starts at 21.
            final int offset = foundBooks.size() + /* next page starts after the found books */1;
            new StringBuilder("searchBooks: searchText= ").append(searchText).append("; itemsCount = ").append(itemsCount);
            apiHelper.getBooks(offset, itemsCount, searchText, requestCompleteListener);

            return true;
        }

        return false;
    }

    @SuppressWarnings("unchecked")
    private void handleSearchResults(IServerDataResultListener<List<BookInfo>> resultListener,
                                     List bookItems,
                                     String errorMessage,
                                     int errorCode) {
        new StringBuilder("searchBooks:onComplete bookItems.size = ")
                .append(bookItems != null ? (Object) bookItems.size() : "-1");
        // When the server returns no list, the listener gets an empty list, not null, along with
        // any error.
        List<BookInfo> newItems = new ArrayList<>();
        if (bookItems != null) {
            // Holds the size of the latest page only, not a total, and is left unchanged when no
            // list arrives.
            lastFoundCount = bookItems.size();
            cachedBooks.putBookItemList(bookItems);
            newItems = dataTransformer.booksFromBookItems(
                    bookItems, App.isDebug() ? foundBooks.size() : null);
            foundBooks.addAll(newItems);
        }

        resultListener.onComplete(newItems, errorMessage != null
                ? new ErrorInfo(errorMessage, errorCode) : null);
        // Cleared after the listener returns, so searchBooks called from inside the listener
        // returns false.
        searchInProgress.set(false);
    }

    @Nullable
    public String getLastSearchQuery() {
        return lastSearchQuery;
    }

    public int getLastRequestFoundBooksCount() {
        return lastFoundCount;
    }

    /**
     * lastFoundCount and the in-progress flag are kept. The next search restarts from offset 1
     * because foundBooks is empty.
     */
    public void clearCache() {
        foundBooks.clear();
        lastSearchQuery = null;
    }
}

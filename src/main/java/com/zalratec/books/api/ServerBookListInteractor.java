/*
 * Loads paged book lists from the server through IApiHelper and keeps every page in
 * loadedBestsellers. The list is bestsellers, or search results when search text is given.
 * requestBestsellers starts a request only while the bestsellersLoading flag is clear. The
 * completion callback runs handleBooksLoaded, which caches the raw and converted books in
 * CachedServerBooks, appends the page and notifies the caller before clearing the flag. clearCache
 * empties the list and both cache collections, which lets an offset-0 request load again.
 */
package com.zalratec.books.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zalratec.books.App;
import com.zalratec.books.api.model.BookItem;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.data.book.DataTransformer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Common lists pagination util, usable by anyone to get bestsellers paginated list or search result
 * paginated list. It allows you to load paginated results (using load more concept),
 * performing actual network requests and keeping the loaded results
 *
 */

public class ServerBookListInteractor {
    @NonNull
    private final List<BookInfo> loadedBestsellers = new ArrayList<>();
    private final AtomicBoolean bestsellersLoading = new AtomicBoolean(false);

    @NonNull private final IApiHelper apiHelper;
    @NonNull private final DataTransformer dataTransformer;
    @NonNull private final CachedServerBooks cachedBooks;

    public ServerBookListInteractor(@NonNull IApiHelper apiHelper,
                                    @NonNull DataTransformer dataTransformer,
                                    @NonNull CachedServerBooks cachedBooks) {
        this.apiHelper = apiHelper;
        this.dataTransformer = dataTransformer;
        this.cachedBooks = cachedBooks;
    }

    public void requestBestsellers(int offset,
                                   int limit,
                                   @Nullable String searchText,
                                   @NonNull IServerDataResultListener<List<BookInfo>> resultListener) {
        // A request starts only when none is pending and either a later page is asked for or
        // nothing is loaded yet. For example, once the first page is loaded, requestBestsellers(0,
        // 20, ...) does nothing until clearCache. A skipped call never invokes resultListener.
        if (!bestsellersLoading.get() && (offset > 0 || loadedBestsellers.size() == 0)) {
            bestsellersLoading.set(true);
            final IApiHelperCommon.IApiRequestCompleteListener<List<BookItem>> requestCompleteListener =
                    (books, errMess, errCode) -> handleBooksLoaded(resultListener, books, errMess, errCode);
            // Null or empty searchText selects bestsellers; any other text runs a search. Both use
            // the same offset, limit and listener, so search pages land in the same list.
            if (TextUtils.isEmpty(searchText)) {
                apiHelper.getBestsellers(offset, limit, requestCompleteListener);
            } else {
                apiHelper.getBooks(offset, limit, searchText, requestCompleteListener);
            }
        }
    }

    /**
     * Runs on success and failure alike, so books may be null and errMess non-null. In debug
     * builds the transformer gets the current list size, otherwise null. The listener gets an
     * ErrorInfo only when errMess is non-null.
     */
    @SuppressWarnings("unchecked")
    private void handleBooksLoaded(IServerDataResultListener resultListener,
                                   @Nullable List books,
                                   @Nullable String errMess,
                                   int errCode) {
        cachedBooks.putBookItemList(books);
        List<BookInfo> newItems = dataTransformer.booksFromBookItems(
                books, App.isDebug() ? loadedBestsellers.size() : null);
        loadedBestsellers.addAll(newItems);
        cachedBooks.putBookInfoList(newItems);
        resultListener.onComplete(newItems,
                errMess != null ? new ErrorInfo(errMess, errCode) : null);
        // The flag is cleared after onComplete, so a new request made from inside onComplete is
        // ignored.
        bestsellersLoading.set(false);
    }

    /**
     * Returns the live internal list, so later pages and clearCache change what the caller holds.
     */
    @NonNull
    public List<BookInfo> getLoadedBestsellers() {
        return loadedBestsellers;
    }

    /**
     * Leaves bestsellersLoading untouched, so a request still pending will append its page after
     * the clear.
     */
    public void clearCache() {
        loadedBestsellers.clear();
        cachedBooks.bookItems.clear();
        cachedBooks.bookInfos.clear();
    }

    public boolean isLoadingBestsellers() {
        return bestsellersLoading.get();
    }
}

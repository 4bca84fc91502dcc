package com.zalratec.books.api;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.zalratec.books.api.model.ApiResult;
import com.zalratec.books.api.model.ShelfItem;
import com.zalratec.books.data.book.Shelf;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Performs the paginated shelf 'streaming' from the server and allows you to get next pages
 * by making requests for next shelves portions with specified page length.
 * <p>
 * You can get already loaded and cached shelves if you want.
 * <p>
 * Once shelf is loaded from the server, all the books from that shelf are matched with
 * local copies of the books and put into the books cache
 *
 */

public class ShelvesFetcher {
    /**
     * Its size gives the next page offset.
     */
    private final List<Shelf> shelves = new ArrayList<>();
    private final AtomicBoolean requestInProgress = new AtomicBoolean(false);
    @NonNull private final IApiHelper apiHelper;
    @NonNull private final BookItemMatcher bookItemMatcher;
    @NonNull private final CachedServerBooks cachedBooks;
    @NonNull private final String rackId;
    /**
     * Starts true and turns false on a short or empty page or on "rack not found". clearCache does
     * not reset it.
     */
    private boolean hasMore = true;

    public ShelvesFetcher(@NonNull IApiHelper apiHelper,
                          @NonNull BookItemMatcher bookItemMatcher,
                          @NonNull CachedServerBooks cachedBooks,
                          @NonNull String rackId) {
        this.apiHelper = apiHelper;
        this.bookItemMatcher = bookItemMatcher;
        this.cachedBooks = cachedBooks;
        this.rackId = rackId;
    }

    /**
     * Fetch more shelves from the server and notify the specified listener
     *
     */
    public synchronized void fetchMoreShelves(final int pageSize,
                                              @NonNull final IApiHelperCommon.IApiRequestCompleteListener<Integer> requestCompleteListener) {
        // Only one request at a time; the flag is cleared on the main thread in both the success
        // and the error path.
        if (!requestInProgress.get()) {
            // 1-based: after 10 shelves the next page starts at 11.
            final int offset = shelves.size() +1; // next page starts after the fetched shelves
            requestInProgress.set(true);
            // The fetch and the conversion, including the cache writes, run on an io thread; the
            // listener is called on the main thread.
            Observable.fromCallable(() -> fetchShelvesPage(offset, pageSize))
                    .subscribeOn(Schedulers.io())
                    .map(this::convertShelves)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(shelvesResult -> {
                        onShelvesFetched(requestCompleteListener, pageSize, shelvesResult);
                    }, t -> {
                        // Cleared before notifying, so the listener can ask for the next page.
                        requestInProgress.set(false);
                        notifyFailure(requestCompleteListener, t);
                    });
        }
    }

    private ApiResult<List<ShelfItem>> fetchShelvesPage(int offset, int shelvesToLoad) throws Exception {
        return apiHelper.getBookShelves(rackId, offset, shelvesToLoad, "");
    }

    private static void notifyFailure(IApiHelperCommon.IApiRequestCompleteListener requestCompleteListener, Throwable t) throws Exception {
        // A failure is reported with a null count and code 0; the message is the throwable's and
        // may be null.
        requestCompleteListener.onComplete(null, t.getMessage(), 0);
    }

    public boolean isProcessingRequest() {
        return requestInProgress.get();
    }

    /**
     * Returns true if there're more shelves to be fetched from the server
     *
     */
    public boolean canLoadMore() {
        return hasMore;
    }

    /**
     * Get all the shelves that were fetched till now using {@link ShelvesFetcher#fetchMoreShelves(int, IApiHelperCommon.IApiRequestCompleteListener)}
     * <p>
     * You also should call {@link ShelvesFetcher#canLoadMore()} to determine if any new data will
     * be returned if you request another page
     *
     * @return list of shelves that were fetched so far
     */
    @NonNull
    public List<Shelf> getAllFetchedShelves() {
        // Returns the live list; later pages and clearCache change it.
        return shelves;
    }

    /**
     * hasMore and a request in flight are untouched; a pending response still appends to the
     * emptied list.
     */
    public void clearCache() {
        shelves.clear();
    }

    @WorkerThread
    @NonNull
    ApiResult<List<Shelf>> convertShelves(@NonNull ApiResult<List<ShelfItem>> apiResult) {
        ApiResult<List<Shelf>> result = new ApiResult<>(apiResult.errorMessage, apiResult.errorCode);
        List<ShelfItem> shelfItems = apiResult.data;

        if (shelfItems != null) {
            // The error fields are kept as they are; data stays null when the server sent none.
            result.data = new ArrayList<>(shelfItems.size());

            for (ShelfItem shelfItem : shelfItems) {
                if (shelfItem == null) {
                    continue;
                }
                Shelf shelf = new Shelf(shelfItem);
                if (shelfItem.books != null) {
                    // The raw items and the matched books are both put into the cache.
                    shelf.books = bookItemMatcher.matchWithLocalCopies(shelfItem.books);
                    cachedBooks.putBookItemList(shelfItem.books);
                    cachedBooks.putBookInfoList(shelf.books);
                }

                result.data.add(shelf);
            }
        }

        return result;
    }

    private void onShelvesFetched(IApiHelperCommon.IApiRequestCompleteListener requestCompleteListener,
                                  int pageSize,
                                  ApiResult<List<Shelf>> result) throws Exception {
        // Cleared before the listener runs so it can request the next page.
        requestInProgress.set(false);
        // Exact message match; treated as the end of the list and reported with count 0 and no
        // error.
        if ("rack not found".equals(result.errorMessage)) {
            hasMore = false;
            requestCompleteListener.onComplete(0, null, 0);
            return;
        }

        if (result.data != null) {
            // True only for a full, non-empty page. With pageSize 20, 20 shelves give true and 7
            // or 0 give false. hasMore is unchanged when data is null.
            hasMore = result.data.size() > 0 && result.data.size() == pageSize;
            shelves.addAll(result.data);
        }
        requestCompleteListener.onComplete(result.data == null ? null : result.data.size(),
                                    result.errorMessage, result.errorCode);
    }
}

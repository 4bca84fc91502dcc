/*
 * Shared logic for paged bestseller lists, built on a ServerBookListInteractor that the
 * constructor creates. After a good response it asks BookManager for the locally stored
 * server-book copies and caches each copy whose bestseller entry lacks a persistent id. It then
 * hands the page to the subclass's processExtendBooksList and reports the item count to the view.
 * Errors go to the view's onError, or to onMoreItemsLoaded(0) when the message lacks "error".
 * attachView refreshes the loaded list from the cache before calling the subclass's init.
 */
package com.zalratec.books.mvp.presenters;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.arellomobile.mvp.InjectViewState;
import com.zalratec.books.App;
import com.zalratec.books.api.CachedServerBooks;
import com.zalratec.books.api.ErrorInfo;
import com.zalratec.books.api.IApiHelper;
import com.zalratec.books.api.ServerBookListInteractor;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.data.book.BookManager;
import com.zalratec.books.data.book.DataTransformer;
import com.zalratec.books.mvp.views.IBestsellersMvpView;
import com.zalratec.books.utils.StatisticsHelper;

import java.util.List;

import javax.inject.Inject;

@InjectViewState
public abstract class BookShopListPresenterCommon extends ServerBookListPresenter<IBestsellersMvpView> {
    /**
     * Page size that itemsCountToLoad caps each request at.
     */
    public static final int COUNT_ITEMS_PER_PAGE = 20;
    
    private static final String LOG_TAG = "BookShopListPresenterCommon";

    @Inject
    Context context;
    @Inject
    BookManager bookManager;
    @Inject
    IApiHelper apiHelper;
    @Inject
    CachedServerBooks cachedServerBooks;
    @Inject
    StatisticsHelper statisticsHelper;
    @NonNull
    private final ServerBookListInteractor serverBookListInteractor;
    /**
     * Empty by default; subclasses may set it, and getSearchQuery returns it.
     */
    protected String searchQuery = "";

    public BookShopListPresenterCommon() {
        // Injection must come first, because the interactor below is built from apiHelper and
        // cachedServerBooks, which this call sets.
        App.getAppComponent().inject(this);

        serverBookListInteractor = new ServerBookListInteractor(apiHelper, new DataTransformer(), cachedServerBooks);
    }

    @Override
    public void attachView(IBestsellersMvpView view) {
        super.attachView(view);

        // Entries loaded before a detach are updated from the cache before init runs.
        cachedServerBooks.refreshBookInfoParamsFromCache(serverBookListInteractor.getLoadedBestsellers());

        init();
    }

    @Override
    public void detachView(IBestsellersMvpView view) {
        super.detachView(view);

    }

    /**
     * Request store bestsellers
     *
     * @param offset offset
     * @param limit  number of items
     * @param query  search query
     * @return <code>true</code> if bestsellers request was sent, <code>false</code> otherwise
     */
    public boolean requestBestsellers(int offset, int limit, @Nullable String query) {
        // A request is sent only when none is running and either offset > 0 or nothing is loaded
        // yet. For example, offset 0 with 20 items already loaded returns false, so the first page
        // is not fetched twice.
        if (!serverBookListInteractor.isLoadingBestsellers()
                && (offset > 0 || serverBookListInteractor.getLoadedBestsellers().size() == 0)) {
            serverBookListInteractor.requestBestsellers(offset, limit, query, (list, errorInfo) -> {
                        onBestsellersResponse(list, errorInfo);
                    }
            );

            return true;
        }

        return false;
    }

    private void onBestsellersResponse(final List<BookInfo> data, ErrorInfo errorInfo) {
        if (errorInfo != null) {
            // Only a message containing the lowercase text "error" reaches onError; any other
            // error, including a null message, ends loading with a count of 0.
            if ((errorInfo.message != null) && (errorInfo.message.contains("error"))) {
                getViewState().onError(new ErrorInfo(errorInfo.message, errorInfo.code));
            } else {
                getViewState().onMoreItemsLoaded(0);
            }
        } else {
            if (data != null) {
                // The lambda captures data, so the page can be processed once the stored copies
                // arrive asynchronously.
                bookManager.getServerBookCopiesAsync(context, list -> onServerBookCopiesReceived(data, list));
            } else {
                getViewState().onError(new ErrorInfo("Error: data == null!", -1));
            }
        }
    }

    private void onServerBookCopiesReceived(List<BookInfo> data, List<BookInfo> bookCopies) {
        // Matching runs over every loaded bestseller, not just the new page; a null copy list
        // skips matching, but the page is still processed.
        if ((bookCopies != null) && (serverBookListInteractor.getLoadedBestsellers().size() > 0)) {
            List<BookInfo> loadedBestsellers = serverBookListInteractor.getLoadedBestsellers();
            int bestsellersCount = loadedBestsellers.size();
            for (int i = 0; i < bestsellersCount; i++) {
                BookInfo bookInfo = loadedBestsellers.get(i);
                for (BookInfo copy : bookCopies) {
                    // The inner loop stops at the first copy with the same server id, so later
                    // copies with that id are ignored.
                    if (bookInfo.getServerId() == copy.getServerId()) {
                        // Only entries without a persistent id get the stored copy cached; e.g. a
                        // bestseller with server id 42 and a local copy with server id 42 is
                        // cached under 42 as that copy.
                        if (!bookInfo.hasPersistentId()) {
                            cachedServerBooks.putBookInfo(bookInfo.getServerId(), copy);
                        }
                        break;
                    }
                }
            }
        }

        if (data != null) {
            processExtendBooksList(data);
        }

        // Reports the size of this page, e.g. 20 for a full page.
        getViewState().onMoreItemsLoaded(data.size());
    }

    @NonNull
    public List<BookInfo> getLoadedBestsellers() {
        return serverBookListInteractor.getLoadedBestsellers();
    }

    /** Brings the loaded bestsellers up to date with the cached book infos, as the shelf's list does after a download. */
    public void refreshLoadedBestsellersFromCache() {
        cachedServerBooks.refreshBookInfoParamsFromCache(serverBookListInteractor.getLoadedBestsellers());
    }

    public void clearCache() {
        serverBookListInteractor.clearCache();
    }

    public boolean isLoadingBestsellers() {
        return serverBookListInteractor.isLoadingBestsellers();
    }

    @Nullable
    public BookInfo getBookByServerId(long serverId) {
        return cachedServerBooks.getBookInfoByServerId(serverId);
    }

    /**
     * @return 0 if between 1 and COUNT_ITEMS_PER_PAGE - 1 bestsellers are loaded,
     * otherwise min(200 - loaded bestsellers size, items per page)
     */
    public int itemsCountToLoad() {
        int loadedBestsellersSize = serverBookListInteractor.getLoadedBestsellers().size();

        // For example, 0 loaded gives min(200, 20) = 20, and 10 loaded gives 0. 190 loaded gives
        // min(10, 20) = 10, and 200 loaded gives min(0, 20) = 0.
        return ((loadedBestsellersSize == 0) || (loadedBestsellersSize >= COUNT_ITEMS_PER_PAGE)) ?
                Math.min(200 - loadedBestsellersSize, COUNT_ITEMS_PER_PAGE) : 0;
    }

    /**
     * Called at the end of every attachView, after the cache refresh.
     */
    protected abstract void init();

    public String getSearchQuery() {
        return searchQuery;
    }

    /**
     * Receives each non-null page after the cache update and before onMoreItemsLoaded.
     */
    protected abstract void processExtendBooksList(@NonNull List<BookInfo> data);
    public abstract void onBestsellerClicked(@NonNull Activity activity, long serverId);
}

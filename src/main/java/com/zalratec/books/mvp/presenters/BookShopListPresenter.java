/*
 * Bestseller-list presenter that pairs the shared list logic of BookShopListPresenterCommon with a
 * ServerBookDownloaderPresenter passed in by its creator. Attach and detach are mirrored onto the
 * downloader, so both presenters command the same view. A click on a bestseller does one of three
 * things: it opens an imported copy, redownloads a stored book whose file is not imported, or
 * downloads a book with no persistent id. The last two are skipped while a download for that
 * server id is already in progress.
 */
package com.zalratec.books.mvp.presenters;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.arellomobile.mvp.InjectViewState;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.mvp.views.IBestsellersMvpView;
import com.zalratec.books.utils.StatisticsHelper;

import java.util.List;

@InjectViewState
public class BookShopListPresenter extends BookShopListPresenterCommon {
    private static final String LOG_TAG = "BookShopListPresenter";

    /**
     * This presenter attaches and detaches the downloader only through its own attachView and
     * detachView.
     */
    private final ServerBookDownloaderPresenter serverBookDownloaderPresenter;

    public BookShopListPresenter(ServerBookDownloaderPresenter serverBookDownloaderPresenter) {
        this.serverBookDownloaderPresenter = serverBookDownloaderPresenter;
    }

    @Override
    public void attachView(IBestsellersMvpView view) {
        super.attachView(view);

        this.serverBookDownloaderPresenter.attachView(view);
    }

    @Override
    public void detachView(IBestsellersMvpView view) {
        super.detachView(view);

        this.serverBookDownloaderPresenter.detachView(view);
    }

    /**
     * Refreshes bookInfo from the cache only after the downloader has cancelled, so the refresh
     * sees what the cancel changed.
     */
    public void cancelBookDownload(@NonNull Context context, @NonNull BookInfo bookInfo, boolean removeFile) {
        this.serverBookDownloaderPresenter.cancelBookDownload(context, bookInfo, removeFile);
        cachedServerBooks.refreshBookInfoParamsFromCache(bookInfo);
    }

    @Override
    public void onBestsellerClicked(@NonNull Activity activity, long serverId) {
        // An unknown server id gives null from the cache, and the click then does nothing.
        BookInfo bookInfo = getBookByServerId(serverId);
        if (bookInfo != null) {
            if (bookInfo.hasPersistentId()) {
                if (serverBookDownloaderPresenter.isBookImported(bookInfo)) {
                    StatisticsHelper statisticsHelper = new StatisticsHelper();
                    String openFromTag = "Бестселлеры";
                    statisticsHelper.logBookOpenReadEvent(bookInfo, openFromTag);

                    getViewState().openBook(bookInfo);
                    // Stores the opened book's server id in lastReadBookId.
                    lastReadBookId = serverId;
                } else if (!serverBookDownloaderPresenter.isBookInProgress(serverId)) {
                    String additionalText = null;
                    serverBookDownloaderPresenter.redownloadBookFile(activity, bookInfo, additionalText);
                }
            } else {
                if (!serverBookDownloaderPresenter.isBookInProgress(serverId)) {
                    String openFromTag = "Бестселлеры";
                    serverBookDownloaderPresenter.downloadServerBook(activity, serverId, openFromTag);
                }
            }
        }
    }

    @Override
    protected void init() {
    }

    @Override
    protected void processExtendBooksList(@NonNull List<BookInfo> data) {

    }
}

/*
 * Presents one shelf's books and decides what a tap on a book does: open an imported book, retry a
 * failed import, or start a download through the ServerBookDownloaderPresenter passed to the
 * constructor. That downloader presenter is attached to and detached from the same view as this
 * presenter, so both drive one screen. init must run first, because it fills the local shelfBooks
 * list that serverId lookups and download completion search.
 */
package com.zalratec.books.mvp.presenters;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.arellomobile.mvp.InjectViewState;
import com.zalratec.books.App;
import com.zalratec.books.R;
import com.zalratec.books.api.BookItemMatcher;
import com.zalratec.books.api.CachedServerBooks;
import com.zalratec.books.api.ErrorInfo;
import com.zalratec.books.api.ServerBookDownloadsManager;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.data.book.BookManager;
import com.zalratec.books.data.book.Shelf;
import com.zalratec.books.mvp.views.IShelfBooksListMvpView;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

@InjectViewState
public class ShelfBooksListPresenter extends ServerBookListPresenter<IShelfBooksListMvpView> {
	private static final String TAG = "ShelfBooksListPresenter";

	@Inject
	Context context;
	@Inject
	BookManager bookManager;
	@Inject
	CachedServerBooks cachedServerBooks;
	@Inject
	BookItemMatcher bookItemMatcher;
	@Inject
	ServerBookDownloadsManager downloadsManager;

	/**
	 * Local copy of the shelf's books, filled only by init. Lookups by server id search only this
	 * list, so a book missing from it is ignored. The first matching entry wins.
	 */
	private final List<BookInfo> shelfBooks = new ArrayList<>();
	private final ServerBookDownloaderPresenter downloaderPresenter;

	public ShelfBooksListPresenter(@NonNull ServerBookDownloaderPresenter downloaderPresenter) {
		this.downloaderPresenter = downloaderPresenter;
		App.getShelvesComponent().inject(this);
	}

	@Override
	public void attachView(IShelfBooksListMvpView mvpView) {
		super.attachView(mvpView);
		downloaderPresenter.attachView(mvpView);
	}

	@Override
	public void detachView(IShelfBooksListMvpView view) {
		// Runs in the reverse order of attachView, so the downloader lets go of the view before
		// this presenter does.
		downloaderPresenter.detachView(view);
		super.detachView(view);
	}

	/**
	 * The view is notified even when books is null, with null. The list is appended, not replaced,
	 * so a second call would add duplicates and lookups would match the first copy.
	 */
	public void init(@NonNull Shelf shelf) {
		if (shelf.books != null) {
			shelfBooks.addAll(shelf.books);
			getViewState().onBookListLoaded(shelf.books);
		} else {
			getViewState().onBookListLoaded(null);
		}
	}

	/**
	 * Finds the first book with this serverId in shelfBooks and hands it to the object overload.
	 * An unknown id does nothing.
	 */
	public void onBookClicked(@Nullable Activity activity, long serverId) {
		for (BookInfo bookInfo : shelfBooks) {
			if (bookInfo.getServerId() == serverId) {
				onBookClicked(activity, bookInfo);
				return;
			}
		}
	}

	/**
	 * Three outcomes. A book with a persistent id and a successful import opens and becomes
	 * lastReadBookId. A book with a persistent id but a failed import has its file downloaded
	 * again, with a retry success message. A book without a persistent id starts a fresh download.
	 * Both download branches need a server id and are skipped while isBookInProgress reports that
	 * id. A null activity or book does nothing.
	 */
	public void onBookClicked(@Nullable Activity activity, @Nullable BookInfo bookInfo) {
		if (activity != null && bookInfo != null) {
			if (bookInfo.hasPersistentId()) {
				if (downloadsManager.isBookImportedSuccessfully(bookInfo)) {
					getViewState().openBook(bookInfo);
					lastReadBookId = bookInfo.getServerId();
				} else if (bookInfo.hasServerId() && !downloaderPresenter.isBookInProgress(bookInfo.getServerId())) {
					String successMessage = context.getString(R.string.msg_server_book_import_retry_success, bookInfo.getTitle());
					downloaderPresenter.redownloadBookFile(activity, bookInfo, successMessage);
				}
			} else if (bookInfo.hasServerId() && !downloaderPresenter.isBookInProgress(bookInfo.getServerId())) {
				downloaderPresenter.startBookDownload(activity, bookInfo.getServerId(), "\u041f\u043e\u043b\u043a\u0430",
						errorInfo -> handleBookDownloaded(bookInfo, errorInfo));
			}
		}
	}

	/**
	 * Looks the book up again by server id, so the entry held in shelfBooks, which may not be the
	 * object captured at click time, is refreshed from the cache before the view is told the
	 * download finished. A book no longer in the list is ignored.
	 */
	private void handleBookDownloaded(BookInfo downloadedBookInfo, ErrorInfo errorInfo) {
		BookInfo updatedBookInfo = null;
		for (BookInfo bookInfo : shelfBooks) {
			if (bookInfo.getServerId() == downloadedBookInfo.getServerId()) {
				updatedBookInfo = bookInfo;
				break;
			}
		}
		if (updatedBookInfo != null) {
			cachedServerBooks.refreshBookInfoParamsFromCache(updatedBookInfo);
			getViewState().onBookDownloadFinished(updatedBookInfo);
		}
	}

	/**
	 * Cancellation runs in three steps: the downloads manager stops the transfer, the cached entry
	 * for this server id is replaced with null, and the downloader presenter is told to cancel as
	 * well. A null book is a no-op.
	 */
	public void onCancelDownloadClicked(@Nullable BookInfo bookInfo) {
		if (bookInfo != null) {
			downloadsManager.cancelBookDownload(context, bookInfo.getServerId());
			cachedServerBooks.putBookInfo(bookInfo.getServerId(), null);
			downloaderPresenter.cancelBookDownload(context, bookInfo, true);
		}
	}
}

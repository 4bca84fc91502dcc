/*
 * Starts and tracks downloads of server books and reports them to the attached views. A start
 * request is first checked against books already in progress, then passed through a
 * storage-permission prompt, and only then handed to ServerBookDownloadsManager. Once accepted,
 * the book joins downloadingBooks at progress 0, and an optional completion listener is stored
 * under its server id. The manager calls back onProgressUpdate, onBookInfoAddedBeforeDownload and
 * onDownloadComplete, which update the cached BookInfo and the list and post view refreshes to the
 * main thread. The presenter is the manager's listener only while views are attached.
 */
package com.zalratec.books.mvp.presenters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.zalratec.books.App;
import com.zalratec.books.R;
import com.zalratec.books.api.CachedServerBooks;
import com.zalratec.books.api.ErrorInfo;
import com.zalratec.books.api.IApiHelper;
import com.zalratec.books.api.ServerBookDownloadTask;
import com.zalratec.books.api.ServerBookDownloadsManager;
import com.zalratec.books.api.model.BookItem;
import com.zalratec.books.data.ICompletionEventListener;
import com.zalratec.books.data.ICompletionResultListener;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.data.book.BookManager;
import com.zalratec.books.mvp.views.IServerBookDownloadMvpView;
import com.zalratec.books.utils.DynamicPermissionsCheckerBuilder;
import com.zalratec.books.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

@InjectViewState
public class ServerBookDownloaderPresenter extends MvpPresenter<IServerBookDownloadMvpView>
		implements ServerBookDownloadTask.IBookImportCompleteListener {

	private static final String TAG = "ServerBookDownloaderPresenter";

	/**
	 * These package-visible fields are written by ServerBookDownloaderPresenter_MembersInjector
	 * through App.getAppComponent().inject(this) in the constructor, before any other method runs.
	 */
	@Inject
	Context context;
	@Inject
	BookManager bookManager;
	@Inject
	IApiHelper apiHelper;
	@Inject
	ServerBookDownloadsManager downloadsManager;
	@Inject
	CachedServerBooks cachedServerBooks;

	/**
	 * Holds the books with an active download as this presenter sees them. This same list object
	 * is passed to every onBookDownloadsProgressUpdated call.
	 */
	private final List<BookInfo> downloadingBooks = new ArrayList<>();
	private SystemUtils systemUtils = new SystemUtils();

	@SuppressLint("UseSparseArrays")
	private final Map<Long, ICompletionResultListener<ErrorInfo>> listeners = Collections.synchronizedMap(new HashMap<>());

	public ServerBookDownloaderPresenter() {
		super();
		App.getAppComponent().inject(this);
	}

	@Override
	public void attachView(IServerBookDownloadMvpView view) {
		super.attachView(view);
		// The list is rebuilt from the manager's in-progress ids when its hash differs. Ids with
		// no cached BookInfo are skipped, so the list can hold fewer entries than the manager
		// reports.
		LongSparseArray<Integer> bookDownloadsProgressInfo = downloadsManager.getBookDownloadsProgressInfo();
		if (bookDownloadsProgressInfo.hashCode() != downloadingBooks.hashCode()) {
			downloadingBooks.clear();
			for (int i = 0; i < bookDownloadsProgressInfo.size(); i++) {
				Long serverBookId = bookDownloadsProgressInfo.keyAt(i);
				BookInfo bookInfo = cachedServerBooks.getBookInfoByServerId(serverBookId);
				if (bookInfo != null) {
					downloadingBooks.add(bookInfo);
				}
			}
		}
		// Values are refreshed from the cache even when the list was not rebuilt, so a reattached
		// view receives the cached progress.
		cachedServerBooks.refreshBookInfoParamsFromCache(downloadingBooks);
		getViewState().onBookDownloadsProgressUpdated(downloadingBooks);

		// Registering only when the first view attaches keeps a single registration no matter how
		// many views attach; detachView unregisters when the count reaches zero.
		if (getAttachedViews().size() == 1) {
			downloadsManager.addDownloadsProgressListener(this);
		}
	}

	@Override
	public void detachView(IServerBookDownloadMvpView view) {
		super.detachView(view);
		if (getAttachedViews().size() == 0) {
			downloadsManager.removeDownloadsProgressListener(this);
			downloadingBooks.clear();
			// Once the last view detaches, downloads that are still running find no stored
			// listener when they complete.
			listeners.clear();
		}
	}

	/**
	 * Returns true once the request reaches the permission check. A denied permission or a refusal
	 * by the manager still yields true.
	 */
	final boolean downloadServerBook(@NonNull Activity activity, long serverBookId, String fileName) {
		return startBookDownload(activity, serverBookId, fileName, null);
	}

	final boolean startBookDownload(@NonNull Activity activity, long serverBookId, String fileName, @Nullable ICompletionResultListener<ErrorInfo> listener) {
		if (!isBookInProgress(serverBookId)) {
			BookItem bookItem = cachedServerBooks.getBookItemByServerId(serverBookId);
			if (bookItem != null) {
				// The deferred lambda, which runs after the permission result, holds the
				// application context rather than the activity.
				Context appContext = activity.getApplicationContext();
				checkStoragePermission(activity, () -> addBookFromServer(appContext, bookItem, fileName, listener));
				return true;
			}
		}
		return false;
	}

	/**
	 * Проверка разрешений на запись на SD-карту, перезагрузка файла книги
	 */
	@MainThread
	public void redownloadBookFileAfterPermissionCheck(@NonNull Activity activity, @NonNull BookInfo server, @Nullable ICompletionResultListener<ErrorInfo> listener) {
		if (server.hasServerId() && !isBookInProgress(server.getServerId())) {
			Context appContext = activity.getApplicationContext();
			checkStoragePermission(activity, () -> downloadBookFile(appContext, server, listener));
		}
	}

	@MainThread
	final void redownloadBookFile(@NonNull Activity activity, @NonNull BookInfo server, @NonNull String filename) {
		// The listener shows the file name only when the download ends without an error. Errors
		// are reported by onDownloadComplete's own message.
		redownloadBookFileAfterPermissionCheck(activity, server, (error) -> handleImportError(filename, error));
	}

	private void handleImportError(String filename, ErrorInfo error) {
		// The view call is posted to the main thread instead of being made from the listener
		// directly.
		systemUtils.executeInMainThread(() -> showImportSuccess(error, filename));
	}

	private void showImportSuccess(ErrorInfo error, String filename) {
		if (error == null) {
			getViewState().showMessage(filename, true);
		}
	}

	@MainThread
	public void cancelBookDownload(@NonNull Context appContext, @NonNull BookInfo bookInfo, boolean clearListCache) {
		if (clearListCache) {
			bookManager.clearBookListCache();
		}
		// The download is cancelled at the manager first; then the cached BookInfo for that id is
		// replaced with null.
		downloadsManager.cancelBookDownload(appContext, bookInfo.getServerId());
		cachedServerBooks.putBookInfo(bookInfo.getServerId(), null);
		// remove relies on BookInfo equality. If no entry is equal, the fallback removes the first
		// entry with the same server id.
		if (!downloadingBooks.remove(bookInfo)) {
			Iterator<BookInfo> iterator = downloadingBooks.iterator();
			while (iterator.hasNext()) {
				BookInfo book = iterator.next();
				if (book.getServerId() == bookInfo.getServerId()) {
					iterator.remove();
					break;
				}
			}
		}
		// The stored listener is dropped without being called, so a cancelled download never
		// reports completion to it.
		listeners.remove(bookInfo.getServerId());
		getViewState().onBookDownloadsProgressUpdated(downloadingBooks);
		getViewState().onBookDownloadFinished(bookInfo);
	}

	final boolean isBookImported(@NonNull BookInfo bookInfo) {
		return downloadsManager.isBookImportedSuccessfully(bookInfo);
	}

	final boolean isBookInProgress(long serverBookId) {
		BookInfo bookInfo = cachedServerBooks.getBookInfoByServerId(serverBookId);
		// && binds tighter than ||, so a book counts as in progress if its cached BookInfo is in
		// the list or if the manager already has a task for that id.
		return bookInfo != null && downloadingBooks.contains(bookInfo) ||
				downloadsManager.isDownloadTaskStartedForBook(serverBookId);
	}

	private void checkStoragePermission(@NonNull Activity activity, @NonNull ICompletionEventListener onPermissionsGrantedListener) {
		int permissionCode = 2;
		new DynamicPermissionsCheckerBuilder(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
				permissionCode, (isPermissionGranted) -> onStoragePermissionResult(onPermissionsGrantedListener, isPermissionGranted))
				.setExplanation(activity.getString(R.string.msg_request_write_sd_explanation_download_server_book))
				.execute(activity);
	}

	private void onStoragePermissionResult(ICompletionEventListener onPermissionsGrantedListener, boolean isPermissionGranted) {
		if (isPermissionGranted) {
			onPermissionsGrantedListener.onComplete();
		} else {
			// On denial the start action never runs, so nothing is added to downloadingBooks.
			getViewState().showMessage(R.string.msg_request_write_sd_explanation_download_server_book, true);
		}
	}

	@Override
	public void onDownloadComplete(long serverBookId, @Nullable ErrorInfo error) {
		// This block uses the same lock as the synchronized onBookInfoAddedBeforeDownload and the
		// block in onProgressUpdate, so list changes from these callbacks do not interleave.
		synchronized (this) {
			BookInfo bookItem = null;
			String bookTitle = "";
			// The finished book is removed by server id and its progress reset to null. If the
			// book is not found, bookTitle stays empty and the finish notification is skipped, but
			// the listener is still called.
			Iterator<BookInfo> iterator = downloadingBooks.iterator();
			while (iterator.hasNext()) {
				BookInfo book = iterator.next();
				if (book.getServerId() == serverBookId) {
					bookItem = book;
					book.setDownloadProgress(null);
					bookTitle = book.getTitle();
					iterator.remove();
					break;
				}
			}
			getViewState().onBookDownloadsProgressUpdated(downloadingBooks);
			if (error != null) {
				String errorMessage = error.getDetailedMessage();
				// Debug builds show the detailed error text. Other builds show a localized message
				// with the title, which is empty when the book was not in the list.
				if (App.isDebug()) {
					getViewState().showMessage(errorMessage, false);
				} else {
					getViewState().showMessage(context.getString(R.string.err_server_book_import_failed,
							bookTitle), false);
				}
			} else if (bookItem != null) {
				BookInfo finalBookItem = bookItem;
				systemUtils.executeInMainThread(() -> notifyBookDownloadFinished(finalBookItem));
			}
			// This runs on both success and error. notifyListenerComplete removes the listener
			// after calling it, so each stored listener fires at most once.
			systemUtils.executeInMainThread(() -> notifyListenerComplete(serverBookId, error));
		}
	}

	private void notifyBookDownloadFinished(BookInfo bookItem) {
		getViewState().onBookDownloadFinished(bookItem);
	}

	private void notifyListenerComplete(long serverBookId, ErrorInfo error) {
		ICompletionResultListener<ErrorInfo> listener = listeners.get(serverBookId);
		if (listener != null) {
			listener.onComplete(error);
		}
		listeners.remove(serverBookId);
	}

	@Override
	public void onProgressUpdate(long serverBookId, int progressPercents) {
		synchronized (this) {
			// Progress goes to the cached BookInfo and to every list entry with that id, since
			// they may be different objects; for example, 40 for id 12 sets 40.0 on both. Ids
			// missing from the cache are ignored.
			BookInfo book = cachedServerBooks.getBookInfoByServerId(serverBookId);
			if (book != null) {
				book.setDownloadProgress((double) progressPercents);
				cachedServerBooks.putBookInfo(book);
				for (BookInfo bookItem : downloadingBooks) {
					if (bookItem.getServerId() == serverBookId) {
						bookItem.setDownloadProgress((double) progressPercents);
					}
				}
				systemUtils.executeInMainThread(this::refreshDownloadsView);
			}
		}
	}

	private void refreshDownloadsView() {
		getViewState().onBookDownloadsProgressUpdated(downloadingBooks);
	}

	@Override
	public synchronized void onBookInfoAddedBeforeDownload(@NonNull BookInfo bookInfo) {
		cachedServerBooks.putBookInfo(bookInfo);
		systemUtils.executeInMainThread(this::notifyDownloadsChanged);
	}

	private void notifyDownloadsChanged() {
		getViewState().onBookDownloadsProgressUpdated(downloadingBooks);
	}

	private void downloadBookFile(Context appContext, BookInfo server, ICompletionResultListener<ErrorInfo> listener) {
		// The in-progress check is repeated because time passes between the first check and the
		// permission result.
		if (server.hasServerId() && !isBookInProgress(server.getServerId())) {
			boolean bookInfoAdded = downloadsManager.downloadBookFile(appContext, server);
			if (bookInfoAdded) {
				// Progress 0.0 marks the book as started, and onDownloadComplete resets it to
				// null.
				server.setDownloadProgress(0.0);
				downloadingBooks.add(server);
				getViewState().onBookDownloadsProgressUpdated(downloadingBooks);
				if (listener != null) {
					listeners.put(server.getServerId(), listener);
				}
			}
		}
	}

	private void addBookFromServer(Context appContext, BookItem bookItemToImport, String fileName, ICompletionResultListener<ErrorInfo> listener) {
		// A cached BookInfo is required; without one nothing starts, even though startBookDownload
		// has already returned true.
		BookInfo bookInfo = cachedServerBooks.getBookInfoByServerId(bookItemToImport.id);
		if (bookInfo != null && !isBookInProgress(bookItemToImport.id)) {
			boolean bookInfoAdded = downloadsManager.addBookFromServer(appContext, bookItemToImport, fileName);
			if (bookInfoAdded) {
				bookInfo.setDownloadProgress(0.0);
				downloadingBooks.add(bookInfo);
				getViewState().onBookDownloadsProgressUpdated(downloadingBooks);
				if (listener != null) {
					listeners.put(bookItemToImport.id, listener);
				}
			}
		}
	}
}

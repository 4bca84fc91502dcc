/*
 * Presents the library list, merging local books with paged server search results held in
 * searchedBooksCache. For a non-empty query, onLocalBooksFetched asks the server for a first page
 * and merges it in handleServerSearchResults; onScrolledToTheBottom appends further pages.
 * onBookClickedActionAllowed decides whether a book is downloaded, re-imported or opened. The
 * deletion hooks keep searchedBooksCache, cachedServerBooks and the view's positions in step, and
 * leave server books listed while a query is active. A nested ServerBookDownloaderPresenter is
 * attached to and detached from the same view.
 */
package com.zalratec.books.mvp.presenters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;

import com.arellomobile.mvp.InjectViewState;
import com.zalratec.books.App;
import com.zalratec.books.R;
import com.zalratec.books.api.CachedServerBooks;
import com.zalratec.books.api.ErrorInfo;
import com.zalratec.books.api.IApiHelper;
import com.zalratec.books.api.IServerDataResultListener;
import com.zalratec.books.api.ServerBookDownloadsManager;
import com.zalratec.books.api.ServerSearchBookInteractor;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.data.book.DataTransformer;
import com.zalratec.books.gui.views.viewcontroller.BookPaginatorViewController;
import com.zalratec.books.interactors.actions.DeleteBookInteractor;
import com.zalratec.books.mvp.views.ILibraryView;
import com.zalratec.books.utils.SystemUtils;
import com.zalratec.books.utils.files.LocalFilesManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

@InjectViewState
public class LibraryPresenter extends LibraryPresenterCommon implements BookPaginatorViewController.IScrollToBottomListener
{
	private static final String logTag = "LibraryPresenter";

	/**
	 * attachView attaches this after the base class, and detachView detaches it before, so the two
	 * orders mirror each other.
	 */
	@NonNull
	private final ServerBookDownloaderPresenter serverBookDownloaderPresenter = new
			ServerBookDownloaderPresenter();
	/** Выполняет поиск книг на сервере. */
	@Nullable
	private ServerSearchBookInteractor serverSearchBookInteractor;
	@NonNull
	private final SystemUtils systemUtils = new SystemUtils();
	@Inject
	ServerBookDownloadsManager serverBookDownloadsManager;
	@Inject
	IApiHelper apiHelper;
	@Inject
	CachedServerBooks cachedServerBooks;
	private DeleteBookInteractor deleteBookInteractor;

	public LibraryPresenter()
	{
		// Injection has to run first, because apiHelper and cachedServerBooks are injected fields.
		// Building the interactor earlier would hand it nulls.
		App.getAppComponent().inject(this);
		serverSearchBookInteractor = new ServerSearchBookInteractor(apiHelper,
				new DataTransformer(), cachedServerBooks);
	}

	@Override
	public void attachView (ILibraryView view)
	{
		super.attachView(view);
		serverBookDownloaderPresenter.attachView(view);
	}

	@Override
	public void detachView (ILibraryView view)
	{
		serverBookDownloaderPresenter.detachView(view);
		super.detachView(view);
	}

	@Override
	public void onFloatingButtonClicked(@NonNull Activity activity)
	{
		chooseLocalBooksWithPermissionCheck(activity);
	}

	@Override
	public void clearSearchCache()
	{
		if (serverSearchBookInteractor != null)
			serverSearchBookInteractor.clearCache();
	}

	@Nullable
	public BookInfo getBookByServerId(long serverId)
	{
		return cachedServerBooks.getBookInfoByServerId(serverId);
	}

	@Override
	protected void deleteSelectedBooks(@Nullable String nonEmptySearchQuery)
	{
		super.deleteSelectedBooks(nonEmptySearchQuery);

		// Runs after the base deletion and drops the selected books from searchedBooksCache. A
		// null or empty query counts as no search, so server books are dropped too.
		Set<Long> selectedBookIds = multiSelectInteractor.getSelectedBookIds();
		boolean isSearchModeActive = nonEmptySearchQuery != null && nonEmptySearchQuery.length() > 0;
		removeDeletedBooksFromCache(selectedBookIds, isSearchModeActive);
	}

	@NonNull
	@Override
	final DeleteBookInteractor getDeleteBookInteractor()
	{
		if (deleteBookInteractor == null)
		{
			deleteBookInteractor = new DeleteBookInteractor(context, bookManager, statisticsHelper,
					openedBookHistory, this);
		}
		return deleteBookInteractor;
	}

	@Override
	public void onBookItemClick(@Nullable Activity activity, @NonNull BookInfo bookInfo)
	{
		getViewState().exitSearchTextInputMode();

		if (isInEditMode())
		{
			// In edit mode, a click is ignored while the book's server id still has an entry in
			// the download progress map. A missing entry counts as finished.
			Integer downloadProgress = serverBookDownloadsManager.getBookDownloadsProgressInfo().get(bookInfo.getServerId());
			boolean downloadFinished = downloadProgress == null;
			if (downloadFinished)
				bookListItemClickInteractor.onBookItemClick(bookInfo);
		}
		else
		{
			String actionName = bookInfo.hasPersistentId() ? "При чтении книги" : "При загрузке книги";
			getViewState().blockActionForNonAuthorizedIfRequiredOrProcessBookClick(bookInfo, actionName);
		}
	}

	@NonNull
	public LongSparseArray<Integer> getBookDownloadsProgressInfo()
	{
		return serverBookDownloadsManager.getBookDownloadsProgressInfo();
	}

	@Override
	public void onDownloadCancelClicked(@Nullable BookInfo bookInfo)
	{
		if (bookInfo != null && bookInfo.hasServerId())
		{
			serverBookDownloaderPresenter.cancelBookDownload(context, bookInfo, false);

			// Вне режима поиска книга убирается из отображаемого списка
			boolean canRemoveFromList = getSearchQuery().isEmpty() && this.searchedBooksCache != null;
			if (canRemoveFromList)
			{
				int bookPosition = indexOfBook(searchedBooksCache, bookInfo);
				// indexOfBook gives a negative value when the book is not listed, and then nothing
				// is removed or reported.
				if (bookPosition >= 0)
				{
					searchedBooksCache.remove(bookPosition);
					getViewState().onBooksDeleted(new HashSet<>(Collections.singleton(bookPosition)));
				}
			}
		}
	}

	public void onBookClickedActionAllowed(@NonNull Activity activity, @NonNull BookInfo bookInfo)
	{
		// A server book without a local id starts a download unless one is running. A server book
		// with a local id that is not imported gets its file downloaded again unless that is in
		// progress. Anything else, including a book without a server id, is opened with the
		// current query and sort mode.
		if (bookInfo.hasServerId())
		{
			if (!bookInfo.hasPersistentId())
			{
				boolean bookDownloaded = false;
				if (!serverBookDownloaderPresenter.isBookInProgress(bookInfo.getServerId()))
				{
					String openBookFromStatsTag = this.searchQuery;
					if (bookInfo.hasServerId())
					{
						boolean bookSubmitted = serverBookDownloaderPresenter.downloadServerBook(activity,
								bookInfo.getServerId(), "Поиск");
						if (bookSubmitted)
						{
							bookDownloaded = true;
							// Search statistics are logged only for a submitted download made
							// while a search query is present.
							if (openBookFromStatsTag.length() > 0)
							{
								statisticsHelper.logServerSearchQuery(openBookFromStatsTag);
								statisticsHelper.logActionInSearchResults("Загрузка с сервера Z+");
								statisticsHelper.logSearchQueryWithBookInfo(bookInfo, openBookFromStatsTag);
							}
						}
					}

					if (bookDownloaded)
						bookManager.clearBookListCache();
				}
			}
			else if (!serverBookDownloaderPresenter.isBookImported(bookInfo))
			{
				if (!serverBookDownloaderPresenter.isBookInProgress(bookInfo.getServerId()))
				{
					String retryStartedMsg = activity.getString(R.string.msg_server_book_import_retry_success, bookInfo.getTitle());
					serverBookDownloaderPresenter.redownloadBookFile(activity, bookInfo, retryStartedMsg);
				}
			}
			else
			{
				openBook(bookInfo, this.searchQuery, this.sortMode);
			}
		}
		else
			openBook(bookInfo, this.searchQuery, this.sortMode);
	}

	public boolean shouldBlockBookDetailsManualChange(@NonNull BookInfo bookInfo)
	{
		// Any book with a server id is blocked from manual detail edits, whatever its download
		// state.
		return bookInfo.hasServerId();
	}

	@Override
	public boolean shouldRemoveDeletedBookFromCurrentBookList(@NonNull BookInfo bookInfo)
	{
		// В режиме поиска серверные книги остаются в списке
		boolean isServerBook = bookInfo.hasServerId();
		// Example: with an empty query every book is removed. With a query such as "war", a server
		// book stays in the list and a local-only book is removed.
		return getSearchQuery().isEmpty() || !isServerBook;
	}

	/** При непустом запросе дополняет найденные локальные книги результатами поиска на сервере. */
	@Override
	protected synchronized void onLocalBooksFetched(@Nullable List<BookInfo> localBookInfoList,
			@Nullable String booksMatchingQuery)
	{
		// The server is asked only for a non-empty query. The page size of 20 matches
		// standardPageSize in onScrolledToTheBottom.
		if (booksMatchingQuery != null && booksMatchingQuery.length() > 0 && serverSearchBookInteractor != null)
		{
			IServerDataResultListener searchResultsListener = (IServerDataResultListener<List<BookInfo>>) (serverBookInfoList, errorInfo) ->
					handleServerSearchResults(localBookInfoList, booksMatchingQuery, serverBookInfoList, errorInfo);

			// If no search starts, the listener is called at once with (null, null), so the local
			// books are still shown and the loading flag is cleared.
			if (!serverSearchBookInteractor.searchBooks(booksMatchingQuery, 20, searchResultsListener))
				searchResultsListener.onComplete(null, null);
		}
		else
		{
			updateCacheWithLocalBooks(localBookInfoList);

			// Only a non-null empty list counts as not found; a null list does not.
			boolean booksNotFound = localBookInfoList != null && localBookInfoList.isEmpty();

			isLoadingBookList.set(false);
			updateBookList(this.searchedBooksCache);
			setEmptyListPanelVisibility(booksMatchingQuery, booksNotFound);
		}
	}

	/** Обрабатывает результаты поиска на сервере. */
	private void handleServerSearchResults(List<BookInfo> localBookInfoList, String booksMatchingQuery,
	         List<BookInfo> serverResults, ErrorInfo errorInfo)
	{
		updateCacheWithLocalBooks(localBookInfoList);

		// A server result for an already downloaded book only lends its cover URL and is dropped.
		// Example: with a downloaded book for server id 7 and results 7 and 9, the book gets 7's
		// cover, and only 9 is appended and cached. The break right after remove ends the for-each
		// before it iterates the changed list.
		if (serverResults != null)
		{
			for (BookInfo localBook : this.searchedBooksCache)
			{
				// Ищем уже скачанные книги с серверным представлением
				if (localBook.hasServerId() && localBook.hasPersistentId())
				{
					for (BookInfo serverResult : serverResults)
					{
						if (serverResult.getServerId() == localBook.getServerId())
						{
							localBook.setCoverPageUrl(serverResult.getCoverPageUrl());
							serverResults.remove(serverResult);
							break;
						}
					}
				}
			}

			this.searchedBooksCache.addAll(serverResults);
			cachedServerBooks.putBookInfoList(serverResults);
		}

		// The loading flag is cleared and the list is shown before any error is reported, so local
		// matches appear even when the server search failed.
		isLoadingBookList.set(false);
		updateBookList(this.searchedBooksCache);
		setEmptyListPanelVisibility(booksMatchingQuery, searchedBooksCache.isEmpty());

		if (errorInfo != null)
			getViewState().onError(errorInfo);
	}

	@Override
	protected void onBookRemoved(@NonNull BookInfo deletedBook, @Nullable String searchQuery)
	{
		super.onBookRemoved(deletedBook, searchQuery);

		// The book stays in the list only when it is a server book and a query is present. Its
		// server-cache entry is reset in every case.
		if (!deletedBook.hasServerId() || searchQuery == null || searchQuery.length() == 0)
			this.searchedBooksCache.remove(deletedBook);

		cachedServerBooks.putBookInfo(deletedBook.getServerId(), null);
		getViewState().onBookRemoved(deletedBook.getId(), deletedBook.getServerId());
		refreshEditModeButton();
	}

	@Override
	final void removeBooksFromCache(@NonNull Set<BookInfo> removedSearchResults)
	{
		for (BookInfo removedBook : removedSearchResults)
		{
			cachedServerBooks.putBookInfo(removedBook.getServerId(), null);
		}
	}

	@NonNull
	@Override
	final String[] getFileFormatsFilter()
	{
		String[] formats = super.getFileFormatsFilter();

		// В отладочной сборке дополнительно поддерживается формат zedenc
		if (App.isDebug())
		{
			// In a debug build, an array of n formats becomes n + 1 formats, with "zedenc" last.
			List<String> formatsList = new ArrayList<>(Arrays.asList(formats));
			formatsList.add("zedenc");

			formats = new String[formatsList.size()];
			formatsList.toArray(formats);
		}

		return formats;
	}

	@Override
	protected LocalFilesManager createLocalFilesManager()
	{
		return new LocalFilesManager();
	}

	private synchronized void searchBooksOnServer(@NonNull String searchQuery)
	{
		if (serverSearchBookInteractor != null)
		{
			// The footer spinner is shown only when a request actually started.
			// onServerSearchPageLoaded hides it again.
			boolean searchStarted = serverSearchBookInteractor.searchBooks(searchQuery, 20,
					(serverBookInfoList, errorInfo) -> this.onServerSearchPageLoaded(serverBookInfoList, errorInfo));

			if (searchStarted)
				getViewState().showFooterProgressIndicator(true);
		}
	}

	/** Вызывается при загрузке очередной страницы поисковой выдачи. */
	private void onServerSearchPageLoaded(List<BookInfo> serverBookInfoList, ErrorInfo errorInfo)
	{
		// The spinner is hidden whatever the outcome. An error wins over data, and a page with
		// neither is reported as an error with code -1.
		getViewState().showFooterProgressIndicator(false);

		if (errorInfo != null)
		{
			getViewState().onError(errorInfo);
		}
		else if (serverBookInfoList != null)
		{
			searchedBooksCache.addAll(serverBookInfoList);
			getViewState().onMoreItemsLoaded(serverBookInfoList.size());
		}
		else
		{
			getViewState().onError(new ErrorInfo("Error: data == null!", -1));
		}
	}

	private void removeDeletedBooksFromCache(@NonNull Set<Long> bookIds,	boolean searchModeActive)
	{
		for (Iterator<BookInfo> iterator = searchedBooksCache.iterator(); iterator.hasNext(); )
		{
			BookInfo book = iterator.next();
			// Only persisted books whose id is in bookIds are touched. The iterator's own remove
			// allows dropping entries during the loop.
			if (book.hasPersistentId() && bookIds.contains(book.getId()))
			{
				if (book.hasServerId() && searchModeActive)
				{
					// В режиме поиска серверные книги остаются в выдаче
					cachedServerBooks.putBookInfo(book.getServerId(), null);
				}
				else
					iterator.remove();
			}
		}
	}

	@Override
	public void beforeBookDeleted(@NonNull BookInfo bookInfo)
	{
		long bookId = bookInfo.getId();
		if (bookId >= 0 && searchedBooksCache != null)
		{
			int bookPosition = indexOfBook(searchedBooksCache, bookInfo);

			boolean isSearchModeActive = !getSearchQuery().isEmpty();
			removeDeletedBooksFromCache(new HashSet<>(Collections.singletonList(bookId)), isSearchModeActive);

			// The position is taken before the removal and checked after it, so the view hears
			// only of books that really left. Example: a local book at position 3 sends
			// onBooksDeleted({3}) on the main thread. A server book during a search stays, and
			// nothing is sent.
			if (bookPosition >= 0 && indexOfBook(searchedBooksCache, bookInfo) < 0)
			{
				Set set = new HashSet<>(Collections.singletonList(bookPosition));
				systemUtils.executeInMainThread(() -> getViewState().onBooksDeleted(set));
			}
		}
	}

	@Override
	public void afterBookDeleted(@NonNull BookInfo bookInfo, @Nullable String nonEmptySearchQuery)
	{
		super.afterBookDeleted(bookInfo, nonEmptySearchQuery);

		boolean isSearchModeActive = nonEmptySearchQuery != null && nonEmptySearchQuery.length() > 0;
		boolean isServerBook = bookInfo.hasServerId();
		// Only during a search, where a deleted server book stays listed, is
		// copyLocalBookParamsToBookInfo called with null for it.
		if (isSearchModeActive && isServerBook)
			cachedServerBooks.copyLocalBookParamsToBookInfo(bookInfo, null);
	}

	@Override
	public void onScrolledToTheBottom(int lastVisibleItemPosition)
	{
		// Ожидаемое число книг на следующей странице поисковой выдачи: 0, если подгружать нечего
		int downloadHopeCounter = 0;

		if (!this.searchQuery.isEmpty())
		{
			String searchQuery = this.searchQuery;
			if (serverSearchBookInteractor != null)
			{
				// Подгрузка возможна для нового запроса или если прошлая страница пришла полной
				final int standardPageSize = 20;
				// Example: after "war" returned 20 books, another page is requested. After it
				// returned 13, loading stops. A new query always loads.
				if (searchQuery != null && (!searchQuery.equals(serverSearchBookInteractor.getLastSearchQuery())
						|| serverSearchBookInteractor.getLastRequestFoundBooksCount() == standardPageSize))
					downloadHopeCounter = standardPageSize;
			}
		}

		boolean canLoadMore = downloadHopeCounter > 0;
		if (canLoadMore && !isLoadingBookList())
		{
			searchBooksOnServer(this.searchQuery);
		}
	}

	@Override
	public boolean canDownloadMore(int downloadHopeCounter)
	{
		// Needs both a network connection and a positive expected page size. A counter of 0 means
		// there is nothing more to load.
		return systemUtils.isNetworkConnected(context) && downloadHopeCounter > 0;
	}

	@Override
	protected boolean isAllowedSearchBooksOnServer()
	{
		return true;
	}
}

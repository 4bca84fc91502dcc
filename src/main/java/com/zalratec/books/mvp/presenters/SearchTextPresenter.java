/*
 * Runs text search inside a book. Typed text and search clicks go to a DelayedSearchController,
 * which later calls back searchText; that method starts book.findText and switches the view into
 * searching mode. The end of a search arrives through onSearchComplete, which clears the searching
 * flag and shows the book's results, a page-number match from BookPageFinder, or the empty-list
 * label. Most entry points synchronize on the presenter because they share book, lastSearchText,
 * isSearching, the skip flag and the retry count. setBook must run first, since the search
 * handlers do nothing while book is null.
 */
package com.zalratec.books.mvp.presenters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.zalratec.books.data.book.Book;
import com.zalratec.books.data.book.BookPageFinder;
import com.zalratec.books.data.book.TextSearchResult;
import com.zalratec.books.gui.views.viewcontroller.DelayedSearchController;
import com.zalratec.books.mvp.views.ISearchTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@InjectViewState
public class SearchTextPresenter extends MvpPresenter<ISearchTextView> {
	private static final String TAG = "SearchTextPresenter";

	private static final int RETRY_MAX_COUNT = 5;

	private final DelayedSearchController searchController;

	@Nullable
	private Book book;

	/**
	 * The value -1 means no search has started. init compares this value with the book's id to
	 * decide whether the old results are stale.
	 */
	private long currentBookId = -1;

	private String lastSearchText = "";
	private AtomicBoolean isSearching = new AtomicBoolean(false);
	private boolean skipNextSearchComplete = false;

	private int retryCount = 0;

	private BookPageFinder pageFinder = new BookPageFinder();

	public SearchTextPresenter() {
		searchController = new DelayedSearchController(this::searchText);
	}

	public void setBook(@Nullable Book book) {
		this.book = book;
		pageFinder.initBookParams(book);
	}

	public void init() {
		// Example: reopening the screen for book 7 after a search in book 7 keeps the results,
		// while book 9 or no book clears them.
		if (book == null || book.getBookInfo().getId() != currentBookId) {
			resetSearch();
		}
	}

	public synchronized void onSearchButtonClicked(@NonNull String searchText) {
		// A click searches again only when no search is running and either the text differs from
		// the book's last searched text or the results are unmarked.
		if (book != null && (!isSearching.get() && (!searchText.equals(book.getLastSearchedText()) || !book.isSearchResultsMarked()))) {
			searchController.onSearchTextChanged(searchText, true);
		}
	}

	public synchronized void onSearchTextChanged(@Nullable String newSearchText) {
		// The text is compared with the local lastSearchText, so repeating the same text is
		// dropped unless the book's results are unmarked.
		if (book != null && newSearchText != null && (!newSearchText.equals(lastSearchText) || !book.isSearchResultsMarked())) {
			searchController.onSearchTextChanged(newSearchText);
			this.lastSearchText = newSearchText;
		}
	}

	public synchronized void onSearchComplete(boolean success) {
		isSearching.set(false);
		getViewState().setIsSearchingViewMode(false);

		// onClearSearchButtonClicked sets this flag so that the completion of a cleared search
		// does not fill the list again.
		if (skipNextSearchComplete) {
			skipNextSearchComplete = false;
			return;
		}

		boolean isEmptyListVisible = true;
		// A failed search can still produce a list when the text could be a page number. The
		// finder gets the text and the book's results (null when there is no book) and returns the
		// list to show, or null.
		if (success || pageFinder.isPossiblePageNumber(getLastSearchText())) {
			List<TextSearchResult> searchResults = book != null ? book.getSearchResults() : null;
			List<TextSearchResult> matches = pageFinder.addPageAsSearchResultToListIfPageExists(getLastSearchText(), searchResults);

			// The label shows for a null or empty list. A null list sends nothing new, so the
			// previous results stay on screen.
			isEmptyListVisible = matches == null || matches.size() == 0;
			if (matches != null) {
				getViewState().onSearchResultsAvailable(matches);
			}
		}

		getViewState().setEmptyListLabelVisibility(isEmptyListVisible);
	}

	public synchronized void onResultItemClicked(TextSearchResult searchResult) {
		if (book == null || searchResult == null || isSearching.get()) {
			return;
		}
		// Pending delayed searches are cancelled before navigating, so none fires after the screen
		// closes.
		searchController.cancel();
		book.navigateToPosition(searchResult.getContextStartPos(), true);
		getViewState().setIsSearchingViewMode(false);
		getViewState().closeScreen(true);
	}

	public void onBackButtonClicked() {
		// Back is ignored while a search runs, which keeps the screen open until onSearchComplete.
		if (!isSearching.get()) {
			resetSearch();
			getViewState().closeScreen(false);
		}
	}

	public synchronized void onClearSearchButtonClicked() {
		resetSearch();
		// resetSearch does not stop a findText that is already running, so that search's
		// completion is marked to be skipped.
		if (isSearching.get()) {
			getViewState().setIsSearchingViewMode(false);
			skipNextSearchComplete = true;
		}
	}

	@NonNull
	public String getLastSearchText() {
		return lastSearchText;
	}

	private synchronized void searchText(@NonNull String searchText) {
		// Text shorter than two characters is searched only if it could be a page number. For
		// example, "a" empties the list, while "5" may be searched.
		boolean isSearchAllowed = book != null && (searchText.length() >= 2 || pageFinder.isPossiblePageNumber(searchText));
		if (isSearchAllowed && book != null) {
			boolean success = book.findText(searchText);
			if (success) {
				// The id is recorded only when findText starts successfully, so init keeps results
				// only for a book whose search actually began.
				currentBookId = book.getBookInfo().getId();
				retryCount = 0;
				isSearching.set(true);
				getViewState().setIsSearchingViewMode(true);
				getViewState().setEmptyListLabelVisibility(false);
			} else if (retryCount <= RETRY_MAX_COUNT) {
				// повторная попытка поиска через контроллер
				searchController.onSearchTextChanged(searchText);
				// The count is checked before it is increased, so retries run at counts 0 through
				// 5: up to six re-queues, after which a failing search is dropped silently. The
				// count resets only after a successful start.
				retryCount++;
			}
		} else {
			showEmptyResults();
		}
	}

	private void showEmptyResults() {
		// The empty list is shown with the label hidden, so a cleared or too-short query shows a
		// blank list rather than a no-results message.
		getViewState().onSearchResultsAvailable(new ArrayList<>());
		getViewState().setEmptyListLabelVisibility(false);
	}

	private synchronized void resetSearch() {
		if (book != null) {
			// Clearing both the book's results and lastSearchText means the equality checks in the
			// click and text handlers no longer block the same query.
			book.clearSearchResults();
		}
		searchController.cancel();
		lastSearchText = "";
		currentBookId = -1;
		getViewState().onClearSearchInput();
		showEmptyResults();
	}
}

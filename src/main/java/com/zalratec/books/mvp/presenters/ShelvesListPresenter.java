/*
 * Drives the paged list of shelves. fetchMoreShelves asks ShelvesFetcher for 20 more shelves and
 * reports loading, new-item counts or errors to the view. The fetcher owns the accumulated list,
 * and getFetchedShelves returns it as is, so the view reads shelves from there rather than from
 * callback arguments. Every attachView refreshes the cached state of each shelf book and announces
 * the whole list again.
 */
package com.zalratec.books.mvp.presenters;

import android.support.annotation.NonNull;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.zalratec.books.App;
import com.zalratec.books.api.CachedServerBooks;
import com.zalratec.books.api.ErrorInfo;
import com.zalratec.books.api.ShelvesFetcher;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.data.book.Shelf;
import com.zalratec.books.mvp.views.IShelvesListMvpView;
import com.zalratec.books.utils.StatisticsHelper;

import java.util.List;

import javax.inject.Inject;

@InjectViewState
public class ShelvesListPresenter extends MvpPresenter<IShelvesListMvpView> {
	@Inject StatisticsHelper statisticsHelper;
	@Inject ShelvesFetcher shelvesFetcher;
	@Inject CachedServerBooks cachedServerBooks;

	public ShelvesListPresenter() {
		App.getShelvesComponent().inject(this);
	}

	@Override
	public void attachView(IShelvesListMvpView mvpView) {
		super.attachView(mvpView);

		// Runs on every attach, so book states that changed in CachedServerBooks while the view
		// was detached are read again.
		updateBooksDownloadState();
	}

	/**
	 * The loading indicator depends on whether the fetcher holds any shelves yet: with 0 shelves
	 * the view gets onLoadingFirst, with 20 it gets onLoadingMore.
	 */
	public void fetchMoreShelves() {
		if (shelvesFetcher.getAllFetchedShelves().size() == 0)
			getViewState().onLoadingFirst();
		else
			getViewState().onLoadingMore();

		// A non-null count means success. On failure a null errorText becomes an empty string, so
		// ErrorInfo always receives text.
		shelvesFetcher.fetchMoreShelves(20, (numNewItems, errorText, errorCode) -> {
			if (numNewItems != null) {
				getViewState().onMoreItemsLoaded(numNewItems);
			} else {
				if (errorText == null)
					errorText = "";
				getViewState().onError(new ErrorInfo(errorText, errorCode));
			}
		});
	}

	@NonNull
	public List<Shelf> getFetchedShelves() {
		return shelvesFetcher.getAllFetchedShelves();
	}

	public boolean isProcessingGetShelvesRequest() {
		return shelvesFetcher.isProcessingRequest();
	}

	/**
	 * Returns false while a request is running, so repeated paging triggers cannot start
	 * overlapping requests.
	 */
	public boolean canLoadMoreShelves() {
		return shelvesFetcher.canLoadMore() && !shelvesFetcher.isProcessingRequest();
	}

	public void onShelfClicked(@NonNull Shelf shelf) {
		statisticsHelper.logCurrentScreen("\u041f\u043e\u043b\u043a\u0430");
		statisticsHelper.logShelfOpenEvent(shelf.title);

		getViewState().openShelfScreen(shelf);
	}

	public void clearCache() {
		shelvesFetcher.clearCache();
	}

	public void updateBooksDownloadState() {
		// Обновляем состояние книг (файл скачан или нет)
		List<Shelf> shelves = shelvesFetcher.getAllFetchedShelves();
		if (shelves.size() > 0) {
			// The full shelf count is reported as new items, so with 40 shelves the view gets
			// onMoreItemsLoaded(40). With no shelves the view is not called.
			int numNewItems = shelves.size();
			for (Shelf shelf : shelves) {
				if (shelf.books != null) {
					for (BookInfo bookInfo : shelf.books)
						cachedServerBooks.refreshBookInfoParamsFromCache(bookInfo);
				}
			}
			getViewState().onMoreItemsLoaded(numNewItems);
		}
	}
}

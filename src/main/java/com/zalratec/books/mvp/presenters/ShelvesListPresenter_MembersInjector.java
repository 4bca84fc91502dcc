/*
 * Fills the three @Inject fields of a ShelvesListPresenter from providers: statistics helper,
 * shelves fetcher and cached books. create and the constructor only keep the providers. Each
 * injectMembers call fetches one value from every provider and passes it to a static setter, which
 * assigns the package-visible field directly.
 */
package com.zalratec.books.mvp.presenters;

import com.zalratec.books.api.CachedServerBooks;
import com.zalratec.books.api.ShelvesFetcher;
import com.zalratec.books.utils.StatisticsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ShelvesListPresenter_MembersInjector
		implements MembersInjector<ShelvesListPresenter> {
	/**
	 * Not opened until injectMembers runs, so each presenter receives whatever instance its
	 * provider yields at injection time.
	 */
	private final Provider<StatisticsHelper> statisticsHelperProvider;
	private final Provider<ShelvesFetcher> shelvesFetcherProvider;
	private final Provider<CachedServerBooks> cachedServerBooksProvider;

	public ShelvesListPresenter_MembersInjector(
			Provider<StatisticsHelper> statisticsHelperProvider,
			Provider<ShelvesFetcher> shelvesFetcherProvider,
			Provider<CachedServerBooks> cachedServerBooksProvider) {
		this.statisticsHelperProvider = statisticsHelperProvider;
		this.shelvesFetcherProvider = shelvesFetcherProvider;
		this.cachedServerBooksProvider = cachedServerBooksProvider;
	}

	public static MembersInjector<ShelvesListPresenter> create(
			Provider<StatisticsHelper> statisticsHelperProvider,
			Provider<ShelvesFetcher> shelvesFetcherProvider,
			Provider<CachedServerBooks> cachedServerBooksProvider) {
		return new ShelvesListPresenter_MembersInjector(statisticsHelperProvider, shelvesFetcherProvider, cachedServerBooksProvider);
	}

	/**
	 * Fields are assigned in a fixed order. The presenter's constructor calls the shelves
	 * component's inject, so the fields are set before any other presenter method runs.
	 */
	@Override
	public final void injectMembers(ShelvesListPresenter instance) {
		injectStatisticsHelper(instance, statisticsHelperProvider.get());
		injectShelvesFetcher(instance, shelvesFetcherProvider.get());
		injectCachedServerBooks(instance, cachedServerBooksProvider.get());
	}

	public static void injectStatisticsHelper(ShelvesListPresenter instance, StatisticsHelper statisticsHelper) {
		instance.statisticsHelper = statisticsHelper;
	}

	public static void injectShelvesFetcher(ShelvesListPresenter instance, ShelvesFetcher shelvesFetcher) {
		instance.shelvesFetcher = shelvesFetcher;
	}

	public static void injectCachedServerBooks(ShelvesListPresenter instance, CachedServerBooks cachedServerBooks) {
		instance.cachedServerBooks = cachedServerBooks;
	}
}

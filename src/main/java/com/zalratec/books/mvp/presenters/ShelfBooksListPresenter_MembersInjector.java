/*
 * Fills the five @Inject fields of a ShelfBooksListPresenter from providers. create and the
 * constructor only store the providers. Each injectMembers call fetches one value from every
 * provider and hands it to a static setter, always in the order context, book manager, cached
 * books, matcher, downloads manager. The setters assign package-visible fields directly, which is
 * why this class shares the presenter's package, and each setter can also be called alone to set
 * one field.
 */
package com.zalratec.books.mvp.presenters;

import android.content.Context;

import com.zalratec.books.api.BookItemMatcher;
import com.zalratec.books.api.CachedServerBooks;
import com.zalratec.books.api.ServerBookDownloadsManager;
import com.zalratec.books.data.book.BookManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ShelfBooksListPresenter_MembersInjector
		implements MembersInjector<ShelfBooksListPresenter> {
	/**
	 * Providers are not opened until injectMembers runs, so each presenter gets whatever instance
	 * the provider yields at that moment, shared or new according to its binding.
	 */
	private final Provider<Context> contextProvider;
	private final Provider<BookManager> bookManagerProvider;
	private final Provider<CachedServerBooks> cachedServerBooksProvider;
	private final Provider<BookItemMatcher> bookItemMatcherProvider;
	private final Provider<ServerBookDownloadsManager> downloadsManagerProvider;

	public ShelfBooksListPresenter_MembersInjector(
			Provider<Context> contextProvider,
			Provider<BookManager> bookManagerProvider,
			Provider<CachedServerBooks> cachedServerBooksProvider,
			Provider<BookItemMatcher> bookItemMatcherProvider,
			Provider<ServerBookDownloadsManager> downloadsManagerProvider) {
		this.contextProvider = contextProvider;
		this.bookManagerProvider = bookManagerProvider;
		this.cachedServerBooksProvider = cachedServerBooksProvider;
		this.bookItemMatcherProvider = bookItemMatcherProvider;
		this.downloadsManagerProvider = downloadsManagerProvider;
	}

	public static MembersInjector<ShelfBooksListPresenter> create(
			Provider<Context> contextProvider,
			Provider<BookManager> bookManagerProvider,
			Provider<CachedServerBooks> cachedServerBooksProvider,
			Provider<BookItemMatcher> bookItemMatcherProvider,
			Provider<ServerBookDownloadsManager> downloadsManagerProvider) {
		return new ShelfBooksListPresenter_MembersInjector(contextProvider, bookManagerProvider, cachedServerBooksProvider, bookItemMatcherProvider, downloadsManagerProvider);
	}

	@Override
	public final void injectMembers(ShelfBooksListPresenter instance) {
		// get is called here on every injection, so injecting two presenters calls each provider
		// twice.
		injectAppContext(instance, contextProvider.get());
		injectBookManager(instance, bookManagerProvider.get());
		injectCachedServerBooks(instance, cachedServerBooksProvider.get());
		injectBookItemMatcher(instance, bookItemMatcherProvider.get());
		injectDownloadsManager(instance, downloadsManagerProvider.get());
	}

	/**
	 * The parameter is named appContext but it is written to the presenter's field named context,
	 * so search by the field name when tracing where it is used.
	 */
	public static void injectAppContext(ShelfBooksListPresenter instance, Context appContext) {
		instance.context = appContext;
	}

	public static void injectBookManager(ShelfBooksListPresenter instance, BookManager bookManager) {
		instance.bookManager = bookManager;
	}

	public static void injectCachedServerBooks(ShelfBooksListPresenter instance, CachedServerBooks cachedServerBooks) {
		instance.cachedServerBooks = cachedServerBooks;
	}

	public static void injectBookItemMatcher(ShelfBooksListPresenter instance, BookItemMatcher bookItemMatcher) {
		instance.bookItemMatcher = bookItemMatcher;
	}

	public static void injectDownloadsManager(ShelfBooksListPresenter instance, ServerBookDownloadsManager downloadsManager) {
		instance.downloadsManager = downloadsManager;
	}
}

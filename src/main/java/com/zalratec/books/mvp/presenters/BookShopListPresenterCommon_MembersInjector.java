/*
 * Sets the five injected fields of a BookShopListPresenterCommon from Dagger providers. The
 * constructor and create only store the providers. injectMembers calls get on each provider in a
 * fixed order: context, book manager, API helper, cached server books, statistics helper. It
 * writes each value through the matching static inject method, which assigns the field directly,
 * so the target fields must be reachable from this package.
 */
package com.zalratec.books.mvp.presenters;

import android.content.Context;

import com.zalratec.books.api.CachedServerBooks;
import com.zalratec.books.api.IApiHelper;
import com.zalratec.books.data.book.BookManager;
import com.zalratec.books.utils.StatisticsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BookShopListPresenterCommon_MembersInjector
    implements MembersInjector<BookShopListPresenterCommon> {
  /**
   * Each provider is queried once per injectMembers call. Whether it hands out a shared or a new
   * object depends on its binding.
   */
  private final Provider<Context> appContextProvider;

  private final Provider<BookManager> bookManagerProvider;

  private final Provider<IApiHelper> apiHelperProvider;

  private final Provider<CachedServerBooks> cachedServerBooksProvider;

  private final Provider<StatisticsHelper> statisticsHelperProvider;

  public BookShopListPresenterCommon_MembersInjector(
      Provider<Context> appContextProvider,
      Provider<BookManager> bookManagerProvider,
      Provider<IApiHelper> apiHelperProvider,
      Provider<CachedServerBooks> cachedServerBooksProvider,
      Provider<StatisticsHelper> statisticsHelperProvider) {
    this.appContextProvider = appContextProvider;
    this.bookManagerProvider = bookManagerProvider;
    this.apiHelperProvider = apiHelperProvider;
    this.cachedServerBooksProvider = cachedServerBooksProvider;
    this.statisticsHelperProvider = statisticsHelperProvider;
  }

  public static MembersInjector<BookShopListPresenterCommon> create(
      Provider<Context> appContextProvider,
      Provider<BookManager> bookManagerProvider,
      Provider<IApiHelper> apiHelperProvider,
      Provider<CachedServerBooks> cachedServerBooksProvider,
      Provider<StatisticsHelper> statisticsHelperProvider) {
    return new BookShopListPresenterCommon_MembersInjector(
        appContextProvider,
        bookManagerProvider,
        apiHelperProvider,
        cachedServerBooksProvider,
        statisticsHelperProvider);
  }

  @Override
  public final void injectMembers(BookShopListPresenterCommon instance) {
    // Fields are set one at a time, so if a later get throws, the fields assigned before it keep
    // their new values.
    injectAppContext(instance, appContextProvider.get());
    injectBookManager(instance, bookManagerProvider.get());
    injectApiHelper(instance, apiHelperProvider.get());
    injectCachedServerBooks(instance, cachedServerBooksProvider.get());
    injectStatisticsHelper(instance, statisticsHelperProvider.get());
  }

  /**
   * Can be called on its own to set just this field. The value, null included, overwrites the
   * field without any check.
   */
  public static void injectAppContext(BookShopListPresenterCommon instance, Context appContext) {
    instance.context = appContext;
  }

  public static void injectBookManager(
      BookShopListPresenterCommon instance, BookManager bookManager) {
    instance.bookManager = bookManager;
  }

  public static void injectApiHelper(BookShopListPresenterCommon instance, IApiHelper apiHelper) {
    instance.apiHelper = apiHelper;
  }

  public static void injectCachedServerBooks(
      BookShopListPresenterCommon instance, CachedServerBooks cachedServerBooks) {
    instance.cachedServerBooks = cachedServerBooks;
  }

  public static void injectStatisticsHelper(
      BookShopListPresenterCommon instance, StatisticsHelper statisticsHelper) {
    instance.statisticsHelper = statisticsHelper;
  }
}

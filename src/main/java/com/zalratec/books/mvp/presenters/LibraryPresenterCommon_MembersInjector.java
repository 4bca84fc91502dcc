/*
 * Fills the dependency fields of a LibraryPresenterCommon from seven javax.inject Providers. The
 * constructor or create() stores the providers, and injectMembers then calls get() on each one
 * once per instance and passes the result to a static setter that writes one field directly. The
 * setters are public and static so the injector of a subclass can reuse them for the inherited
 * fields. Whether a get() call returns a new object or a shared one is up to each provider.
 */
package com.zalratec.books.mvp.presenters;

import android.content.Context;

import com.zalratec.books.api.CachedServerBooks;
import com.zalratec.books.api.ServerSearchBookInteractor;
import com.zalratec.books.data.UserSettings;
import com.zalratec.books.data.book.BookManager;
import com.zalratec.books.data.book.OpenedBookHistory;
import com.zalratec.books.utils.StatisticsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LibraryPresenterCommon_MembersInjector implements MembersInjector<LibraryPresenterCommon> {
  /**
   * Each provider field is final and set once in the constructor; nothing checks for null, so a
   * null provider fails only when injectMembers calls get() on it.
   */
  private final Provider<Context> appContextProvider;

  private final Provider<BookManager> bookManagerProvider;

  private final Provider<StatisticsHelper> statisticsHelperProvider;

  private final Provider<UserSettings> userSettingsProvider;

  private final Provider<OpenedBookHistory> openedBookHistoryProvider;

  private final Provider<ServerSearchBookInteractor> serverSearchInteractorProvider;

  private final Provider<CachedServerBooks> cachedServerBooksProvider;

  public LibraryPresenterCommon_MembersInjector(
      Provider<Context> appContextProvider,
      Provider<BookManager> bookManagerProvider,
      Provider<StatisticsHelper> statisticsHelperProvider,
      Provider<UserSettings> userSettingsProvider,
      Provider<OpenedBookHistory> openedBookHistoryProvider,
      Provider<ServerSearchBookInteractor> serverSearchInteractorProvider,
      Provider<CachedServerBooks> cachedServerBooksProvider) {
    this.appContextProvider = appContextProvider;
    this.bookManagerProvider = bookManagerProvider;
    this.statisticsHelperProvider = statisticsHelperProvider;
    this.userSettingsProvider = userSettingsProvider;
    this.openedBookHistoryProvider = openedBookHistoryProvider;
    this.serverSearchInteractorProvider = serverSearchInteractorProvider;
    this.cachedServerBooksProvider = cachedServerBooksProvider;
  }

  /**
   * Static factory equal to the constructor; the arguments must follow the same order: context,
   * book manager, statistics, settings, history, search interactor, cache.
   */
  public static MembersInjector<LibraryPresenterCommon> create(
      Provider<Context> appContextProvider,
      Provider<BookManager> bookManagerProvider,
      Provider<StatisticsHelper> statisticsHelperProvider,
      Provider<UserSettings> userSettingsProvider,
      Provider<OpenedBookHistory> openedBookHistoryProvider,
      Provider<ServerSearchBookInteractor> serverSearchInteractorProvider,
      Provider<CachedServerBooks> cachedServerBooksProvider) {
    return new LibraryPresenterCommon_MembersInjector(
        appContextProvider,
        bookManagerProvider,
        statisticsHelperProvider,
        userSettingsProvider,
        openedBookHistoryProvider,
        serverSearchInteractorProvider,
        cachedServerBooksProvider);
  }

  /**
   * Fields are written in provider order, and each get() runs now rather than at construction, so
   * if a provider throws, the earlier fields stay set and the later ones stay untouched.
   */
  @Override
  public final void injectMembers(LibraryPresenterCommon instance) {
    injectAppContext(instance, appContextProvider.get());
    injectBookManager(instance, bookManagerProvider.get());
    injectStatisticsHelper(instance, statisticsHelperProvider.get());
    injectUserSettings(instance, userSettingsProvider.get());
    injectOpenedBookHistory(instance, openedBookHistoryProvider.get());
    injectServerSearchInteractor(instance, serverSearchInteractorProvider.get());
    injectCachedServerBooks(instance, cachedServerBooksProvider.get());
  }

  /**
   * Each setter assigns the field directly with no null check, so the fields must be visible to
   * this package.
   */
  public static void injectAppContext(LibraryPresenterCommon instance, Context appContext) {
    instance.context = appContext;
  }

  public static void injectBookManager(LibraryPresenterCommon instance, BookManager bookManager) {
    instance.bookManager = bookManager;
  }

  public static void injectStatisticsHelper(LibraryPresenterCommon instance,
      StatisticsHelper statisticsHelper) {
    instance.statisticsHelper = statisticsHelper;
  }

  public static void injectUserSettings(LibraryPresenterCommon instance, UserSettings userSettings) {
    instance.userSettings = userSettings;
  }

  public static void injectOpenedBookHistory(LibraryPresenterCommon instance,
      OpenedBookHistory openedBookHistory) {
    instance.openedBookHistory = openedBookHistory;
  }

  public static void injectServerSearchInteractor(LibraryPresenterCommon instance,
      ServerSearchBookInteractor serverSearchInteractor) {
    instance.serverSearchInteractor = serverSearchInteractor;
  }

  /**
   * The LibraryPresenter injector calls this setter for the inherited field and its own same-named
   * overload for its own field.
   */
  public static void injectCachedServerBooks(LibraryPresenterCommon instance,
      CachedServerBooks cachedServerBooks) {
    instance.cachedServerBooks = cachedServerBooks;
  }
}

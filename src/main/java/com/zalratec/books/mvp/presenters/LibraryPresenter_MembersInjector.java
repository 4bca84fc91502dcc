/*
 * Fills a LibraryPresenter's fields from nine Providers set once by the constructor or create().
 * injectMembers first writes the seven inherited fields through the static setters of
 * LibraryPresenterCommon_MembersInjector. It then writes this class's own apiHelper,
 * cachedServerBooks and serverBookDownloadsManager. Each field receives the result of a separate
 * get() call made at injection time.
 */
package com.zalratec.books.mvp.presenters;

import android.content.Context;

import com.zalratec.books.api.CachedServerBooks;
import com.zalratec.books.api.IApiHelper;
import com.zalratec.books.api.ServerBookDownloadsManager;
import com.zalratec.books.api.ServerSearchBookInteractor;
import com.zalratec.books.data.UserSettings;
import com.zalratec.books.data.book.BookManager;
import com.zalratec.books.data.book.OpenedBookHistory;
import com.zalratec.books.utils.StatisticsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LibraryPresenter_MembersInjector implements MembersInjector<LibraryPresenter> {
  private final Provider<Context> appContextProvider;

  private final Provider<BookManager> bookManagerProvider;

  private final Provider<StatisticsHelper> statisticsHelperProvider;

  private final Provider<UserSettings> userSettingsProvider;

  private final Provider<OpenedBookHistory> openedBookHistoryProvider;

  private final Provider<ServerSearchBookInteractor> serverSearchInteractorProvider;

  private final Provider<CachedServerBooks> cachedServerBooksProvider;

  /**
   * This provider and the next one are used only for fields declared on LibraryPresenter.
   */
  private final Provider<IApiHelper> apiHelperProvider;

  private final Provider<ServerBookDownloadsManager> downloadsManagerProvider;

  public LibraryPresenter_MembersInjector(
      Provider<Context> appContextProvider,
      Provider<BookManager> bookManagerProvider,
      Provider<StatisticsHelper> statisticsHelperProvider,
      Provider<UserSettings> userSettingsProvider,
      Provider<OpenedBookHistory> openedBookHistoryProvider,
      Provider<ServerSearchBookInteractor> serverSearchInteractorProvider,
      Provider<CachedServerBooks> cachedServerBooksProvider,
      Provider<IApiHelper> apiHelperProvider,
      Provider<ServerBookDownloadsManager> downloadsManagerProvider) {
    this.appContextProvider = appContextProvider;
    this.bookManagerProvider = bookManagerProvider;
    this.statisticsHelperProvider = statisticsHelperProvider;
    this.userSettingsProvider = userSettingsProvider;
    this.openedBookHistoryProvider = openedBookHistoryProvider;
    this.serverSearchInteractorProvider = serverSearchInteractorProvider;
    this.cachedServerBooksProvider = cachedServerBooksProvider;
    this.apiHelperProvider = apiHelperProvider;
    this.downloadsManagerProvider = downloadsManagerProvider;
  }

  /**
   * Static factory equal to the constructor; the first seven arguments match the common injector's
   * order, followed by the API helper and the downloads manager.
   */
  public static MembersInjector<LibraryPresenter> create(
      Provider<Context> appContextProvider,
      Provider<BookManager> bookManagerProvider,
      Provider<StatisticsHelper> statisticsHelperProvider,
      Provider<UserSettings> userSettingsProvider,
      Provider<OpenedBookHistory> openedBookHistoryProvider,
      Provider<ServerSearchBookInteractor> serverSearchInteractorProvider,
      Provider<CachedServerBooks> cachedServerBooksProvider,
      Provider<IApiHelper> apiHelperProvider,
      Provider<ServerBookDownloadsManager> downloadsManagerProvider) {
    return new LibraryPresenter_MembersInjector(
        appContextProvider,
        bookManagerProvider,
        statisticsHelperProvider,
        userSettingsProvider,
        openedBookHistoryProvider,
        serverSearchInteractorProvider,
        cachedServerBooksProvider,
        apiHelperProvider,
        downloadsManagerProvider);
  }

  /**
   * Makes ten get() calls for nine providers, because the cache provider feeds two fields.
   */
  @Override
  public final void injectMembers(LibraryPresenter instance) {
    // These setters belong to the other class, so each call must name it; otherwise the
    // unqualified injectCachedServerBooks call would resolve to this class's overload.
    LibraryPresenterCommon_MembersInjector.injectAppContext(instance, appContextProvider.get());
    LibraryPresenterCommon_MembersInjector
        .injectBookManager(instance, bookManagerProvider.get());
    LibraryPresenterCommon_MembersInjector
        .injectStatisticsHelper(instance, statisticsHelperProvider.get());
    LibraryPresenterCommon_MembersInjector
        .injectUserSettings(instance, userSettingsProvider.get());
    LibraryPresenterCommon_MembersInjector
        .injectOpenedBookHistory(instance, openedBookHistoryProvider.get());
    LibraryPresenterCommon_MembersInjector
        .injectServerSearchInteractor(instance, serverSearchInteractorProvider.get());
    LibraryPresenterCommon_MembersInjector
        .injectCachedServerBooks(instance, cachedServerBooksProvider.get());
    // From here on, unqualified calls go to this class's own setters.
    injectApiHelper(instance, apiHelperProvider.get());
    // This sets LibraryPresenter's own cachedServerBooks field, which hides the inherited one
    // set above. Each field gets its own get() call, so they hold the
    // same object only if the provider returns the same one both times.
    injectCachedServerBooks(instance, cachedServerBooksProvider.get());
    injectDownloadsManager(instance, downloadsManagerProvider.get());
  }

  /**
   * The parameter is the IApiHelper interface, so any implementation the provider supplies is
   * accepted.
   */
  public static void injectApiHelper(LibraryPresenter instance, IApiHelper apiHelper) {
    instance.apiHelper = apiHelper;
  }

  /**
   * This has the same name as the common injector's method but takes a different parameter type
   * and writes LibraryPresenter's own cachedServerBooks. Calls must name the right class.
   */
  public static void injectCachedServerBooks(LibraryPresenter instance,
      CachedServerBooks cachedServerBooks) {
    instance.cachedServerBooks = cachedServerBooks;
  }

  /**
   * The setter name and parameter say downloadsManager, but it writes the field
   * serverBookDownloadsManager.
   */
  public static void injectDownloadsManager(LibraryPresenter instance,
      ServerBookDownloadsManager downloadsManager) {
    instance.serverBookDownloadsManager = downloadsManager;
  }
}

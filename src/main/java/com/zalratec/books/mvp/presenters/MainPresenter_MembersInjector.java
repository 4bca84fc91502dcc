/*
 * Populates a MainPresenter's injected fields as a Dagger MembersInjector, covering its inherited
 * fields and the one field it declares itself. injectMembers works in three stages, in order: the
 * static injectors of BookOpenPresenterCommon_MembersInjector, then those of
 * MainPresenterCommon_MembersInjector, then injectCachedServerBooks. It holds the same nine
 * providers as the MainPresenterCommon injector plus one for CachedServerBooks, and asks none of
 * them for a value until injectMembers runs.
 */
package com.zalratec.books.mvp.presenters;

import android.content.Context;

import com.zalratec.books.api.CachedServerBooks;
import com.zalratec.books.data.UserSettings;
import com.zalratec.books.data.book.BookManager;
import com.zalratec.books.data.book.OpenedBookHistory;
import com.zalratec.books.gui.misc.BookEngineErrorMailer;
import com.zalratec.books.interactors.actions.BookOpenInteractorFactory;
import com.zalratec.books.interactors.actions.IBookAccessibilityChecker;
import com.zalratec.books.utils.StatisticsHelper;
import com.zalratec.books.utils.funnelstatistics.IFunnelStatisticsCollector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainPresenter_MembersInjector implements MembersInjector<MainPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<BookManager> bookManagerProvider;

  private final Provider<BookOpenInteractorFactory> bookOpenInteractorFactoryProvider;

  private final Provider<IBookAccessibilityChecker> bookAccessibilityCheckerProvider;

  private final Provider<BookEngineErrorMailer> engineErrorMailerProvider;

  private final Provider<UserSettings> userSettingsProvider;

  private final Provider<StatisticsHelper> statisticsHelperProvider;

  private final Provider<IFunnelStatisticsCollector> funnelStatisticsCollectorProvider;

  private final Provider<OpenedBookHistory> openedBookHistoryProvider;

  /**
   * The only provider with no counterpart in MainPresenterCommon_MembersInjector; it backs the
   * cachedServerBooks field.
   */
  private final Provider<CachedServerBooks> cachedServerBooksProvider;

  /**
   * Parameter order matches create and the MainPresenterCommon injector, with the
   * CachedServerBooks provider appended last.
   */
  public MainPresenter_MembersInjector(
      Provider<Context> contextProvider,
      Provider<BookManager> bookManagerProvider,
      Provider<BookOpenInteractorFactory> bookOpenInteractorFactoryProvider,
      Provider<IBookAccessibilityChecker> bookAccessibilityCheckerProvider,
      Provider<BookEngineErrorMailer> engineErrorMailerProvider,
      Provider<UserSettings> userSettingsProvider,
      Provider<StatisticsHelper> statisticsHelperProvider,
      Provider<IFunnelStatisticsCollector> funnelStatisticsCollectorProvider,
      Provider<OpenedBookHistory> openedBookHistoryProvider,
      Provider<CachedServerBooks> cachedServerBooksProvider) {
    this.contextProvider = contextProvider;
    this.bookManagerProvider = bookManagerProvider;
    this.bookOpenInteractorFactoryProvider = bookOpenInteractorFactoryProvider;
    this.bookAccessibilityCheckerProvider = bookAccessibilityCheckerProvider;
    this.engineErrorMailerProvider = engineErrorMailerProvider;
    this.userSettingsProvider = userSettingsProvider;
    this.statisticsHelperProvider = statisticsHelperProvider;
    this.funnelStatisticsCollectorProvider = funnelStatisticsCollectorProvider;
    this.openedBookHistoryProvider = openedBookHistoryProvider;
    this.cachedServerBooksProvider = cachedServerBooksProvider;
  }

  public static MembersInjector<MainPresenter> create(
      Provider<Context> contextProvider,
      Provider<BookManager> bookManagerProvider,
      Provider<BookOpenInteractorFactory> bookOpenInteractorFactoryProvider,
      Provider<IBookAccessibilityChecker> bookAccessibilityCheckerProvider,
      Provider<BookEngineErrorMailer> engineErrorMailerProvider,
      Provider<UserSettings> userSettingsProvider,
      Provider<StatisticsHelper> statisticsHelperProvider,
      Provider<IFunnelStatisticsCollector> funnelStatisticsCollectorProvider,
      Provider<OpenedBookHistory> openedBookHistoryProvider,
      Provider<CachedServerBooks> cachedServerBooksProvider) {
    return new MainPresenter_MembersInjector(
        contextProvider,
        bookManagerProvider,
        bookOpenInteractorFactoryProvider,
        bookAccessibilityCheckerProvider,
        engineErrorMailerProvider,
        userSettingsProvider,
        statisticsHelperProvider,
        funnelStatisticsCollectorProvider,
        openedBookHistoryProvider,
        cachedServerBooksProvider);
  }

  @Override
  public final void injectMembers(MainPresenter instance) {
    // Rather than delegating to a MainPresenterCommon_MembersInjector instance, this calls the
    // superclasses' static injectors directly with this injector's own providers. A field added to
    // a superclass is therefore set here only if a matching call is added here as well.
    BookOpenPresenterCommon_MembersInjector.injectAppContext(instance, contextProvider.get());
    BookOpenPresenterCommon_MembersInjector.injectBookManager(instance, bookManagerProvider.get());
    BookOpenPresenterCommon_MembersInjector.injectBookOpenInteractorFactory(
        instance, bookOpenInteractorFactoryProvider.get());
    BookOpenPresenterCommon_MembersInjector.injectBookAccessibilityChecker(
        instance, bookAccessibilityCheckerProvider.get());
    BookOpenPresenterCommon_MembersInjector.injectEngineErrorMailer(
        instance, engineErrorMailerProvider.get());
    // Second stage sets MainPresenterCommon's own fields. The context, book manager and interactor
    // factory providers are queried again here, once for each field they fill.
    MainPresenterCommon_MembersInjector.injectAppContext(instance, contextProvider.get());
    MainPresenterCommon_MembersInjector.injectUserSettings(instance, userSettingsProvider.get());
    MainPresenterCommon_MembersInjector.injectBookManager(instance, bookManagerProvider.get());
    MainPresenterCommon_MembersInjector.injectStatisticsHelper(
        instance, statisticsHelperProvider.get());
    MainPresenterCommon_MembersInjector.injectFunnelStatisticsCollector(
        instance, funnelStatisticsCollectorProvider.get());
    MainPresenterCommon_MembersInjector.injectOpenedBookHistory(
        instance, openedBookHistoryProvider.get());
    MainPresenterCommon_MembersInjector.injectBookOpenInteractorFactory(
        instance, bookOpenInteractorFactoryProvider.get());
    // Last stage sets the single field MainPresenter declares itself.
    injectCachedServerBooks(instance, cachedServerBooksProvider.get());
  }

  /**
   * Public and static so it can be called on a MainPresenter without building this injector; a
   * null value is stored unchecked.
   */
  public static void injectCachedServerBooks(MainPresenter instance,
      CachedServerBooks cachedServerBooks) {
    instance.cachedServerBooks = cachedServerBooks;
  }
}

/*
 * Fills the injected fields of a MainPresenterCommon from nine javax.inject Providers, as a Dagger
 * MembersInjector. The constructor and create only store the providers; values are fetched only
 * when injectMembers runs. injectMembers first sets fields through
 * BookOpenPresenterCommon_MembersInjector's static methods, then sets this class's own fields
 * through the static inject methods below. Those static methods are public so other injectors,
 * such as the one for MainPresenter, can reuse them on subclass instances.
 */
package com.zalratec.books.mvp.presenters;

import android.content.Context;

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

public final class MainPresenterCommon_MembersInjector implements MembersInjector<MainPresenterCommon> {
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
   * Only keeps the providers and calls no provider's get(), so a binding that throws does so
   * later, inside injectMembers, not at construction.
   */
  public MainPresenterCommon_MembersInjector(
      Provider<Context> contextProvider,
      Provider<BookManager> bookManagerProvider,
      Provider<BookOpenInteractorFactory> bookOpenInteractorFactoryProvider,
      Provider<IBookAccessibilityChecker> bookAccessibilityCheckerProvider,
      Provider<BookEngineErrorMailer> engineErrorMailerProvider,
      Provider<UserSettings> userSettingsProvider,
      Provider<StatisticsHelper> statisticsHelperProvider,
      Provider<IFunnelStatisticsCollector> funnelStatisticsCollectorProvider,
      Provider<OpenedBookHistory> openedBookHistoryProvider) {
    this.contextProvider = contextProvider;
    this.bookManagerProvider = bookManagerProvider;
    this.bookOpenInteractorFactoryProvider = bookOpenInteractorFactoryProvider;
    this.bookAccessibilityCheckerProvider = bookAccessibilityCheckerProvider;
    this.engineErrorMailerProvider = engineErrorMailerProvider;
    this.userSettingsProvider = userSettingsProvider;
    this.statisticsHelperProvider = statisticsHelperProvider;
    this.funnelStatisticsCollectorProvider = funnelStatisticsCollectorProvider;
    this.openedBookHistoryProvider = openedBookHistoryProvider;
  }

  /**
   * Static factory equivalent to the constructor, returning the injector typed as the
   * MembersInjector interface.
   */
  public static MembersInjector<MainPresenterCommon> create(
      Provider<Context> contextProvider,
      Provider<BookManager> bookManagerProvider,
      Provider<BookOpenInteractorFactory> bookOpenInteractorFactoryProvider,
      Provider<IBookAccessibilityChecker> bookAccessibilityCheckerProvider,
      Provider<BookEngineErrorMailer> engineErrorMailerProvider,
      Provider<UserSettings> userSettingsProvider,
      Provider<StatisticsHelper> statisticsHelperProvider,
      Provider<IFunnelStatisticsCollector> funnelStatisticsCollectorProvider,
      Provider<OpenedBookHistory> openedBookHistoryProvider) {
    return new MainPresenterCommon_MembersInjector(
        contextProvider,
        bookManagerProvider,
        bookOpenInteractorFactoryProvider,
        bookAccessibilityCheckerProvider,
        engineErrorMailerProvider,
        userSettingsProvider,
        statisticsHelperProvider,
        funnelStatisticsCollectorProvider,
        openedBookHistoryProvider);
  }

  @Override
  public final void injectMembers(MainPresenterCommon instance) {
    // Fields reached through BookOpenPresenterCommon_MembersInjector are set first, then the ones
    // declared here. Each call asks its provider anew, so the context, book manager and interactor
    // factory providers are each queried twice per injection, once for each field they fill.
    BookOpenPresenterCommon_MembersInjector.injectAppContext(instance, contextProvider.get());
    BookOpenPresenterCommon_MembersInjector.injectBookManager(instance, bookManagerProvider.get());
    BookOpenPresenterCommon_MembersInjector.injectBookOpenInteractorFactory(
        instance, bookOpenInteractorFactoryProvider.get());
    BookOpenPresenterCommon_MembersInjector.injectBookAccessibilityChecker(
        instance, bookAccessibilityCheckerProvider.get());
    BookOpenPresenterCommon_MembersInjector.injectEngineErrorMailer(
        instance, engineErrorMailerProvider.get());
    // This write goes into context2, a field separate from the context set above through
    // BookOpenPresenterCommon_MembersInjector; whether both get the same object depends on the
    // provider's scope.
    injectAppContext(instance, contextProvider.get());
    injectUserSettings(instance, userSettingsProvider.get());
    injectBookManager(instance, bookManagerProvider.get());
    injectStatisticsHelper(instance, statisticsHelperProvider.get());
    injectFunnelStatisticsCollector(instance, funnelStatisticsCollectorProvider.get());
    injectOpenedBookHistory(instance, openedBookHistoryProvider.get());
    injectBookOpenInteractorFactory(instance, bookOpenInteractorFactoryProvider.get());
  }

  /**
   * Each static injector is a single assignment with no null check, so a null from a provider is
   * stored as it is.
   */
  public static void injectAppContext(MainPresenterCommon instance, Context appContext) {
    instance.context2 = appContext;
  }

  public static void injectUserSettings(MainPresenterCommon instance, UserSettings userSettings) {
    instance.userSettings = userSettings;
  }

  public static void injectBookManager(MainPresenterCommon instance, BookManager bookManager) {
    instance.bookManager2 = bookManager;
  }

  public static void injectStatisticsHelper(MainPresenterCommon instance,
      StatisticsHelper statisticsHelper) {
    instance.statisticsHelper = statisticsHelper;
  }

  public static void injectFunnelStatisticsCollector(MainPresenterCommon instance,
      IFunnelStatisticsCollector funnelStatisticsCollector) {
    instance.funnelStatisticsCollector = funnelStatisticsCollector;
  }

  public static void injectOpenedBookHistory(MainPresenterCommon instance,
      OpenedBookHistory openedBookHistory) {
    instance.openedBookHistory = openedBookHistory;
  }

  /**
   * Targets bookOpenInteractorFactory2, a field distinct from the one set through
   * BookOpenPresenterCommon_MembersInjector.
   */
  public static void injectBookOpenInteractorFactory(MainPresenterCommon instance,
      BookOpenInteractorFactory bookOpenInteractorFactory) {
    instance.bookOpenInteractorFactory2 = bookOpenInteractorFactory;
  }
}

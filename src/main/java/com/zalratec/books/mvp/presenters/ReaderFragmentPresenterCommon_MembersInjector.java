/*
 * Dagger MembersInjector that fills ReaderFragmentPresenterCommon's Context, BookManager and
 * StatisticsHelper fields from three Providers. injectMembers calls each provider once and assigns
 * the value through the public static methods, which ReaderFragmentPresenter_MembersInjector also
 * calls for subclass instances. No value is checked for null.
 */
package com.zalratec.books.mvp.presenters;

import android.content.Context;

import com.zalratec.books.data.book.BookManager;
import com.zalratec.books.utils.StatisticsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReaderFragmentPresenterCommon_MembersInjector implements MembersInjector<ReaderFragmentPresenterCommon> {
  private final Provider<Context> contextProvider;

  private final Provider<BookManager> bookManagerProvider;

  private final Provider<StatisticsHelper> statisticsHelperProvider;

  /**
   * Only stores the providers; values are fetched on each injectMembers call, not here.
   */
  public ReaderFragmentPresenterCommon_MembersInjector(
      Provider<Context> contextProvider,
      Provider<BookManager> bookManagerProvider,
      Provider<StatisticsHelper> statisticsHelperProvider) {
    this.contextProvider = contextProvider;
    this.bookManagerProvider = bookManagerProvider;
    this.statisticsHelperProvider = statisticsHelperProvider;
  }

  public static MembersInjector<ReaderFragmentPresenterCommon> create(
      Provider<Context> contextProvider,
      Provider<BookManager> bookManagerProvider,
      Provider<StatisticsHelper> statisticsHelperProvider) {
    return new ReaderFragmentPresenterCommon_MembersInjector(
        contextProvider, bookManagerProvider, statisticsHelperProvider);
  }

  /**
   * bookManager and statisticsHelper must both be set when this returns, since
   * ReaderFragmentPresenterCommon's constructor builds its QuoteInteractor from them right after
   * injection.
   */
  @Override
  public final void injectMembers(ReaderFragmentPresenterCommon instance) {
    injectAppContext(instance, contextProvider.get());
    injectBookManager(instance, bookManagerProvider.get());
    injectStatisticsHelper(instance, statisticsHelperProvider.get());
  }

  /**
   * Writes the field named context, whatever the parameter is called.
   */
  public static void injectAppContext(ReaderFragmentPresenterCommon instance, Context appContext) {
    instance.context = appContext;
  }

  public static void injectBookManager(ReaderFragmentPresenterCommon instance,
      BookManager bookManager) {
    instance.bookManager = bookManager;
  }

  public static void injectStatisticsHelper(ReaderFragmentPresenterCommon instance,
      StatisticsHelper statisticsHelper) {
    instance.statisticsHelper = statisticsHelper;
  }
}

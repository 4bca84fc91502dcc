/*
 * Injects a ReaderFragmentPresenter by calling ReaderFragmentPresenterCommon_MembersInjector's
 * static methods with its own three providers. ReaderFragmentPresenter declares no injected fields
 * of its own.
 */
package com.zalratec.books.mvp.presenters;

import android.content.Context;

import com.zalratec.books.data.book.BookManager;
import com.zalratec.books.utils.StatisticsHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReaderFragmentPresenter_MembersInjector implements MembersInjector<ReaderFragmentPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<BookManager> bookManagerProvider;

  private final Provider<StatisticsHelper> statisticsHelperProvider;

  public ReaderFragmentPresenter_MembersInjector(
      Provider<Context> contextProvider,
      Provider<BookManager> bookManagerProvider,
      Provider<StatisticsHelper> statisticsHelperProvider) {
    this.contextProvider = contextProvider;
    this.bookManagerProvider = bookManagerProvider;
    this.statisticsHelperProvider = statisticsHelperProvider;
  }

  public static MembersInjector<ReaderFragmentPresenter> create(
      Provider<Context> contextProvider,
      Provider<BookManager> bookManagerProvider,
      Provider<StatisticsHelper> statisticsHelperProvider) {
    return new ReaderFragmentPresenter_MembersInjector(
        contextProvider, bookManagerProvider, statisticsHelperProvider);
  }

  /**
   * Fetches a value from each provider once per call and assigns it through the superclass
   * injector, with no null checks.
   */
  @Override
  public final void injectMembers(ReaderFragmentPresenter instance) {
    ReaderFragmentPresenterCommon_MembersInjector.injectAppContext(instance, contextProvider.get());
    ReaderFragmentPresenterCommon_MembersInjector.injectBookManager(instance, bookManagerProvider.get());
    ReaderFragmentPresenterCommon_MembersInjector.injectStatisticsHelper(instance, statisticsHelperProvider.get());
  }
}

/*
 * Fills the two injectable fields of a ReaderPresenter from Dagger providers. The constructor or
 * create keeps the providers. injectMembers takes one instance from each provider on every call
 * and passes it to a static setter, which writes the package-visible field directly, so the
 * presenter's fields must stay non-private.
 */
package com.zalratec.books.mvp.presenters;

import com.zalratec.books.data.ReadStatsServerCollector;
import com.zalratec.books.subscribe.ServiceSubscriberHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReaderPresenter_MembersInjector implements MembersInjector<ReaderPresenter> {
  private final Provider<ReadStatsServerCollector> readStatsCollectorProvider;

  private final Provider<ServiceSubscriberHolder> subscriberHolderProvider;

  public ReaderPresenter_MembersInjector(
      Provider<ReadStatsServerCollector> readStatsCollectorProvider,
      Provider<ServiceSubscriberHolder> subscriberHolderProvider) {
    this.readStatsCollectorProvider = readStatsCollectorProvider;
    this.subscriberHolderProvider = subscriberHolderProvider;
  }

  public static MembersInjector<ReaderPresenter> create(
      Provider<ReadStatsServerCollector> readStatsCollectorProvider,
      Provider<ServiceSubscriberHolder> subscriberHolderProvider) {
    return new ReaderPresenter_MembersInjector(readStatsCollectorProvider, subscriberHolderProvider);
  }

  @Override
  public final void injectMembers(ReaderPresenter instance) {
    // The collector is set before the subscriber holder. Each get() returns a new or shared object
    // according to the provider's scope.
    injectReadStatsCollector(instance, readStatsCollectorProvider.get());
    injectSubscriberHolder(instance, subscriberHolderProvider.get());
  }

  /**
   * The static setters can be called on their own to set one field with no provider involved.
   */
  public static void injectReadStatsCollector(ReaderPresenter instance,
      ReadStatsServerCollector readStatsCollector) {
    instance.readStatsCollector = readStatsCollector;
  }

  public static void injectSubscriberHolder(ReaderPresenter instance,
      ServiceSubscriberHolder subscriberHolder) {
    instance.subscriberHolder = subscriberHolder;
  }
}

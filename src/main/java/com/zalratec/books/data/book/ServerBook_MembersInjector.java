/*
 * Dagger members injector for ServerBook. It holds a provider for the stats collector, and
 * injectMembers fetches an instance and assigns it to the package-visible field. The static
 * injectReadStatsCollector sets that field directly with a given collector.
 */
package com.zalratec.books.data.book;

import com.zalratec.books.data.ReadStatsServerCollector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ServerBook_MembersInjector implements MembersInjector<ServerBook> {
  private final Provider<ReadStatsServerCollector> readStatsCollectorProvider;

  public ServerBook_MembersInjector(Provider<ReadStatsServerCollector> readStatsCollectorProvider) {
    this.readStatsCollectorProvider = readStatsCollectorProvider;
  }

  public static MembersInjector<ServerBook> create(
      Provider<ReadStatsServerCollector> readStatsCollectorProvider) {
    return new ServerBook_MembersInjector(readStatsCollectorProvider);
  }

  @Override
  public final void injectMembers(ServerBook instance) {
    // Calls get on each injection; whether instances are shared depends on the provider's scope.
    injectReadStatsCollector(instance, readStatsCollectorProvider.get());
  }

  public static void injectReadStatsCollector(
      ServerBook instance, ReadStatsServerCollector readStatsCollector) {
    instance.readStatsCollector = readStatsCollector;
  }
}

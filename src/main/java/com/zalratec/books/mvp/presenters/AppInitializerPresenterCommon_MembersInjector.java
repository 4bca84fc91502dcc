/*
 * Fills the context, book manager and funnel statistics collector fields of an
 * AppInitializerPresenterCommon from three Providers. injectMembers takes one value from each
 * provider per call and hands it to the matching static setter, in the order context, book
 * manager, collector. The static setters can also be called on their own to set a single field.
 */
package com.zalratec.books.mvp.presenters;

import android.content.Context;

import com.zalratec.books.data.book.BookManager;
import com.zalratec.books.utils.funnelstatistics.IFunnelStatisticsCollector;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Holds the three providers and resolves none of them until injectMembers is called.
 */
public final class AppInitializerPresenterCommon_MembersInjector implements MembersInjector<AppInitializerPresenterCommon> {
  private final Provider<Context> contextProvider;

  private final Provider<BookManager> bookManagerProvider;

  private final Provider<IFunnelStatisticsCollector> funnelStatisticsCollectorProvider;

  public AppInitializerPresenterCommon_MembersInjector(Provider<Context> contextProvider,
      Provider<BookManager> bookManagerProvider,
      Provider<IFunnelStatisticsCollector> funnelStatisticsCollectorProvider) {
    this.contextProvider = contextProvider;
    this.bookManagerProvider = bookManagerProvider;
    this.funnelStatisticsCollectorProvider = funnelStatisticsCollectorProvider;
  }

  public static MembersInjector<AppInitializerPresenterCommon> create(
      Provider<Context> contextProvider,
      Provider<BookManager> bookManagerProvider,
      Provider<IFunnelStatisticsCollector> funnelStatisticsCollectorProvider) {
    return new AppInitializerPresenterCommon_MembersInjector(
        contextProvider, bookManagerProvider, funnelStatisticsCollectorProvider);
  }

  @Override
  public void injectMembers(AppInitializerPresenterCommon instance) {
    // Each get() happens when an instance is injected, so the presenter receives what the provider
    // returns at that moment rather than a value held by this injector.
    injectAppContext(instance, contextProvider.get());
    injectBookManager(instance, bookManagerProvider.get());
    injectFunnelStatisticsCollector(instance, funnelStatisticsCollectorProvider.get());
  }

  public static void injectAppContext(AppInitializerPresenterCommon instance, Context appContext) {
    // The presenter's field is assigned directly, so it must stay reachable from this package.
    instance.context = appContext;
  }

  public static void injectBookManager(
      AppInitializerPresenterCommon instance, BookManager bookManager) {
    instance.bookManager = bookManager;
  }

  public static void injectFunnelStatisticsCollector(
      AppInitializerPresenterCommon instance,
      IFunnelStatisticsCollector funnelStatisticsCollector) {
    instance.funnelStatisticsCollector = funnelStatisticsCollector;
  }
}

/*
 * Lets a component obtain the funnel statistics collector through Dagger's Factory interface. get,
 * provideInstance and proxyProvide all end in one call to the module's provide, with no caching of
 * their own.
 */
package com.zalratec.books.di;

import com.zalratec.books.utils.funnelstatistics.IFunnelStatisticsCollector;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/** A {@link Factory} for generating {@linkplain FunnelStatisticsCollectorModule#provide()}. */
public final class FunnelStatisticsCollectorModule_ProvideFactory
    implements Factory<IFunnelStatisticsCollector> {
  private final FunnelStatisticsCollectorModule module;

  public FunnelStatisticsCollectorModule_ProvideFactory(FunnelStatisticsCollectorModule module) {
    this.module = module;
  }

  @Override
  public IFunnelStatisticsCollector get() {
    return provideInstance(module);
  }

  public static IFunnelStatisticsCollector provideInstance(
      FunnelStatisticsCollectorModule module) {
    return proxyProvide(module);
  }

  /**
   * Stores the module without a null check; in DaggerAppComponent the builder has already required
   * it.
   */
  public static FunnelStatisticsCollectorModule_ProvideFactory create(
      FunnelStatisticsCollectorModule module) {
    return new FunnelStatisticsCollectorModule_ProvideFactory(module);
  }

  /**
   * A null result from provide makes checkNotNull throw NullPointerException with this message
   * instead of handing null to the caller.
   */
  public static IFunnelStatisticsCollector proxyProvide(FunnelStatisticsCollectorModule instance) {
    return Preconditions.checkNotNull(
        instance.provide(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

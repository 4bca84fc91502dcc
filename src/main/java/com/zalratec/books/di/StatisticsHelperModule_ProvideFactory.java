/*
 * Exposes the StatisticsHelper held by a StatisticsHelperModule through the Dagger Factory
 * interface. get() goes through provideInstance to proxyProvide, which returns the module's helper
 * field itself, so every request yields the same object.
 */
package com.zalratec.books.di;

import com.zalratec.books.utils.StatisticsHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class StatisticsHelperModule_ProvideFactory
    implements Factory<StatisticsHelper> {
  private final StatisticsHelperModule module;

  public StatisticsHelperModule_ProvideFactory(StatisticsHelperModule module) {
    this.module = module;
  }

  @Override
  public final StatisticsHelper get() {
    return provideInstance(module);
  }

  public static StatisticsHelper provideInstance(StatisticsHelperModule module) {
    return proxyProvide(module);
  }

  public static StatisticsHelperModule_ProvideFactory create(StatisticsHelperModule module) {
    return new StatisticsHelperModule_ProvideFactory(module);
  }

  public static StatisticsHelper proxyProvide(StatisticsHelperModule instance) {
    // Nothing checks the constructor argument, so a null helper is only caught here, as a
    // NullPointerException with this message, at the first request.
    return Preconditions.checkNotNull(instance.helper,
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

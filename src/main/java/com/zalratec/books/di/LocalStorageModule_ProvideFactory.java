/*
 * Supplies the IServerStatsLocalStorage held in a LocalStorageModule's localStorage field through
 * the Dagger Factory interface. get() routes through provideInstance to proxyProvide, which reads
 * that field on every call and returns the stored object rather than building one.
 */
package com.zalratec.books.di;

import com.zalratec.books.data.db.IServerStatsLocalStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LocalStorageModule_ProvideFactory
    implements Factory<IServerStatsLocalStorage> {
  private final LocalStorageModule module;

  public LocalStorageModule_ProvideFactory(LocalStorageModule module) {
    this.module = module;
  }

  @Override
  public final IServerStatsLocalStorage get() {
    return provideInstance(module);
  }

  public static IServerStatsLocalStorage provideInstance(LocalStorageModule module) {
    return proxyProvide(module);
  }

  public static LocalStorageModule_ProvideFactory create(LocalStorageModule module) {
    return new LocalStorageModule_ProvideFactory(module);
  }

  public static IServerStatsLocalStorage proxyProvide(LocalStorageModule instance) {
    // A null field makes checkNotNull throw a NullPointerException carrying this message, so null
    // never reaches the injector.
    return Preconditions.checkNotNull(instance.localStorage,
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

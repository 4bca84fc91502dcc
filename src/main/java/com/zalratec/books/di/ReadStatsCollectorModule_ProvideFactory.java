/*
 * Adapts ReadStatsCollectorModule's static provider method to the Dagger Factory interface. The
 * constructor stores the module and four Providers. get() hands them to provideInstance, which
 * resolves each Provider in the order context, local storage, profile manager, API helper and
 * passes the results to proxyProvide. proxyProvide calls the static module method and rejects a
 * null result. The module instance is carried along but never used, because the provider method is
 * static.
 */
package com.zalratec.books.di;

import android.content.Context;

import com.zalratec.books.api.IApiHelper;
import com.zalratec.books.data.ProfileManager;
import com.zalratec.books.data.ReadStatsServerCollector;
import com.zalratec.books.data.db.IServerStatsLocalStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ReadStatsCollectorModule_ProvideFactory
    implements Factory<ReadStatsServerCollector> {
  private final ReadStatsCollectorModule module;

  /**
   * Each dependency is held as a Provider rather than a resolved value, so resolution waits until
   * get() runs instead of happening when the factory is built.
   */
  private final Provider<Context> contextProvider;

  private final Provider<IServerStatsLocalStorage> localStorageProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  private final Provider<IApiHelper> apiHelperProvider;

  public ReadStatsCollectorModule_ProvideFactory(
      ReadStatsCollectorModule module,
      Provider<Context> contextProvider,
      Provider<IServerStatsLocalStorage> localStorageProvider,
      Provider<ProfileManager> profileManagerProvider,
      Provider<IApiHelper> apiHelperProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.localStorageProvider = localStorageProvider;
    this.profileManagerProvider = profileManagerProvider;
    this.apiHelperProvider = apiHelperProvider;
  }

  @Override
  public final ReadStatsServerCollector get() {
    return provideInstance(
        module,
        contextProvider,
        localStorageProvider,
        profileManagerProvider,
        apiHelperProvider);
  }

  public static ReadStatsServerCollector provideInstance(
      ReadStatsCollectorModule module,
      Provider<Context> contextProvider,
      Provider<IServerStatsLocalStorage> localStorageProvider,
      Provider<ProfileManager> profileManagerProvider,
      Provider<IApiHelper> apiHelperProvider) {
    // All four get() calls are made on every invocation. This method keeps nothing between calls.
    return proxyProvide(
        module,
        contextProvider.get(),
        localStorageProvider.get(),
        profileManagerProvider.get(),
        apiHelperProvider.get());
  }

  public static ReadStatsCollectorModule_ProvideFactory create(
      ReadStatsCollectorModule module,
      Provider<Context> contextProvider,
      Provider<IServerStatsLocalStorage> localStorageProvider,
      Provider<ProfileManager> profileManagerProvider,
      Provider<IApiHelper> apiHelperProvider) {
    return new ReadStatsCollectorModule_ProvideFactory(
        module,
        contextProvider,
        localStorageProvider,
        profileManagerProvider,
        apiHelperProvider);
  }

  /** Proxies {@link ReadStatsCollectorModule#provideReadStatsServerCollector(Context, IServerStatsLocalStorage, ProfileManager, IApiHelper)} . */
  public static ReadStatsServerCollector proxyProvide(
      @SuppressWarnings("unused") ReadStatsCollectorModule instance,
      Context context,
      IServerStatsLocalStorage localStorage,
      ProfileManager profileManager,
      IApiHelper apiHelper) {
    // The module method is marked @NonNull, but that does not stop a null at runtime. This check
    // turns a null into a NullPointerException with the given message.
    return Preconditions.checkNotNull(
        ReadStatsCollectorModule.provideReadStatsServerCollector(
            context, localStorage, profileManager, apiHelper),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Dagger factory that builds ServerSearchBookInteractor through the module's provides method.
 * get() passes the stored module and both providers to provideInstance, which resolves the
 * providers and hands the plain values to proxyProvide. create is the entry the component uses,
 * and proxyProvide can also be called directly with values already in hand. The factory keeps no
 * instance of its own, so reuse of one interactor depends on how the component wraps it.
 */
package com.zalratec.books.di;

import com.zalratec.books.api.CachedServerBooks;
import com.zalratec.books.api.IApiHelper;
import com.zalratec.books.api.ServerSearchBookInteractor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds a new interactor on each get(); the API helper and the cache are taken from their
 * providers at that moment.
 */
public final class ServerSearchBookInteractorModule_ProvideServerSearchBookInteractorFactory
    implements Factory<ServerSearchBookInteractor> {
  private final ServerSearchBookInteractorModule module;

  private final Provider<IApiHelper> apiHelperProvider;

  private final Provider<CachedServerBooks> cachedServerBooksProvider;

  public ServerSearchBookInteractorModule_ProvideServerSearchBookInteractorFactory(
      ServerSearchBookInteractorModule module,
      Provider<IApiHelper> apiHelperProvider,
      Provider<CachedServerBooks> cachedServerBooksProvider) {
    this.module = module;
    this.apiHelperProvider = apiHelperProvider;
    this.cachedServerBooksProvider = cachedServerBooksProvider;
  }

  @Override
  public final ServerSearchBookInteractor get() {
    return provideInstance(module, apiHelperProvider, cachedServerBooksProvider);
  }

  public static ServerSearchBookInteractor provideInstance(
      ServerSearchBookInteractorModule module,
      Provider<IApiHelper> apiHelperProvider,
      Provider<CachedServerBooks> cachedServerBooksProvider) {
    // Both providers are queried on every call, the API helper first, so each build gets whatever
    // instances they hand out at that moment.
    return proxyProvide(module, apiHelperProvider.get(), cachedServerBooksProvider.get());
  }

  public static ServerSearchBookInteractorModule_ProvideServerSearchBookInteractorFactory create(
      ServerSearchBookInteractorModule module,
      Provider<IApiHelper> apiHelperProvider,
      Provider<CachedServerBooks> cachedServerBooksProvider) {
    return new ServerSearchBookInteractorModule_ProvideServerSearchBookInteractorFactory(
        module, apiHelperProvider, cachedServerBooksProvider);
  }

  public static ServerSearchBookInteractor proxyProvide(
      ServerSearchBookInteractorModule instance,
      IApiHelper apiHelper,
      CachedServerBooks cachedServerBooks) {
    // A null result from the module becomes an exception with this message instead of being
    // returned.
    return Preconditions.checkNotNull(
        instance.provideServerSearchBookInteractor(apiHelper, cachedServerBooks),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Builds a ServerBookDownloadsManager from a BookManager and an IApiHelper, each taken from its
 * own Provider. get() forwards to provideInstance, which resolves both Providers (bookManager
 * first) and passes them to proxyProvide. proxyProvide calls the ServerBookDownloadsManager
 * constructor directly and ignores the module argument, so every call yields a new manager.
 */
package com.zalratec.books.di;

import com.zalratec.books.api.IApiHelper;
import com.zalratec.books.api.ServerBookDownloadsManager;
import com.zalratec.books.data.book.BookManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import unnamed.ServerBookDownloadsManagerModule;

public final class ServerBookDownloadsManagerModule_ProvideFactory
    implements Factory<ServerBookDownloadsManager> {
  private final ServerBookDownloadsManagerModule module;

  /**
   * Resolved again on each get(), so each new download manager receives whatever this Provider
   * returns at that moment.
   */
  private final Provider<BookManager> bookManagerProvider;

  private final Provider<IApiHelper> apiHelperProvider;

  public ServerBookDownloadsManagerModule_ProvideFactory(
      ServerBookDownloadsManagerModule module,
      Provider<BookManager> bookManagerProvider,
      Provider<IApiHelper> apiHelperProvider) {
    this.module = module;
    this.bookManagerProvider = bookManagerProvider;
    this.apiHelperProvider = apiHelperProvider;
  }

  @Override
  public final ServerBookDownloadsManager get() {
    return provideInstance(module, bookManagerProvider, apiHelperProvider);
  }

  public static ServerBookDownloadsManager provideInstance(
      ServerBookDownloadsManagerModule module,
      Provider<BookManager> bookManagerProvider,
      Provider<IApiHelper> apiHelperProvider) {
    return proxyProvide(module, bookManagerProvider.get(), apiHelperProvider.get());
  }

  public static ServerBookDownloadsManagerModule_ProvideFactory create(
      ServerBookDownloadsManagerModule module,
      Provider<BookManager> bookManagerProvider,
      Provider<IApiHelper> apiHelperProvider) {
    return new ServerBookDownloadsManagerModule_ProvideFactory(
        module, bookManagerProvider, apiHelperProvider);
  }

  public static ServerBookDownloadsManager proxyProvide(
      @SuppressWarnings("unused") ServerBookDownloadsManagerModule instance,
      BookManager bookManager,
      IApiHelper apiHelper) {
    // The constructor takes bookManager and then apiHelper, matching the proxyProvide parameters.
    // A constructor cannot yield null, so this check passes whenever the constructor returns
    // normally.
    return Preconditions.checkNotNull(new ServerBookDownloadsManager(bookManager, apiHelper),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

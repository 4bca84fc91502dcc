/*
 * Creates ShelvesFetcher objects from a BookItemMatcher, an IApiHelper and a CachedServerBooks,
 * all drawn from Providers, plus the list key stored in a ShelvesFetcherModule. get() passes the
 * module and the Providers to provideInstance, which resolves them in the order matcher, API
 * helper, cached books and calls proxyProvide. proxyProvide constructs a new ShelvesFetcher on
 * each call.
 */
package com.zalratec.books.di;

import com.zalratec.books.api.BookItemMatcher;
import com.zalratec.books.api.CachedServerBooks;
import com.zalratec.books.api.IApiHelper;
import com.zalratec.books.api.ShelvesFetcher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ShelvesFetcherModule_ProvideFactory
    implements Factory<ShelvesFetcher> {
  private final ShelvesFetcherModule module;

  private final Provider<BookItemMatcher> bookItemMatcherProvider;

  private final Provider<IApiHelper> apiHelperProvider;

  private final Provider<CachedServerBooks> cachedServerBooksProvider;

  public ShelvesFetcherModule_ProvideFactory(
      ShelvesFetcherModule module,
      Provider<BookItemMatcher> bookItemMatcherProvider,
      Provider<IApiHelper> apiHelperProvider,
      Provider<CachedServerBooks> cachedServerBooksProvider) {
    this.module = module;
    this.bookItemMatcherProvider = bookItemMatcherProvider;
    this.apiHelperProvider = apiHelperProvider;
    this.cachedServerBooksProvider = cachedServerBooksProvider;
  }

  @Override
  public final ShelvesFetcher get() {
    return provideInstance(
        module,
        bookItemMatcherProvider,
        apiHelperProvider,
        cachedServerBooksProvider);
  }

  public static ShelvesFetcher provideInstance(
      ShelvesFetcherModule module,
      Provider<BookItemMatcher> bookItemMatcherProvider,
      Provider<IApiHelper> apiHelperProvider,
      Provider<CachedServerBooks> cachedServerBooksProvider) {
    return proxyProvide(
        module,
        bookItemMatcherProvider.get(),
        apiHelperProvider.get(),
        cachedServerBooksProvider.get());
  }

  public static ShelvesFetcherModule_ProvideFactory create(
      ShelvesFetcherModule module,
      Provider<BookItemMatcher> bookItemMatcherProvider,
      Provider<IApiHelper> apiHelperProvider,
      Provider<CachedServerBooks> cachedServerBooksProvider) {
    return new ShelvesFetcherModule_ProvideFactory(
        module, bookItemMatcherProvider, apiHelperProvider, cachedServerBooksProvider);
  }

  public static ShelvesFetcher proxyProvide(
      ShelvesFetcherModule instance,
      BookItemMatcher bookItemMatcher,
      IApiHelper apiHelper,
      CachedServerBooks serverBooks) {
    // The argument order differs from the parameter order: apiHelper comes first, then
    // bookItemMatcher, serverBooks and the module's listKey. The key is not checked, so a null
    // listKey passes straight to the constructor. For example, two modules built with keys "a" and
    // "b" yield fetchers holding "a" and "b" even when they share the same Providers.
    return Preconditions.checkNotNull(
        new ShelvesFetcher(apiHelper, bookItemMatcher, serverBooks, instance.listKey),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

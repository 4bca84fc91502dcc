/*
 * Fills the five injectable fields of ServerBookDownloaderPresenter from Dagger providers. The
 * constructor or create stores one provider per field. injectMembers takes one instance from each
 * provider, in a fixed order, and passes it to a static setter that writes the package-visible
 * field directly.
 */
package com.zalratec.books.mvp.presenters;

import android.content.Context;

import com.zalratec.books.api.CachedServerBooks;
import com.zalratec.books.api.IApiHelper;
import com.zalratec.books.api.ServerBookDownloadsManager;
import com.zalratec.books.data.book.BookManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ServerBookDownloaderPresenter_MembersInjector implements MembersInjector<ServerBookDownloaderPresenter> {

  /**
   * Every injectMembers call invokes get() on each provider again, so a presenter injected twice
   * gets whatever the providers return the second time, new or shared according to their scope.
   */
  private final Provider<Context> contextProvider;

  private final Provider<BookManager> bookManagerProvider;

  private final Provider<IApiHelper> apiHelperProvider;

  private final Provider<ServerBookDownloadsManager> downloadsManagerProvider;

  private final Provider<CachedServerBooks> cachedServerBooksProvider;

  public ServerBookDownloaderPresenter_MembersInjector(
      Provider<Context> contextProvider,
      Provider<BookManager> bookManagerProvider,
      Provider<IApiHelper> apiHelperProvider,
      Provider<ServerBookDownloadsManager> downloadsManagerProvider,
      Provider<CachedServerBooks> cachedServerBooksProvider) {
    this.contextProvider = contextProvider;
    this.bookManagerProvider = bookManagerProvider;
    this.apiHelperProvider = apiHelperProvider;
    this.downloadsManagerProvider = downloadsManagerProvider;
    this.cachedServerBooksProvider = cachedServerBooksProvider;
  }

  public static MembersInjector<ServerBookDownloaderPresenter> create(
      Provider<Context> contextProvider,
      Provider<BookManager> bookManagerProvider,
      Provider<IApiHelper> apiHelperProvider,
      Provider<ServerBookDownloadsManager> downloadsManagerProvider,
      Provider<CachedServerBooks> cachedServerBooksProvider) {
    return new ServerBookDownloaderPresenter_MembersInjector(
        contextProvider,
        bookManagerProvider,
        apiHelperProvider,
        downloadsManagerProvider,
        cachedServerBooksProvider);
  }

  @Override
  public final void injectMembers(ServerBookDownloaderPresenter instance) {
    // The order is context, book manager, api helper, downloads manager, then cache. No setter
    // reads another field, so the order does not change the result.
    injectAppContext(instance, contextProvider.get());
    injectBookManager(instance, bookManagerProvider.get());
    injectApiHelper(instance, apiHelperProvider.get());
    injectServerBookDownloadsManager(instance, downloadsManagerProvider.get());
    injectCachedServerBooks(instance, cachedServerBooksProvider.get());
  }

  /**
   * Despite its name, this setter writes the field context, storing whatever Context the provider
   * returns.
   */
  public static void injectAppContext(ServerBookDownloaderPresenter instance, Context appContext) {
    instance.context = appContext;
  }

  public static void injectBookManager(ServerBookDownloaderPresenter instance,
      BookManager bookManager) {
    instance.bookManager = bookManager;
  }

  public static void injectApiHelper(ServerBookDownloaderPresenter instance, IApiHelper apiHelper) {
    instance.apiHelper = apiHelper;
  }

  /**
   * Like the other static setters, this one can be called alone to set one field with no provider.
   */
  public static void injectServerBookDownloadsManager(ServerBookDownloaderPresenter instance,
      ServerBookDownloadsManager downloadsManager) {
    instance.downloadsManager = downloadsManager;
  }

  public static void injectCachedServerBooks(ServerBookDownloaderPresenter instance,
      CachedServerBooks cachedServerBooks) {
    instance.cachedServerBooks = cachedServerBooks;
  }
}

/*
 * Dagger members injector for AboutBookPresenterCommon. It holds one Provider per injected field.
 * On every call, injectMembers asks each provider for a value and assigns it straight to the
 * presenter's package-private field through the static inject methods, which are public so
 * subclass injectors can reuse them. Whether get returns a shared or a new instance depends on the
 * provider's binding.
 */
package com.zalratec.books.mvp.presenters;

import android.content.Context;

import com.zalratec.books.data.UserSettings;
import com.zalratec.books.data.book.BookManager;
import com.zalratec.books.interactors.actions.BookDataLoaderInteractor;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AboutBookPresenterCommon_MembersInjector implements MembersInjector<AboutBookPresenterCommon> {
  private final Provider<Context> contextProvider;

  private final Provider<BookManager> bookManagerProvider;

  private final Provider<UserSettings> userSettingsProvider;

  private final Provider<BookDataLoaderInteractor> bookDataLoaderInteractorProvider;

  public AboutBookPresenterCommon_MembersInjector(Provider<Context> contextProvider,
      Provider<BookManager> bookManagerProvider, Provider<UserSettings> userSettingsProvider,
      Provider<BookDataLoaderInteractor> bookDataLoaderInteractorProvider) {
    this.contextProvider = contextProvider;
    this.bookManagerProvider = bookManagerProvider;
    this.userSettingsProvider = userSettingsProvider;
    this.bookDataLoaderInteractorProvider = bookDataLoaderInteractorProvider;
  }

  /**
   * Static factory, equal to calling the constructor with the same four providers.
   */
  public static MembersInjector<AboutBookPresenterCommon> create(
      Provider<Context> contextProvider, Provider<BookManager> bookManagerProvider,
      Provider<UserSettings> userSettingsProvider,
      Provider<BookDataLoaderInteractor> bookDataLoaderInteractorProvider) {
    return new AboutBookPresenterCommon_MembersInjector(
        contextProvider,
        bookManagerProvider,
        userSettingsProvider,
        bookDataLoaderInteractorProvider);
  }

  @Override
  public final void injectMembers(AboutBookPresenterCommon instance) {
    // Assignments follow field order: context, bookManager, userSettings, then
    // bookDataLoaderInteractor.
    injectAppContext(instance, contextProvider.get());
    injectBookManager(instance, bookManagerProvider.get());
    injectUserSettings(instance, userSettingsProvider.get());
    injectBookDataLoaderInteractor(instance, bookDataLoaderInteractorProvider.get());
  }

  /**
   * Takes a value called appContext but stores it in the field named context.
   */
  public static void injectAppContext(AboutBookPresenterCommon instance, Context appContext) {
    instance.context = appContext;
  }

  public static void injectBookManager(AboutBookPresenterCommon instance, BookManager bookManager) {
    instance.bookManager = bookManager;
  }

  public static void injectUserSettings(
      AboutBookPresenterCommon instance, UserSettings userSettings) {
    instance.userSettings = userSettings;
  }

  /**
   * Also called by AboutBookPresenter_MembersInjector.
   */
  public static void injectBookDataLoaderInteractor(
      AboutBookPresenterCommon instance, BookDataLoaderInteractor bookDataLoaderInteractor) {
    instance.bookDataLoaderInteractor = bookDataLoaderInteractor;
  }
}

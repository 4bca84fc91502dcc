/*
 * Dagger members injector for AboutBookPresenter. It keeps the same four providers as the
 * base-class injector but has no setters of its own. injectMembers pulls one value from each
 * provider and hands it to AboutBookPresenterCommon_MembersInjector's static methods, because the
 * fields it fills are declared in AboutBookPresenterCommon.
 */
package com.zalratec.books.mvp.presenters;

import android.content.Context;

import com.zalratec.books.data.UserSettings;
import com.zalratec.books.data.book.BookManager;
import com.zalratec.books.interactors.actions.BookDataLoaderInteractor;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AboutBookPresenter_MembersInjector implements MembersInjector<AboutBookPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<BookManager> bookManagerProvider;

  private final Provider<UserSettings> userSettingsProvider;

  private final Provider<BookDataLoaderInteractor> bookDataLoaderInteractorProvider;

  public AboutBookPresenter_MembersInjector(Provider<Context> contextProvider,
      Provider<BookManager> bookManagerProvider, Provider<UserSettings> userSettingsProvider,
      Provider<BookDataLoaderInteractor> bookDataLoaderInteractorProvider) {
    this.contextProvider = contextProvider;
    this.bookManagerProvider = bookManagerProvider;
    this.userSettingsProvider = userSettingsProvider;
    this.bookDataLoaderInteractorProvider = bookDataLoaderInteractorProvider;
  }

  /**
   * Static factory that wraps the given providers in a new injector.
   */
  public static MembersInjector<AboutBookPresenter> create(Provider<Context> contextProvider,
      Provider<BookManager> bookManagerProvider, Provider<UserSettings> userSettingsProvider,
      Provider<BookDataLoaderInteractor> bookDataLoaderInteractorProvider) {
    return new AboutBookPresenter_MembersInjector(
        contextProvider,
        bookManagerProvider,
        userSettingsProvider,
        bookDataLoaderInteractorProvider);
  }

  @Override
  public final void injectMembers(AboutBookPresenter instance) {
    // Each provider is read once per injection, so the presenter receives whatever the binding
    // supplies at that moment; the order matches the base injector's injectMembers.
    AboutBookPresenterCommon_MembersInjector.injectAppContext(instance, contextProvider.get());
    AboutBookPresenterCommon_MembersInjector.injectBookManager(instance, bookManagerProvider.get());
    AboutBookPresenterCommon_MembersInjector.injectUserSettings(instance, userSettingsProvider.get());
    AboutBookPresenterCommon_MembersInjector.injectBookDataLoaderInteractor(instance, bookDataLoaderInteractorProvider.get());
  }
}

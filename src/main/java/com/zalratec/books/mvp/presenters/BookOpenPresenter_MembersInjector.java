/*
 * Injects BookOpenPresenter instances with the same five dependencies as its parent: context, book
 * manager, interactor factory, accessibility checker and error mailer. It holds one Provider per
 * dependency. In injectMembers it fetches each value and delegates to the static setters of
 * BookOpenPresenterCommon_MembersInjector, since every injected field is declared in
 * BookOpenPresenterCommon. BookOpenPresenter declares no injected fields of its own, so this class
 * has no setters.
 */
package com.zalratec.books.mvp.presenters;

import android.content.Context;

import com.zalratec.books.data.book.BookManager;
import com.zalratec.books.gui.misc.BookEngineErrorMailer;
import com.zalratec.books.interactors.actions.BookOpenInteractorFactory;
import com.zalratec.books.interactors.actions.IBookAccessibilityChecker;
import com.zalratec.books.mvp.views.IBookOpenSupportingView;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Typed on BookOpenPresenter<View> so Dagger can use it for this subclass, while every write goes
 * to fields of the parent class.
 */
public final class BookOpenPresenter_MembersInjector<View extends IBookOpenSupportingView> implements MembersInjector<BookOpenPresenter<View>> {
  private final Provider<Context> contextProvider;

  private final Provider<BookManager> bookManagerProvider;

  private final Provider<BookOpenInteractorFactory> bookOpenInteractorFactoryProvider;

  private final Provider<IBookAccessibilityChecker> bookAccessibilityCheckerProvider;

  private final Provider<BookEngineErrorMailer> engineErrorMailerProvider;

  public BookOpenPresenter_MembersInjector(Provider<Context> contextProvider,
      Provider<BookManager> bookManagerProvider,
      Provider<BookOpenInteractorFactory> bookOpenInteractorFactoryProvider,
      Provider<IBookAccessibilityChecker> bookAccessibilityCheckerProvider,
      Provider<BookEngineErrorMailer> engineErrorMailerProvider) {
    this.contextProvider = contextProvider;
    this.bookManagerProvider = bookManagerProvider;
    this.bookOpenInteractorFactoryProvider = bookOpenInteractorFactoryProvider;
    this.bookAccessibilityCheckerProvider = bookAccessibilityCheckerProvider;
    this.engineErrorMailerProvider = engineErrorMailerProvider;
  }

  /**
   * Each call returns a fresh injector bound to the given providers.
   */
  public static <View extends IBookOpenSupportingView> MembersInjector<BookOpenPresenter<View>> create(
      Provider<Context> contextProvider,
      Provider<BookManager> bookManagerProvider,
      Provider<BookOpenInteractorFactory> bookOpenInteractorFactoryProvider,
      Provider<IBookAccessibilityChecker> bookAccessibilityCheckerProvider,
      Provider<BookEngineErrorMailer> engineErrorMailerProvider) {
    return new BookOpenPresenter_MembersInjector<View>(
        contextProvider,
        bookManagerProvider,
        bookOpenInteractorFactoryProvider,
        bookAccessibilityCheckerProvider,
        engineErrorMailerProvider);
  }

  @Override
  public void injectMembers(BookOpenPresenter<View> instance) {
    // Same order as the parent's injector, with the context first and the error mailer last.
    BookOpenPresenterCommon_MembersInjector.injectAppContext(instance, contextProvider.get());
    BookOpenPresenterCommon_MembersInjector.injectBookManager(instance, bookManagerProvider.get());
    BookOpenPresenterCommon_MembersInjector.injectBookOpenInteractorFactory(instance, bookOpenInteractorFactoryProvider.get());
    BookOpenPresenterCommon_MembersInjector.injectBookAccessibilityChecker(instance, bookAccessibilityCheckerProvider.get());
    BookOpenPresenterCommon_MembersInjector.injectEngineErrorMailer(instance, engineErrorMailerProvider.get());
  }
}

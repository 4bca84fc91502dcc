/*
 * Dagger members injector for AboutBookScreenRootPresenter. It holds five providers and, on each
 * injectMembers call, takes one value from each and passes it to the matching static method of
 * BookOpenPresenterCommon_MembersInjector, so no assignment is written in this class. The
 * presenter receives a context, BookManager, book-open interactor factory, accessibility checker
 * and engine error mailer.
 */
package com.zalratec.books.mvp.presenters;

import android.content.Context;

import com.zalratec.books.data.book.BookManager;
import com.zalratec.books.gui.misc.BookEngineErrorMailer;
import com.zalratec.books.interactors.actions.BookOpenInteractorFactory;
import com.zalratec.books.interactors.actions.IBookAccessibilityChecker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AboutBookScreenRootPresenter_MembersInjector implements MembersInjector<AboutBookScreenRootPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<BookManager> bookManagerProvider;

  private final Provider<BookOpenInteractorFactory> bookOpenInteractorFactoryProvider;

  private final Provider<IBookAccessibilityChecker> bookAccessibilityCheckerProvider;

  /**
   * Supplies the BookEngineErrorMailer passed on through injectEngineErrorMailer.
   */
  private final Provider<BookEngineErrorMailer> engineErrorMailerProvider;

  /**
   * Providers are stored as given; nothing is fetched until injectMembers runs.
   */
  public AboutBookScreenRootPresenter_MembersInjector(Provider<Context> contextProvider,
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
   * Static factory that builds the injector from the same five providers in constructor order.
   */
  public static MembersInjector<AboutBookScreenRootPresenter> create(
      Provider<Context> contextProvider, Provider<BookManager> bookManagerProvider,
      Provider<BookOpenInteractorFactory> bookOpenInteractorFactoryProvider,
      Provider<IBookAccessibilityChecker> bookAccessibilityCheckerProvider,
      Provider<BookEngineErrorMailer> engineErrorMailerProvider) {
    return new AboutBookScreenRootPresenter_MembersInjector(
        contextProvider,
        bookManagerProvider,
        bookOpenInteractorFactoryProvider,
        bookAccessibilityCheckerProvider,
        engineErrorMailerProvider);
  }

  @Override
  public final void injectMembers(AboutBookScreenRootPresenter instance) {
    // Each provider is read once per injection, in the order context, bookManager, interactor
    // factory, accessibility checker, error mailer.
    BookOpenPresenterCommon_MembersInjector.injectAppContext(instance, contextProvider.get());
    BookOpenPresenterCommon_MembersInjector.injectBookManager(instance, bookManagerProvider.get());
    BookOpenPresenterCommon_MembersInjector.injectBookOpenInteractorFactory(instance, bookOpenInteractorFactoryProvider.get());
    BookOpenPresenterCommon_MembersInjector.injectBookAccessibilityChecker(instance, bookAccessibilityCheckerProvider.get());
    BookOpenPresenterCommon_MembersInjector.injectEngineErrorMailer(instance, engineErrorMailerProvider.get());
  }
}

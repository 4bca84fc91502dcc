/*
 * Injects the five dependencies of BookOpenPresenterCommon into an existing instance from
 * Providers: context, book manager, interactor factory, accessibility checker and error mailer.
 * injectMembers takes one value from each provider and passes it to the matching static setter in
 * that order. The setters are static and generic over the view type, so other injectors, such as
 * BookOpenPresenter's, reuse them for subclasses. The factory must be set before the presenter's
 * attachView runs, because attachView uses it to build the interactor.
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
 * The View parameter only mirrors the presenter's type argument; nothing here depends on it.
 */
public final class BookOpenPresenterCommon_MembersInjector<View extends IBookOpenSupportingView> implements MembersInjector<BookOpenPresenterCommon<View>> {
  private final Provider<Context> contextProvider;

  private final Provider<BookManager> bookManagerProvider;

  private final Provider<BookOpenInteractorFactory> bookOpenInteractorFactoryProvider;

  private final Provider<IBookAccessibilityChecker> bookAccessibilityCheckerProvider;

  private final Provider<BookEngineErrorMailer> engineErrorMailerProvider;

  public BookOpenPresenterCommon_MembersInjector(Provider<Context> contextProvider,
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
   * Returns a new injector on each call; the providers are stored, not resolved.
   */
  public static <View extends IBookOpenSupportingView> MembersInjector<BookOpenPresenterCommon<View>> create(
      Provider<Context> contextProvider,
      Provider<BookManager> bookManagerProvider,
      Provider<BookOpenInteractorFactory> bookOpenInteractorFactoryProvider,
      Provider<IBookAccessibilityChecker> bookAccessibilityCheckerProvider,
      Provider<BookEngineErrorMailer> engineErrorMailerProvider) {
    return new BookOpenPresenterCommon_MembersInjector<View>(
        contextProvider,
        bookManagerProvider,
        bookOpenInteractorFactoryProvider,
        bookAccessibilityCheckerProvider,
        engineErrorMailerProvider);
  }

  @Override
  public void injectMembers(BookOpenPresenterCommon<View> instance) {
    // Calls each provider's get() once per injected instance, at injection time.
    injectAppContext(instance, contextProvider.get());
    injectBookManager(instance, bookManagerProvider.get());
    // The factory must be in place before attachView, which calls createForCallback on it.
    injectBookOpenInteractorFactory(instance, bookOpenInteractorFactoryProvider.get());
    injectBookAccessibilityChecker(instance, bookAccessibilityCheckerProvider.get());
    injectEngineErrorMailer(instance, engineErrorMailerProvider.get());
  }

  public static <View extends IBookOpenSupportingView> void injectAppContext(
      BookOpenPresenterCommon<View> instance, Context appContext) {
    // Assigns package-visible fields directly, so this class must share the presenter's package.
    instance.context = appContext;
  }

  public static <View extends IBookOpenSupportingView> void injectBookManager(
      BookOpenPresenterCommon<View> instance, BookManager bookManager) {
    instance.bookManager = bookManager;
  }

  public static <View extends IBookOpenSupportingView> void injectBookOpenInteractorFactory(
      BookOpenPresenterCommon<View> instance, BookOpenInteractorFactory bookOpenInteractorFactory) {
    instance.bookOpenInteractorFactory = bookOpenInteractorFactory;
  }

  public static <View extends IBookOpenSupportingView> void injectBookAccessibilityChecker(
      BookOpenPresenterCommon<View> instance, IBookAccessibilityChecker bookAccessibilityChecker) {
    // This field is protected in the presenter, so subclasses also read the checker set here.
    instance.bookAccessibilityChecker = bookAccessibilityChecker;
  }

  public static <View extends IBookOpenSupportingView> void injectEngineErrorMailer(
      BookOpenPresenterCommon<View> instance, BookEngineErrorMailer engineErrorMailer) {
    instance.engineErrorMailer = engineErrorMailer;
  }
}

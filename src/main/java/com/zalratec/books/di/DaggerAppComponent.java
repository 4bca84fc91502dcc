/*
 * Builds the application's dependency graph and fills fields of presenters and other objects on
 * request. The Builder collects modules and creates default instances for the optional ones. It
 * then hands itself to the constructor, where initialize wraps each module's factory in a
 * provider. Shared objects sit behind DoubleCheck providers, so the first get() creates them and
 * later calls reuse that instance for the life of the component. Interactors such as the book open
 * factory are requested from their module again on every injection. Each inject overload forwards
 * to a private helper that calls one or more MembersInjector setters on the target, and
 * ShelvesComponentImpl adds two per-instance modules on top of the same shared providers.
 */
package com.zalratec.books.di;

import android.content.Context;

import com.zalratec.books.api.BookItemMatcher;
import com.zalratec.books.api.CachedServerBooks;
import com.zalratec.books.api.IApiHelper;
import com.zalratec.books.api.ServerBookDownloadsManager;
import com.zalratec.books.api.ServerSearchBookInteractor;
import com.zalratec.books.data.ProfileManager;
import com.zalratec.books.data.ReadStatsServerCollector;
import com.zalratec.books.data.UserSettings;
import com.zalratec.books.data.book.BookManager;
import com.zalratec.books.data.book.OpenedBookHistory;
import com.zalratec.books.data.book.ServerBook;
import com.zalratec.books.data.book.ServerBook_MembersInjector;
import com.zalratec.books.data.db.IServerStatsLocalStorage;
import com.zalratec.books.interactors.actions.BookOpenInteractorFactory;
import com.zalratec.books.interactors.actions.IBookAccessibilityChecker;
import com.zalratec.books.mvp.presenters.AboutBookPresenter;
import com.zalratec.books.mvp.presenters.AboutBookPresenterCommon_MembersInjector;
import com.zalratec.books.mvp.presenters.AboutBookScreenRootPresenter;
import com.zalratec.books.mvp.presenters.AppInitializerPresenterCommon;
import com.zalratec.books.mvp.presenters.AppInitializerPresenterCommon_MembersInjector;
import com.zalratec.books.mvp.presenters.BookOpenPresenterCommon_MembersInjector;
import com.zalratec.books.mvp.presenters.BookShopListPresenterCommon;
import com.zalratec.books.mvp.presenters.BookShopListPresenterCommon_MembersInjector;
import com.zalratec.books.mvp.presenters.ImageViewerPresenter;
import com.zalratec.books.mvp.presenters.ImageViewerPresenter_MembersInjector;
import com.zalratec.books.mvp.presenters.LibraryPresenter;
import com.zalratec.books.mvp.presenters.LibraryPresenterCommon_MembersInjector;
import com.zalratec.books.mvp.presenters.LibraryPresenter_MembersInjector;
import com.zalratec.books.mvp.presenters.MainPresenter;
import com.zalratec.books.mvp.presenters.MainPresenterCommon_MembersInjector;
import com.zalratec.books.mvp.presenters.MainPresenter_MembersInjector;
import com.zalratec.books.mvp.presenters.OpeningBookScreenPresenter;
import com.zalratec.books.mvp.presenters.OpeningBookScreenPresenter_MembersInjector;
import com.zalratec.books.mvp.presenters.ReaderFragmentPresenter;
import com.zalratec.books.mvp.presenters.ReaderFragmentPresenterCommon;
import com.zalratec.books.mvp.presenters.ReaderFragmentPresenterCommon_MembersInjector;
import com.zalratec.books.mvp.presenters.ReaderPresenter;
import com.zalratec.books.mvp.presenters.ReaderPresenter_MembersInjector;
import com.zalratec.books.mvp.presenters.ServerBookDownloaderPresenter;
import com.zalratec.books.mvp.presenters.ServerBookDownloaderPresenter_MembersInjector;
import com.zalratec.books.mvp.presenters.ShelfBooksListPresenter;
import com.zalratec.books.mvp.presenters.ShelfBooksListPresenter_MembersInjector;
import com.zalratec.books.mvp.presenters.ShelvesListPresenter;
import com.zalratec.books.mvp.presenters.ShelvesListPresenter_MembersInjector;
import com.zalratec.books.mvp.presenters.SubscribePresenter;
import com.zalratec.books.mvp.presenters.SubscribePresenter_MembersInjector;
import com.zalratec.books.subscribe.ServiceSubscriberHolder;
import com.zalratec.books.utils.StatisticsHelper;
import com.zalratec.books.utils.funnelstatistics.IFunnelStatisticsCollector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import unnamed.ServerBookDownloadsManagerModule;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Every Provider field is wrapped with DoubleCheck.provider in initialize. Whichever thread
   * calls get() first runs the module method, and every later get() on this component returns that
   * same instance, so for example MainPresenter and LibraryPresenter share one BookManager.
   */
  private Provider<Context> contextProvider;

  private Provider<BookManager> bookManagerProvider;

  /**
   * This and the other module fields are kept as plain module references, not providers.
   * bookOpenInteractorFactory(), bookAccessibilityChecker() and the injectors call proxyProvide on
   * them each time, so nothing they return is cached by the component.
   */
  private BookOpenInteractorFactoryModule bookOpenInteractorFactoryModule;

  private Provider<IFunnelStatisticsCollector> funnelStatisticsCollectorProvider;

  private Provider<OpenedBookHistory> openedBookHistoryProvider;

  private BookAccessibilityCheckerModule bookAccessibilityCheckerModule;

  private BookEngineErrorMailerModule bookEngineErrorMailerModule;

  private Provider<UserSettings> userSettingsProvider;

  private Provider<StatisticsHelper> statisticsHelperProvider;

  private Provider<CachedServerBooks> cachedServerBooksProvider;

  private Provider<IApiHelper> apiHelperProvider;

  private Provider<ServerSearchBookInteractor> serverSearchBookInteractorProvider;

  private Provider<ServerBookDownloadsManager> serverBookDownloadsManagerProvider;

  /**
   * Used the same uncached way, only for the data loader given to AboutBookPresenter.
   */
  private BookDataLoaderInteractorModule bookDataLoaderInteractorModule;

  private Provider<IServerStatsLocalStorage> localStorageProvider;

  private Provider<ProfileManager> profileManagerProvider;

  private Provider<ReadStatsServerCollector> readStatsCollectorProvider;

  private Provider<ServiceSubscriberHolder> subscriberHolderProvider;

  /**
   * Private, so the only way in is Builder.build(), which has already checked or defaulted every
   * module before initialize reads them.
   */
  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here because each assignment reads earlier provider fields by value at that
   * moment. contextProvider, bookManagerProvider, apiHelperProvider, cachedServerBooksProvider,
   * localStorageProvider and profileManagerProvider must be assigned before any provider built
   * from them, or the dependent factory would receive null. DoubleCheck.provider defers the module
   * call to the first get().
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // The context provider comes first because the API helper, read stats collector and subscriber
    // holder factories below take it.
    this.contextProvider =
        DoubleCheck.provider(AppContextModule_ProvideFactory.create(builder.appContextModule));
    this.bookManagerProvider =
        DoubleCheck.provider(BookManagerModule_ProvideFactory.create(builder.bookManagerModule));
    this.bookOpenInteractorFactoryModule = builder.bookOpenInteractorFactoryModule;
    this.funnelStatisticsCollectorProvider =
        DoubleCheck.provider(
            FunnelStatisticsCollectorModule_ProvideFactory.create(
                builder.funnelStatisticsCollectorModule));
    this.openedBookHistoryProvider =
        DoubleCheck.provider(
            OpenedBookByUserHistoryModule_ProvideFactory.create(
                builder.openedBookByUserHistoryModule));
    this.bookAccessibilityCheckerModule = builder.bookAccessibilityCheckerModule;
    this.bookEngineErrorMailerModule = builder.bookEngineErrorMailerModule;
    this.userSettingsProvider =
        DoubleCheck.provider(UserSettingsModule_ProvideFactory.create(builder.userSettingsModule));
    this.statisticsHelperProvider =
        DoubleCheck.provider(
            StatisticsHelperModule_ProvideFactory.create(builder.statisticsHelperModule));
    this.cachedServerBooksProvider =
        DoubleCheck.provider(
            CachedServerBooksModule_ProvideFactory.create(builder.cachedServerBooksModule));
    // The API helper is built from the context provider and then feeds the search interactor,
    // downloads manager, profile manager, read stats collector and subscriber holder, so all of
    // them work with one API helper instance.
    this.apiHelperProvider =
        DoubleCheck.provider(
            ApiHelperModule_ProvideApiHelperFactory.create(
                builder.apiHelperModule, contextProvider));
    this.serverSearchBookInteractorProvider =
        DoubleCheck.provider(
            ServerSearchBookInteractorModule_ProvideServerSearchBookInteractorFactory.create(
                builder.serverSearchBookInteractorModule,
                apiHelperProvider,
                cachedServerBooksProvider));
    // The downloads manager holds the same BookManager and API helper singletons that are injected
    // into presenters.
    this.serverBookDownloadsManagerProvider =
        DoubleCheck.provider(
            ServerBookDownloadsManagerModule_ProvideFactory.create(
                builder.serverBookDownloadsManagerModule, bookManagerProvider, apiHelperProvider));
    this.bookDataLoaderInteractorModule = builder.bookDataLoaderInteractorModule;
    this.localStorageProvider =
        DoubleCheck.provider(LocalStorageModule_ProvideFactory.create(builder.localStorageModule));
    this.profileManagerProvider =
        DoubleCheck.provider(
            ProfileManagerModule_ProvideFactory.create(
                builder.profileManagerModule, apiHelperProvider));
    // The read stats collector depends on four providers. Its first get(), for example when a
    // ReaderPresenter is injected, also forces creation of the context, local storage, profile
    // manager and API helper if nothing has asked for them yet.
    this.readStatsCollectorProvider =
        DoubleCheck.provider(
            ReadStatsCollectorModule_ProvideFactory.create(
                builder.readStatsCollectorModule,
                contextProvider,
                localStorageProvider,
                profileManagerProvider,
                apiHelperProvider));
    // The subscriber holder shares the context and API helper singletons with the rest of the
    // graph.
    this.subscriberHolderProvider =
        DoubleCheck.provider(
            SubscriberHolderModule_SubscriberSubscriberHolderFactory.create(
                builder.subscriberHolderModule, contextProvider, apiHelperProvider));
  }

  /**
   * Each call returns a new subcomponent holding the given modules. Because ShelvesComponentImpl
   * is an inner class, it still reads this component's providers, so singletons are shared with
   * it. A null module fails with NullPointerException in its initialize.
   */
  @Override
  public ShelvesComponent shelvesComponent(
      ShelvesFetcherModule shelvesFetcherModule, BookItemMatcherModule bookItemMatcherModule) {
    return new ShelvesComponentImpl(shelvesFetcherModule, bookItemMatcherModule);
  }

  /**
   * Each inject overload writes fields on the passed object in place and returns nothing. The
   * field writes happen after the object is constructed, so its constructor cannot use them.
   */
  @Override
  public void inject(MainPresenter mainPresenter) {
    injectMainPresenter(mainPresenter);
  }

  @Override
  public void inject(LibraryPresenter libraryPresenter) {
    injectLibraryPresenter(libraryPresenter);
  }

  @Override
  public void inject(OpeningBookScreenPresenter openingBookScreenPresenter) {
    injectOpeningBookScreenPresenter(openingBookScreenPresenter);
  }

  @Override
  public void inject(AppInitializerPresenterCommon appInitializerPresenterCommon) {
    injectAppInitializerPresenterCommon(appInitializerPresenterCommon);
  }

  @Override
  public void inject(ReaderFragmentPresenter readerFragmentPresenter) {
    injectReaderFragmentPresenter(readerFragmentPresenter);
  }

  /**
   * Overloads are chosen by the argument's static type, so a ReaderFragmentPresenter typed as
   * ReaderFragmentPresenterCommon lands here. Both helpers set the same three fields.
   */
  @Override
  public void inject(ReaderFragmentPresenterCommon readerFragmentPresenterCommon) {
    injectReaderFragmentPresenterCommon(readerFragmentPresenterCommon);
  }

  @Override
  public void inject(AboutBookPresenter aboutBookPresenter) {
    injectAboutBookPresenter(aboutBookPresenter);
  }

  @Override
  public void inject(AboutBookScreenRootPresenter aboutBookScreenRootPresenter) {
    injectAboutBookScreenRootPresenter(aboutBookScreenRootPresenter);
  }

  @Override
  public void inject(BookShopListPresenterCommon bookShopListPresenterCommon) {
    injectBookShopListPresenterCommon(bookShopListPresenterCommon);
  }

  @Override
  public void inject(ImageViewerPresenter imageViewerPresenter) {
    injectImageViewerPresenter(imageViewerPresenter);
  }

  @Override
  public void inject(ReaderPresenter presenter) {
    injectReaderPresenter(presenter);
  }

  /**
   * ServerBook receives only the shared read stats collector, the same instance given to
   * ReaderPresenter and SubscribePresenter.
   */
  @Override
  public void inject(ServerBook serverBook) {
    injectServerBook(serverBook);
  }

  @Override
  public void inject(SubscribePresenter presenter) {
    injectSubscribePresenter(presenter);
  }

  @Override
  public void inject(ServerBookDownloaderPresenter serverBookDownloaderPresenter) {
    injectServerBookDownloaderPresenter(serverBookDownloaderPresenter);
  }

  /**
   * Calls the module's provide on each call, with no caching, passing the current singletons of
   * context, book manager, funnel collector and opened-book history. injectMainPresenter calls it
   * twice, so each of its injectors gets the result of a separate provide call.
   */
  private BookOpenInteractorFactory bookOpenInteractorFactory() {
    return BookOpenInteractorFactoryModule_ProvideFactory.proxyProvide(
        bookOpenInteractorFactoryModule,
        contextProvider.get(),
        bookManagerProvider.get(),
        funnelStatisticsCollectorProvider.get(),
        openedBookHistoryProvider.get());
  }

  /**
   * Likewise uncached: each call goes to the module with the shared context.
   */
  private IBookAccessibilityChecker bookAccessibilityChecker() {
    return BookAccessibilityCheckerModule_ProvideFactory.proxyProvide(
        bookAccessibilityCheckerModule, contextProvider.get());
  }

  /**
   * Fields are set in three groups through three injectors. Context, book manager and book open
   * interactor factory are written once through BookOpenPresenterCommon and again through
   * MainPresenterCommon. The first two receive the same singleton both times, while
   * bookOpenInteractorFactory() runs twice and hands each group its own result.
   */
  private MainPresenter injectMainPresenter(MainPresenter instance) {
    BookOpenPresenterCommon_MembersInjector.injectAppContext(instance, contextProvider.get());
    BookOpenPresenterCommon_MembersInjector.injectBookManager(instance, bookManagerProvider.get());
    BookOpenPresenterCommon_MembersInjector.injectBookOpenInteractorFactory(
        instance, bookOpenInteractorFactory());
    BookOpenPresenterCommon_MembersInjector.injectBookAccessibilityChecker(
        instance, bookAccessibilityChecker());
    // The engine error mailer comes straight from its module on every injection, with no provider
    // field behind it.
    BookOpenPresenterCommon_MembersInjector.injectEngineErrorMailer(
        instance,
        BookEngineErrorMailerModule_ProvideFactory.proxyProvide(bookEngineErrorMailerModule));
    MainPresenterCommon_MembersInjector.injectAppContext(instance, contextProvider.get());
    MainPresenterCommon_MembersInjector.injectUserSettings(instance, userSettingsProvider.get());
    MainPresenterCommon_MembersInjector.injectBookManager(instance, bookManagerProvider.get());
    MainPresenterCommon_MembersInjector.injectStatisticsHelper(
        instance, statisticsHelperProvider.get());
    MainPresenterCommon_MembersInjector.injectFunnelStatisticsCollector(
        instance, funnelStatisticsCollectorProvider.get());
    MainPresenterCommon_MembersInjector.injectOpenedBookHistory(
        instance, openedBookHistoryProvider.get());
    MainPresenterCommon_MembersInjector.injectBookOpenInteractorFactory(
        instance, bookOpenInteractorFactory());
    // The final group adds the cached server books singleton.
    MainPresenter_MembersInjector.injectCachedServerBooks(
        instance, cachedServerBooksProvider.get());
    return instance;
  }

  /**
   * Cached server books is passed through both the LibraryPresenterCommon and the LibraryPresenter
   * injectors. Both receive the same singleton, so the two fields point to one object.
   */
  private LibraryPresenter injectLibraryPresenter(LibraryPresenter instance) {
    LibraryPresenterCommon_MembersInjector.injectAppContext(instance, contextProvider.get());
    LibraryPresenterCommon_MembersInjector.injectBookManager(instance, bookManagerProvider.get());
    LibraryPresenterCommon_MembersInjector.injectStatisticsHelper(
        instance, statisticsHelperProvider.get());
    LibraryPresenterCommon_MembersInjector.injectUserSettings(instance, userSettingsProvider.get());
    LibraryPresenterCommon_MembersInjector.injectOpenedBookHistory(
        instance, openedBookHistoryProvider.get());
    // The search interactor singleton was built with the same API helper and cached server books
    // instances that are injected next to it, so the presenter and the interactor see one cache.
    LibraryPresenterCommon_MembersInjector.injectServerSearchInteractor(
        instance, serverSearchBookInteractorProvider.get());
    LibraryPresenterCommon_MembersInjector.injectCachedServerBooks(
        instance, cachedServerBooksProvider.get());
    LibraryPresenter_MembersInjector.injectApiHelper(instance, apiHelperProvider.get());
    LibraryPresenter_MembersInjector.injectCachedServerBooks(
        instance, cachedServerBooksProvider.get());
    LibraryPresenter_MembersInjector.injectDownloadsManager(
        instance, serverBookDownloadsManagerProvider.get());
    return instance;
  }

  /**
   * Needs only the shared context and user settings.
   */
  private OpeningBookScreenPresenter injectOpeningBookScreenPresenter(
      OpeningBookScreenPresenter instance) {
    OpeningBookScreenPresenter_MembersInjector.injectContext(instance, contextProvider.get());
    OpeningBookScreenPresenter_MembersInjector.injectUserSettings(
        instance, userSettingsProvider.get());
    return instance;
  }

  private AppInitializerPresenterCommon injectAppInitializerPresenterCommon(
      AppInitializerPresenterCommon instance) {
    AppInitializerPresenterCommon_MembersInjector.injectAppContext(instance, contextProvider.get());
    AppInitializerPresenterCommon_MembersInjector.injectBookManager(
        instance, bookManagerProvider.get());
    AppInitializerPresenterCommon_MembersInjector.injectFunnelStatisticsCollector(
        instance, funnelStatisticsCollectorProvider.get());
    return instance;
  }

  /**
   * Uses only the ReaderFragmentPresenterCommon injector, so a ReaderFragmentPresenter gets
   * exactly the fields that injectReaderFragmentPresenterCommon sets.
   */
  private ReaderFragmentPresenter injectReaderFragmentPresenter(
      ReaderFragmentPresenter instance) {
    ReaderFragmentPresenterCommon_MembersInjector.injectAppContext(instance, contextProvider.get());
    ReaderFragmentPresenterCommon_MembersInjector.injectBookManager(
        instance, bookManagerProvider.get());
    ReaderFragmentPresenterCommon_MembersInjector.injectStatisticsHelper(
        instance, statisticsHelperProvider.get());
    return instance;
  }

  private ReaderFragmentPresenterCommon injectReaderFragmentPresenterCommon(
      ReaderFragmentPresenterCommon instance) {
    ReaderFragmentPresenterCommon_MembersInjector.injectAppContext(instance, contextProvider.get());
    ReaderFragmentPresenterCommon_MembersInjector.injectBookManager(
        instance, bookManagerProvider.get());
    ReaderFragmentPresenterCommon_MembersInjector.injectStatisticsHelper(
        instance, statisticsHelperProvider.get());
    return instance;
  }

  /**
   * The book data loader interactor is requested from its module at injection time with the
   * current context and book manager, so each injected AboutBookPresenter gets its own provide
   * result.
   */
  private AboutBookPresenter injectAboutBookPresenter(AboutBookPresenter instance) {
    AboutBookPresenterCommon_MembersInjector.injectAppContext(instance, contextProvider.get());
    AboutBookPresenterCommon_MembersInjector.injectBookManager(instance, bookManagerProvider.get());
    AboutBookPresenterCommon_MembersInjector.injectUserSettings(instance, userSettingsProvider.get());
    AboutBookPresenterCommon_MembersInjector.injectBookDataLoaderInteractor(
        instance,
        BookDataLoaderInteractorModule_ProvideFactory.proxyProvide(
            bookDataLoaderInteractorModule, contextProvider.get(), bookManagerProvider.get()));
    return instance;
  }

  /**
   * Receives only the book-open group of five fields that MainPresenter gets first, including
   * separate calls of bookOpenInteractorFactory() and bookAccessibilityChecker().
   */
  private AboutBookScreenRootPresenter injectAboutBookScreenRootPresenter(
      AboutBookScreenRootPresenter instance) {
    BookOpenPresenterCommon_MembersInjector.injectAppContext(instance, contextProvider.get());
    BookOpenPresenterCommon_MembersInjector.injectBookManager(instance, bookManagerProvider.get());
    BookOpenPresenterCommon_MembersInjector.injectBookOpenInteractorFactory(
        instance, bookOpenInteractorFactory());
    BookOpenPresenterCommon_MembersInjector.injectBookAccessibilityChecker(
        instance, bookAccessibilityChecker());
    BookOpenPresenterCommon_MembersInjector.injectEngineErrorMailer(
        instance,
        BookEngineErrorMailerModule_ProvideFactory.proxyProvide(bookEngineErrorMailerModule));
    return instance;
  }

  private BookShopListPresenterCommon injectBookShopListPresenterCommon(
      BookShopListPresenterCommon instance) {
    BookShopListPresenterCommon_MembersInjector.injectAppContext(instance, contextProvider.get());
    BookShopListPresenterCommon_MembersInjector.injectBookManager(
        instance, bookManagerProvider.get());
    BookShopListPresenterCommon_MembersInjector.injectApiHelper(instance, apiHelperProvider.get());
    BookShopListPresenterCommon_MembersInjector.injectCachedServerBooks(
        instance, cachedServerBooksProvider.get());
    BookShopListPresenterCommon_MembersInjector.injectStatisticsHelper(
        instance, statisticsHelperProvider.get());
    return instance;
  }

  /**
   * Gets book manager, user settings and statistics helper but no context.
   */
  private ImageViewerPresenter injectImageViewerPresenter(ImageViewerPresenter instance) {
    ImageViewerPresenter_MembersInjector.injectBookManager(instance, bookManagerProvider.get());
    ImageViewerPresenter_MembersInjector.injectUserSettings(instance, userSettingsProvider.get());
    ImageViewerPresenter_MembersInjector.injectStatisticsHelper(instance, statisticsHelperProvider.get());
    return instance;
  }

  /**
   * Gets the read stats collector and subscriber holder, the same singletons handed to
   * SubscribePresenter. The collector also goes to every injected ServerBook.
   */
  private ReaderPresenter injectReaderPresenter(ReaderPresenter instance) {
    ReaderPresenter_MembersInjector.injectReadStatsCollector(instance, readStatsCollectorProvider.get());
    ReaderPresenter_MembersInjector.injectSubscriberHolder(instance, subscriberHolderProvider.get());
    return instance;
  }

  private ServerBook injectServerBook(ServerBook instance) {
    ServerBook_MembersInjector.injectReadStatsCollector(instance, readStatsCollectorProvider.get());
    return instance;
  }

  /**
   * The profile manager given here is the one the read stats collector was built with, since both
   * come from profileManagerProvider.
   */
  private SubscribePresenter injectSubscribePresenter(SubscribePresenter instance) {
    SubscribePresenter_MembersInjector.injectApiHelper(instance, apiHelperProvider.get());
    SubscribePresenter_MembersInjector.injectProfileManager(instance, profileManagerProvider.get());
    SubscribePresenter_MembersInjector.injectReadStatsCollector(instance, readStatsCollectorProvider.get());
    SubscribePresenter_MembersInjector.injectSubscriberHolder(instance, subscriberHolderProvider.get());
    return instance;
  }

  /**
   * Receives the same downloads manager instance that LibraryPresenter and ShelfBooksListPresenter
   * get.
   */
  private ServerBookDownloaderPresenter injectServerBookDownloaderPresenter(
      ServerBookDownloaderPresenter instance) {
    ServerBookDownloaderPresenter_MembersInjector.injectAppContext(instance, contextProvider.get());
    ServerBookDownloaderPresenter_MembersInjector.injectBookManager(
        instance, bookManagerProvider.get());
    ServerBookDownloaderPresenter_MembersInjector.injectApiHelper(instance, apiHelperProvider.get());
    ServerBookDownloaderPresenter_MembersInjector.injectServerBookDownloadsManager(
        instance, serverBookDownloadsManagerProvider.get());
    ServerBookDownloaderPresenter_MembersInjector.injectCachedServerBooks(
        instance, cachedServerBooksProvider.get());
    return instance;
  }

  /**
   * Collects modules before build(). Each setter rejects null with NullPointerException through
   * Preconditions.checkNotNull and returns the builder for chaining, and setting a module twice
   * keeps the last one.
   */
  public static final class Builder {
    private AppContextModule appContextModule;

    private BookManagerModule bookManagerModule;

    private FunnelStatisticsCollectorModule funnelStatisticsCollectorModule;

    private OpenedBookByUserHistoryModule openedBookByUserHistoryModule;

    private BookOpenInteractorFactoryModule bookOpenInteractorFactoryModule;

    private BookAccessibilityCheckerModule bookAccessibilityCheckerModule;

    private BookEngineErrorMailerModule bookEngineErrorMailerModule;

    private UserSettingsModule userSettingsModule;

    private StatisticsHelperModule statisticsHelperModule;

    private CachedServerBooksModule cachedServerBooksModule;

    private ApiHelperModule apiHelperModule;

    private ServerSearchBookInteractorModule serverSearchBookInteractorModule;

    private ServerBookDownloadsManagerModule serverBookDownloadsManagerModule;

    private BookDataLoaderInteractorModule bookDataLoaderInteractorModule;

    private LocalStorageModule localStorageModule;

    private ProfileManagerModule profileManagerModule;

    private ReadStatsCollectorModule readStatsCollectorModule;

    private SubscriberHolderModule subscriberHolderModule;

    /**
     * Only reachable through DaggerAppComponent.builder().
     */
    private Builder() {
    }

    /**
     * Eight modules have no default, and leaving any of them unset makes build() throw
     * IllegalStateException naming that class: app context, book manager, funnel statistics
     * collector, opened-book history, user settings, statistics helper, local storage and profile
     * manager. The other ten are created with their no-argument constructors. Checks run in field
     * order, so with several missing the exception names the first, for example AppContextModule.
     * Defaults are stored on the builder itself, so a second build() shares those module objects
     * but gets new providers and therefore new singletons.
     */
    public AppComponent build() {
      if (appContextModule == null) {
        throw new IllegalStateException(AppContextModule.class.getCanonicalName() + " must be set");
      }
      if (bookManagerModule == null) {
        throw new IllegalStateException(BookManagerModule.class.getCanonicalName() + " must be set");
      }
      if (funnelStatisticsCollectorModule == null) {
        throw new IllegalStateException(FunnelStatisticsCollectorModule.class.getCanonicalName() + " must be set");
      }
      if (openedBookByUserHistoryModule == null) {
        throw new IllegalStateException(OpenedBookByUserHistoryModule.class.getCanonicalName() + " must be set");
      }
      // This one is optional: a module created with new is used when none was set.
      if (bookOpenInteractorFactoryModule == null) {
        this.bookOpenInteractorFactoryModule = new BookOpenInteractorFactoryModule();
      }
      if (bookAccessibilityCheckerModule == null) {
        this.bookAccessibilityCheckerModule = new BookAccessibilityCheckerModule();
      }
      if (bookEngineErrorMailerModule == null) {
        this.bookEngineErrorMailerModule = new BookEngineErrorMailerModule();
      }
      if (userSettingsModule == null) {
        throw new IllegalStateException(UserSettingsModule.class.getCanonicalName() + " must be set");
      }
      if (statisticsHelperModule == null) {
        throw new IllegalStateException(StatisticsHelperModule.class.getCanonicalName() + " must be set");
      }
      if (cachedServerBooksModule == null) {
        this.cachedServerBooksModule = new CachedServerBooksModule();
      }
      if (apiHelperModule == null) {
        this.apiHelperModule = new ApiHelperModule();
      }
      if (serverSearchBookInteractorModule == null) {
        this.serverSearchBookInteractorModule = new ServerSearchBookInteractorModule();
      }
      if (serverBookDownloadsManagerModule == null) {
        this.serverBookDownloadsManagerModule = new ServerBookDownloadsManagerModule();
      }
      if (bookDataLoaderInteractorModule == null) {
        this.bookDataLoaderInteractorModule = new BookDataLoaderInteractorModule();
      }
      if (localStorageModule == null) {
        throw new IllegalStateException(LocalStorageModule.class.getCanonicalName() + " must be set");
      }
      if (profileManagerModule == null) {
        throw new IllegalStateException(ProfileManagerModule.class.getCanonicalName() + " must be set");
      }
      if (readStatsCollectorModule == null) {
        this.readStatsCollectorModule = new ReadStatsCollectorModule();
      }
      if (subscriberHolderModule == null) {
        this.subscriberHolderModule = new SubscriberHolderModule();
      }
      // The constructor reads every module field, so it must run only after the checks and
      // defaults above.
      return new DaggerAppComponent(this);
    }

    public Builder appContextModule(AppContextModule appContextModule) {
      this.appContextModule = Preconditions.checkNotNull(appContextModule);
      return this;
    }

    public Builder bookManagerModule(BookManagerModule bookManagerModule) {
      this.bookManagerModule = Preconditions.checkNotNull(bookManagerModule);
      return this;
    }

    public Builder funnelStatisticsCollectorModule(FunnelStatisticsCollectorModule funnelStatisticsCollectorModule) {
      this.funnelStatisticsCollectorModule = Preconditions.checkNotNull(funnelStatisticsCollectorModule);
      return this;
    }

    public Builder openedBookByUserHistoryModule(OpenedBookByUserHistoryModule openedBookByUserHistoryModule) {
      this.openedBookByUserHistoryModule = Preconditions.checkNotNull(openedBookByUserHistoryModule);
      return this;
    }

    public Builder bookOpenInteractorFactoryModule(BookOpenInteractorFactoryModule bookOpenInteractorFactoryModule) {
      this.bookOpenInteractorFactoryModule = Preconditions.checkNotNull(bookOpenInteractorFactoryModule);
      return this;
    }

    public Builder bookAccessibilityCheckerModule(BookAccessibilityCheckerModule bookAccessibilityCheckerModule) {
      this.bookAccessibilityCheckerModule = Preconditions.checkNotNull(bookAccessibilityCheckerModule);
      return this;
    }

    public Builder bookEngineErrorMailerModule(BookEngineErrorMailerModule bookEngineErrorMailerModule) {
      this.bookEngineErrorMailerModule = Preconditions.checkNotNull(bookEngineErrorMailerModule);
      return this;
    }

    public Builder userSettingsModule(UserSettingsModule userSettingsModule) {
      this.userSettingsModule = Preconditions.checkNotNull(userSettingsModule);
      return this;
    }

    public Builder statisticsHelperModule(StatisticsHelperModule statisticsHelperModule) {
      this.statisticsHelperModule = Preconditions.checkNotNull(statisticsHelperModule);
      return this;
    }

    public Builder cachedServerBooksModule(CachedServerBooksModule cachedServerBooksModule) {
      this.cachedServerBooksModule = Preconditions.checkNotNull(cachedServerBooksModule);
      return this;
    }

    public Builder apiHelperModule(ApiHelperModule apiHelperModule) {
      this.apiHelperModule = Preconditions.checkNotNull(apiHelperModule);
      return this;
    }

    public Builder serverSearchBookInteractorModule(ServerSearchBookInteractorModule serverSearchBookInteractorModule) {
      this.serverSearchBookInteractorModule = Preconditions.checkNotNull(serverSearchBookInteractorModule);
      return this;
    }

    public Builder serverBookDownloadsManagerModule(ServerBookDownloadsManagerModule serverBookDownloadsManagerModule) {
      this.serverBookDownloadsManagerModule = Preconditions.checkNotNull(serverBookDownloadsManagerModule);
      return this;
    }

    public Builder bookDataLoaderInteractorModule(BookDataLoaderInteractorModule bookDataLoaderInteractorModule) {
      this.bookDataLoaderInteractorModule = Preconditions.checkNotNull(bookDataLoaderInteractorModule);
      return this;
    }

    public Builder localStorageModule(LocalStorageModule localStorageModule) {
      this.localStorageModule = Preconditions.checkNotNull(localStorageModule);
      return this;
    }

    public Builder profileManagerModule(ProfileManagerModule profileManagerModule) {
      this.profileManagerModule = Preconditions.checkNotNull(profileManagerModule);
      return this;
    }

    public Builder readStatsCollectorModule(ReadStatsCollectorModule readStatsCollectorModule) {
      this.readStatsCollectorModule = Preconditions.checkNotNull(readStatsCollectorModule);
      return this;
    }

    public Builder subscriberHolderModule(SubscriberHolderModule subscriberHolderModule) {
      this.subscriberHolderModule = Preconditions.checkNotNull(subscriberHolderModule);
      return this;
    }
  }

  /**
   * Inner class so it can read the outer component's providers. Its two modules belong to this
   * instance and are checked for null once in initialize.
   */
  final class ShelvesComponentImpl implements ShelvesComponent {
    private ShelvesFetcherModule shelvesFetcherModule;

    private BookItemMatcherModule bookItemMatcherModule;

    /**
     * Private constructor, reached only through shelvesComponent() on the outer component.
     */
    private ShelvesComponentImpl(
        ShelvesFetcherModule shelvesFetcherModuleParam, BookItemMatcherModule bookItemMatcherModuleParam) {
      initialize(shelvesFetcherModuleParam, bookItemMatcherModuleParam);
    }

    @SuppressWarnings("unchecked")
    private void initialize(
        final ShelvesFetcherModule shelvesFetcherModuleParam,
        final BookItemMatcherModule bookItemMatcherModuleParam) {
      this.shelvesFetcherModule = Preconditions.checkNotNull(shelvesFetcherModuleParam);
      this.bookItemMatcherModule = Preconditions.checkNotNull(bookItemMatcherModuleParam);
    }

    @Override
    public void inject(ShelvesListPresenter shelvesListPresenter) {
      injectShelvesListPresenter(shelvesListPresenter);
    }

    @Override
    public void inject(ShelfBooksListPresenter shelfBooksListPresenter) {
      injectShelfBooksListPresenter(shelfBooksListPresenter);
    }

    /**
     * Runs the module on each call with the outer context and book manager.
     * injectShelvesListPresenter passes one result into the shelves fetcher and
     * injectShelfBooksListPresenter passes another into the presenter, each from its own provide
     * call.
     */
    private BookItemMatcher bookItemMatcher() {
      return BookItemMatcherModule_ProvideFactory.proxyProvide(
          bookItemMatcherModule, contextProvider.get(), bookManagerProvider.get());
    }

    private ShelvesListPresenter injectShelvesListPresenter(ShelvesListPresenter instance) {
      ShelvesListPresenter_MembersInjector.injectStatisticsHelper(
          instance, statisticsHelperProvider.get());
      // The shelves fetcher is requested from its module on each injection and built with a
      // matcher plus the shared API helper and cached server books.
      ShelvesListPresenter_MembersInjector.injectShelvesFetcher(
          instance,
          ShelvesFetcherModule_ProvideFactory.proxyProvide(
              shelvesFetcherModule,
              bookItemMatcher(),
              apiHelperProvider.get(),
              cachedServerBooksProvider.get()));
      // Same cached server books instance that the fetcher was just given.
      ShelvesListPresenter_MembersInjector.injectCachedServerBooks(
          instance, cachedServerBooksProvider.get());
      return instance;
    }

    private ShelfBooksListPresenter injectShelfBooksListPresenter(ShelfBooksListPresenter instance) {
      ShelfBooksListPresenter_MembersInjector.injectAppContext(instance, contextProvider.get());
      ShelfBooksListPresenter_MembersInjector.injectBookManager(instance, bookManagerProvider.get());
      ShelfBooksListPresenter_MembersInjector.injectCachedServerBooks(
          instance, cachedServerBooksProvider.get());
      ShelfBooksListPresenter_MembersInjector.injectBookItemMatcher(
          instance, bookItemMatcher());
      ShelfBooksListPresenter_MembersInjector.injectDownloadsManager(
          instance, serverBookDownloadsManagerProvider.get());
      return instance;
    }
  }
}

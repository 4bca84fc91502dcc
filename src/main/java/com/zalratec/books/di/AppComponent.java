/*
 * Declares the application-wide Dagger component. It lists the modules whose provisions make up
 * the graph and the objects that receive member injection from it, on top of the entry points it
 * inherits from AppComponentCommon.
 */
package com.zalratec.books.di;

import com.zalratec.books.data.book.ServerBook;
import com.zalratec.books.mvp.presenters.ReaderPresenter;
import com.zalratec.books.mvp.presenters.ServerBookDownloaderPresenter;
import com.zalratec.books.mvp.presenters.SubscribePresenter;

import dagger.Component;

import javax.inject.Singleton;

import unnamed.ServerBookDownloadsManagerModule;

@Singleton
@Component(modules = {AppContextModule.class, BookManagerModule.class,
        UserSettingsModule.class, ApiHelperModule.class,
        CachedServerBooksModule.class, BookAccessibilityCheckerModule.class,
        BookEngineErrorMailerModule.class, ProfileManagerModule.class,
        SubscriberHolderModule.class, LocalStorageModule.class, ServerBookDownloadsManagerModule.class,
        ReadStatsCollectorModule.class, StatisticsHelperModule.class,
        FunnelStatisticsCollectorModule.class, OpenedBookByUserHistoryModule.class,
        ServerSearchBookInteractorModule.class, BookOpenInteractorFactoryModule.class,
        BookDataLoaderInteractorModule.class})
public interface AppComponent extends AppComponentCommon {
    // Creates a child component that sees this component's bindings plus those of the two module
    // instances the caller constructs and passes in.
    ShelvesComponent shelvesComponent(ShelvesFetcherModule shelvesFetcherModule,
                                      BookItemMatcherModule bookItemMatcherModule);

    // Each inject method sets the injectable members of an object that already exists. The caller
    // must invoke it before those members are read.
    void inject(ServerBook serverBook);

    void inject(ReaderPresenter readerPresenter);

    void inject(ServerBookDownloaderPresenter serverBookDownloaderPresenter);

    void inject(SubscribePresenter subscribePresenter);
}

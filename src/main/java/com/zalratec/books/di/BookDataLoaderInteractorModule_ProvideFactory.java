/*
 * Dagger Factory for BookDataLoaderInteractor. It stores the module and providers for the Context
 * and the BookManager. On each get() it resolves both providers and passes the values to the
 * static module method, then rejects a null result.
 */
package com.zalratec.books.di;

import android.content.Context;

import com.zalratec.books.data.book.BookManager;
import com.zalratec.books.interactors.actions.BookDataLoaderInteractor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BookDataLoaderInteractorModule_ProvideFactory implements Factory<BookDataLoaderInteractor> {
    private final BookDataLoaderInteractorModule module;
    /**
     * These are providers rather than values, so the dependencies are only fetched when an
     * interactor is actually built.
     */
    private final Provider<Context> contextProvider;
    private final Provider<BookManager> managerProvider;

    public BookDataLoaderInteractorModule_ProvideFactory(BookDataLoaderInteractorModule module,
                                                         Provider<Context> contextProvider,
                                                         Provider<BookManager> managerProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.managerProvider = managerProvider;
    }

    /**
     * Each call builds a new interactor, because this factory caches nothing.
     */
    @Override
    public final BookDataLoaderInteractor get() {
        return provideInstance(module, contextProvider, managerProvider);
    }

    /**
     * Java evaluates the arguments left to right, so contextProvider is queried before
     * managerProvider. Both are queried again on every call.
     */
    public static BookDataLoaderInteractor provideInstance(BookDataLoaderInteractorModule module,
                                                           Provider<Context> contextProvider,
                                                           Provider<BookManager> managerProvider) {
        return proxyProvide(module, contextProvider.get(), managerProvider.get());
    }

    /**
     * Does the same as the constructor, so a component can wire this factory from its existing
     * providers.
     */
    public static BookDataLoaderInteractorModule_ProvideFactory create(BookDataLoaderInteractorModule module,
                                                                       Provider<Context> contextProvider,
                                                                       Provider<BookManager> managerProvider) {
        return new BookDataLoaderInteractorModule_ProvideFactory(module, contextProvider, managerProvider);
    }

    /**
     * The module instance is passed along but the call goes to the static method. checkNotNull
     * throws a NullPointerException with the message shown if that method returns null.
     */
    public static BookDataLoaderInteractor proxyProvide(BookDataLoaderInteractorModule instance,
                                                        Context appContext, BookManager bookManager) {
        return Preconditions.checkNotNull(BookDataLoaderInteractorModule.provideBookDataLoaderInteractor(
                appContext, bookManager), "Cannot return null from a non-@Nullable @Provides method");
    }
}

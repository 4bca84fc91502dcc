/*
 * Dagger Factory for BookItemMatcher. It keeps the module plus providers for the Context and the
 * BookManager. Each get() resolves both providers and calls the static module method with the
 * results, so every call creates a new matcher.
 */
package com.zalratec.books.di;

import android.content.Context;

import com.zalratec.books.api.BookItemMatcher;
import com.zalratec.books.data.book.BookManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BookItemMatcherModule_ProvideFactory implements Factory<BookItemMatcher> {
    private final BookItemMatcherModule module;
    /**
     * These providers are only dereferenced inside provideInstance, so creating the factory does
     * not require a Context or a BookManager to exist yet.
     */
    private final Provider<Context> contextProvider;
    private final Provider<BookManager> managerProvider;

    public BookItemMatcherModule_ProvideFactory(BookItemMatcherModule module,
                                                Provider<Context> contextProvider,
                                                Provider<BookManager> managerProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.managerProvider = managerProvider;
    }

    @Override
    public final BookItemMatcher get() {
        return provideInstance(module, contextProvider, managerProvider);
    }

    /**
     * The Context is resolved before the BookManager, following Java's left-to-right argument
     * evaluation. Any exception thrown by a provider propagates out of get().
     */
    public static BookItemMatcher provideInstance(BookItemMatcherModule module,
                                                  Provider<Context> contextProvider,
                                                  Provider<BookManager> managerProvider) {
        return proxyProvide(module, contextProvider.get(), managerProvider.get());
    }

    /**
     * Produces the same result as the constructor, so a component can wire this factory from its
     * existing providers.
     */
    public static BookItemMatcherModule_ProvideFactory create(BookItemMatcherModule module,
                                                              Provider<Context> contextProvider,
                                                              Provider<BookManager> managerProvider) {
        return new BookItemMatcherModule_ProvideFactory(module, contextProvider, managerProvider);
    }

    /**
     * The module instance is accepted but the static method is called directly. A null matcher
     * triggers a NullPointerException carrying the message shown.
     */
    public static BookItemMatcher proxyProvide(BookItemMatcherModule instance,
                                               Context appContext, BookManager bookManager) {
        return Preconditions.checkNotNull(BookItemMatcherModule.provideBookItemMatcher(
                appContext, bookManager), "Cannot return null from a non-@Nullable @Provides method");
    }
}

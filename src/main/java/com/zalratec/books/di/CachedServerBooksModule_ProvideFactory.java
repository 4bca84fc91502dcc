/*
 * Dagger factory for the CachedServerBooks binding. get() passes the stored module through
 * provideInstance to proxyProvide, which calls the module's provide method, and the static create
 * is how a component obtains the factory.
 */
package com.zalratec.books.di;

import com.zalratec.books.api.CachedServerBooks;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Creates a new cache on each get(); the component wraps it in DoubleCheck to keep one.
 */
public final class CachedServerBooksModule_ProvideFactory implements Factory<CachedServerBooks> {
    private final CachedServerBooksModule module;

    public CachedServerBooksModule_ProvideFactory(CachedServerBooksModule module) {
        this.module = module;
    }

    @Override
    public final CachedServerBooks get() {
        return provideInstance(module);
    }

    public static CachedServerBooks provideInstance(CachedServerBooksModule module) {
        return proxyProvide(module);
    }

    public static CachedServerBooksModule_ProvideFactory create(CachedServerBooksModule module) {
        return new CachedServerBooksModule_ProvideFactory(module);
    }

    public static CachedServerBooks proxyProvide(CachedServerBooksModule instance) {
        // A null from the module throws a NullPointerException carrying this message, so callers
        // of get() never receive null.
        return Preconditions.checkNotNull(instance.provide(), "Cannot return null from a non-@Nullable @Provides method");
    }
}

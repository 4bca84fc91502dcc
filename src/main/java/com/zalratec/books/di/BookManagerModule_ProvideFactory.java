/*
 * Factory<BookManager> whose get() goes through provideInstance and proxyProvide to return the
 * bookManager field of the module it was created with.
 */
package com.zalratec.books.di;

import com.zalratec.books.data.book.BookManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BookManagerModule_ProvideFactory implements Factory<BookManager> {
    private final BookManagerModule module;

    public BookManagerModule_ProvideFactory(BookManagerModule module) {
        this.module = module;
    }

    @Override
    public final BookManager get() {
        return provideInstance(module);
    }

    public static BookManager provideInstance(BookManagerModule module) {
        return proxyProvide(module);
    }

    public static BookManagerModule_ProvideFactory create(BookManagerModule module) {
        return new BookManagerModule_ProvideFactory(module);
    }

    public static BookManager proxyProvide(BookManagerModule instance) {
        return Preconditions.checkNotNull(instance.bookManager, "Cannot return null from a non-@Nullable @Provides method");
    }
}

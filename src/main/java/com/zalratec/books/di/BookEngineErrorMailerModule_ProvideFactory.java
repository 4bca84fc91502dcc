/*
 * Turns the no-argument BookEngineErrorMailerModule method into a Factory<BookEngineErrorMailer>.
 * get(), provideInstance and proxyProvide chain straight through to that method, and nothing is
 * cached between calls.
 */
package com.zalratec.books.di;

import com.zalratec.books.gui.misc.BookEngineErrorMailer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BookEngineErrorMailerModule_ProvideFactory implements Factory<BookEngineErrorMailer> {
    private final BookEngineErrorMailerModule module;

    public BookEngineErrorMailerModule_ProvideFactory(BookEngineErrorMailerModule module) {
        this.module = module;
    }

    @Override
    public final BookEngineErrorMailer get() {
        return provideInstance(module);
    }

    public static BookEngineErrorMailer provideInstance(BookEngineErrorMailerModule module) {
        return proxyProvide(module);
    }

    public static BookEngineErrorMailerModule_ProvideFactory create(BookEngineErrorMailerModule module) {
        return new BookEngineErrorMailerModule_ProvideFactory(module);
    }

    /**
     * Because the static module method runs on every call, each get() yields a new mailer. A null
     * return becomes a NullPointerException rather than reaching the caller.
     */
    public static BookEngineErrorMailer proxyProvide(BookEngineErrorMailerModule instance) {
        return Preconditions.checkNotNull(BookEngineErrorMailerModule.provideBookEngineErrorMailer(), "Cannot return null from a non-@Nullable @Provides method");
    }
}

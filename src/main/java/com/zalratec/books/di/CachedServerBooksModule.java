package com.zalratec.books.di;

import com.zalratec.books.api.CachedServerBooks;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * One cache of fetched server books for the whole app.
 */
@Module
public class CachedServerBooksModule {
    @Provides
    @Singleton
    CachedServerBooks provide() {
        return new CachedServerBooks();
    }
}

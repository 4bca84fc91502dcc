/*
 * Builds a BookItemMatcher from the Context and the BookManager. AppComponent lists this module as
 * an argument to the ShelvesComponent method rather than among its own modules.
 */
package com.zalratec.books.di;

import android.content.Context;
import android.support.annotation.NonNull;

import com.zalratec.books.api.BookItemMatcher;
import com.zalratec.books.data.book.BookManager;

import dagger.Module;
import dagger.Provides;

@Module
public class BookItemMatcherModule {
    @NonNull
    @Provides
    static BookItemMatcher provideBookItemMatcher(@NonNull Context appContext, @NonNull BookManager bookManager) {
        return new BookItemMatcher(appContext, bookManager);
    }
}

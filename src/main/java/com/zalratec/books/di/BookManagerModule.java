/*
 * Hands the component a BookManager that was created outside the graph and passed into the
 * constructor, returning that same object on every request.
 */
package com.zalratec.books.di;

import android.support.annotation.NonNull;

import com.zalratec.books.data.book.BookManager;

import dagger.Module;
import dagger.Provides;

@Module
public class BookManagerModule {
    final BookManager bookManager;

    public BookManagerModule(@NonNull BookManager bookManager) {
        this.bookManager = bookManager;
    }

    @Provides
    BookManager provide() {
        return bookManager;
    }
}

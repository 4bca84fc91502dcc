/*
 * Builds a BookDataLoaderInteractor from the application Context and the BookManager bound in the
 * component.
 */
package com.zalratec.books.di;

import android.content.Context;
import android.support.annotation.NonNull;

import com.zalratec.books.data.book.BookManager;
import com.zalratec.books.interactors.actions.BookDataLoaderInteractor;

import dagger.Module;
import dagger.Provides;

@Module
public class BookDataLoaderInteractorModule {
    /**
     * The method has no scope annotation, so each request produces a new interactor.
     */
    @Provides
    static BookDataLoaderInteractor provideBookDataLoaderInteractor(@NonNull Context appContext, @NonNull BookManager bookManager) {
        return new BookDataLoaderInteractor(appContext, bookManager);
    }
}

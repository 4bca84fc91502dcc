/*
 * Provides a BookEngineErrorMailer built with no dependencies, creating a new one on each request.
 */
package com.zalratec.books.di;

import android.support.annotation.NonNull;

import com.zalratec.books.gui.misc.BookEngineErrorMailer;

import dagger.Module;
import dagger.Provides;

@Module
public class BookEngineErrorMailerModule {
    @NonNull
    @Provides
    static BookEngineErrorMailer provideBookEngineErrorMailer() {
        return new BookEngineErrorMailer();
    }
}

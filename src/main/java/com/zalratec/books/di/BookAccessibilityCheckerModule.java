package com.zalratec.books.di;

import android.content.Context;
import android.support.annotation.NonNull;

import com.zalratec.books.interactors.actions.BookFileAccessibilityChecker;
import com.zalratec.books.interactors.actions.IBookAccessibilityChecker;

import dagger.Module;
import dagger.Provides;

/**
 * Unscoped: each injection point gets its own checker on the application context.
 */
@Module
public class BookAccessibilityCheckerModule {
    @Provides
    IBookAccessibilityChecker provide(@NonNull Context appContext) {
        return new BookFileAccessibilityChecker(appContext);
    }
}

/*
 * Holds the Context passed in at construction and exposes it to the component, so any provision
 * that declares a Context parameter receives this one.
 */
package com.zalratec.books.di;

import android.content.Context;
import android.support.annotation.NonNull;

import dagger.Module;
import dagger.Provides;

@Module
public class AppContextModule {
    @NonNull
    final Context context;

    public AppContextModule(@NonNull Context context) {
        this.context = context;
    }

    @Provides
    @NonNull
    Context provide() {
        return context;
    }
}

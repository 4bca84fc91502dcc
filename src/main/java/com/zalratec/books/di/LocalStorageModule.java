package com.zalratec.books.di;

import android.support.annotation.NonNull;

import com.zalratec.books.data.db.IServerStatsLocalStorage;

/**
 * Has a constructor argument, so the component's builder cannot default it and requires it to be
 * set explicitly.
 */
@dagger.Module
public class LocalStorageModule {

    /**
     * Package-private, so other classes in com.zalratec.books.di can read it directly.
     */
    @NonNull final IServerStatsLocalStorage localStorage;

    public LocalStorageModule(@NonNull IServerStatsLocalStorage localStorage) {
        this.localStorage = localStorage;
    }
}

/*
 * Holds an OpenedBookHistory passed in at construction so the matching factory can hand that same
 * object out as a dependency.
 */
package com.zalratec.books.di;

import android.support.annotation.NonNull;

import com.zalratec.books.data.book.OpenedBookHistory;

@dagger.Module
public class OpenedBookByUserHistoryModule {

    OpenedBookHistory history;

    public OpenedBookByUserHistoryModule(@NonNull OpenedBookHistory history) {
        this.history = history;
    }
}

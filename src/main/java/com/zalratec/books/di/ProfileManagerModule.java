/*
 * Keeps a Prefs instance given at construction for use when the ProfileManager factory builds its
 * ProfileManager.
 */
package com.zalratec.books.di;

import android.support.annotation.NonNull;

import com.zalratec.books.utils.Prefs;

@dagger.Module
public class ProfileManagerModule {

    @NonNull
    final Prefs prefs;

    public ProfileManagerModule(@NonNull Prefs prefs) {
        this.prefs = prefs;
    }
}

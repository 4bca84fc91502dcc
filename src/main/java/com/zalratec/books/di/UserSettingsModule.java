/*
 * Holds a UserSettings object passed in at construction so the matching factory can hand out that
 * same object.
 */
package com.zalratec.books.di;

import android.support.annotation.NonNull;

import com.zalratec.books.data.UserSettings;

@dagger.Module
public class UserSettingsModule {

    final UserSettings settings;

    public UserSettingsModule(@NonNull UserSettings settings) {
        this.settings = settings;
    }
}

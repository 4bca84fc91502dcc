/*
 * Tells the object graph how to build the ServiceSubscriberHolder. It is scoped @Singleton, so one
 * holder is kept once it has been created.
 */
package com.zalratec.books.di;

import android.content.Context;
import android.support.annotation.NonNull;

import com.zalratec.books.api.IApiHelper;
import com.zalratec.books.subscribe.ServiceSubscriberHolder;
import com.melnerel.authlib.oper.PrefsHelper;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class SubscriberHolderModule {

    @Provides
    @Singleton
    @NonNull
    static ServiceSubscriberHolder provideServiceSubscriberHolder(
            @NonNull final Context context,
            @NonNull final IApiHelper apiHelper) {
        // The PrefsHelper is opened with the same "prefsNoBackup" name that
        // ReadStatsCollectorModule uses.
        return new ServiceSubscriberHolder(new PrefsHelper(context, "prefsNoBackup"), apiHelper);
    }
}

/*
 * Declares how the object graph builds a ReadStatsServerCollector from a Context, local stats
 * storage, a ProfileManager and an IApiHelper. The @Singleton scope makes the component keep and
 * reuse one collector once it is first requested.
 */
package com.zalratec.books.di;

import android.content.Context;
import android.support.annotation.NonNull;

import com.zalratec.books.api.IApiHelper;
import com.zalratec.books.data.ProfileManager;
import com.zalratec.books.data.ReadStatsServerCollector;
import com.zalratec.books.data.db.IServerStatsLocalStorage;
import com.zalratec.books.utils.NetworkUtils;
import com.melnerel.authlib.oper.PrefsHelper;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class ReadStatsCollectorModule {

    @Provides
    @Singleton
    @NonNull
    static ReadStatsServerCollector provideReadStatsServerCollector(@NonNull final Context context,
                                                                    @NonNull final IServerStatsLocalStorage localStorage, @NonNull final ProfileManager profileManager,
                                                                    @NonNull final IApiHelper apiHelper) {
        // The method's parameters list profileManager before apiHelper, but the constructor takes
        // apiHelper before profileManager. Keep this order if either signature changes. The
        // PrefsHelper uses the same "prefsNoBackup" name as SubscriberHolderModule.
        return new ReadStatsServerCollector(context, localStorage, apiHelper, profileManager, new NetworkUtils(),
                new PrefsHelper(context, "prefsNoBackup"));
    }
}

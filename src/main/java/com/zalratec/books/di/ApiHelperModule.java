/*
 * Supplies the application-wide IApiHelper to the Dagger graph: it builds an ApiHelper from the
 * injected Context, then sets its debug mode.
 */
package com.zalratec.books.di;

import android.content.Context;
import android.support.annotation.NonNull;

import com.zalratec.books.App;
import com.zalratec.books.BuildConfig;
import com.zalratec.books.api.ApiHelper;
import com.zalratec.books.api.IApiHelper;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class ApiHelperModule {
    @NonNull
    @Provides
    @Singleton
    static IApiHelper provideApiHelper(@NonNull Context appContext) {
        ApiHelper apiHelper = new ApiHelper(appContext);
        // Debug mode is on when either the build-time flag or App.isDebug() is true.
        apiHelper.setDebugModeEnabled(BuildConfig.isInDebugMode || App.isDebug());

        if (apiHelper.isDebugModeEnabled())
            ApiHelperModule.class.getSimpleName();

        return apiHelper;
    }
}

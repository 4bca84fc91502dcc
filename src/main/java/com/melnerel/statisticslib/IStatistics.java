/*
 * Declares the statistics interface the app calls: init once with optional keys, open and close
 * around a session, then events with one parameter and screen names.
 */
package com.melnerel.statisticslib;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.analytics.Tracker;

/**
 * Analytics facade: sessions per screen, events with one parameter and screen names.
 */
public interface IStatistics {
    /**
     * Both keys are nullable; AppCommon calls this once at start, after setLogToLogcatEnabled.
     */
    void init(@Nullable String flurryApiKey, @Nullable String gaTrackingId, @NonNull Context context);

    void open(@NonNull Context context);

    void close(@NonNull Context context);

    void log(@NonNull String category, @NonNull String key, @NonNull String value);

    void logScreenName(@NonNull String screenName);

    void setLogToLogcatEnabled(boolean enabled);

    /**
     * ConnectionChangesBroadcastReceiver calls this on every connectivity broadcast.
     */
    void updateEnabledState(@NonNull Context context);

    @Nullable
    Tracker getGATracker();
}

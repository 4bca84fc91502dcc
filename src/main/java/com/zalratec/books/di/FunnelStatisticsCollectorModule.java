/*
 * Supplies the funnel statistics collector to the dependency graph, built from the preferences and
 * statistics objects passed to the constructor, which must not be null.
 */
package com.zalratec.books.di;

import android.support.annotation.NonNull;

import com.zalratec.books.utils.Prefs;
import com.zalratec.books.utils.funnelstatistics.FunnelPrefsWrapper;
import com.zalratec.books.utils.funnelstatistics.FunnelStatisticsCollector;
import com.zalratec.books.utils.funnelstatistics.IFunnelStatisticsCollector;
import com.melnerel.statisticslib.IStatistics;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class FunnelStatisticsCollectorModule {

    private final Prefs prefs;
    private final IStatistics statistics;

    public FunnelStatisticsCollectorModule(@NonNull Prefs prefs, @NonNull IStatistics statistics) {
        this.prefs = prefs;
        this.statistics = statistics;
    }

    /**
     * Wraps prefs in a new FunnelPrefsWrapper on each call. DaggerAppComponent reaches this only
     * through a DoubleCheck provider, so there it runs once per component.
     */
    @Provides
    @NonNull
    @Singleton
    public IFunnelStatisticsCollector provide() {
        return new FunnelStatisticsCollector(new FunnelPrefsWrapper(prefs), statistics);
    }
}

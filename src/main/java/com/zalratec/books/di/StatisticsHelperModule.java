/*
 * Stores a StatisticsHelper given at construction so the matching factory can supply that same
 * object on request.
 */
package com.zalratec.books.di;

import com.zalratec.books.utils.StatisticsHelper;

@dagger.Module
public class StatisticsHelperModule {

    final StatisticsHelper helper;

    public StatisticsHelperModule(StatisticsHelper helper) {
        this.helper = helper;
    }
}

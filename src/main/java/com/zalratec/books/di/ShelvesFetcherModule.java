/*
 * Carries the list key that the ShelvesFetcher factory passes into each ShelvesFetcher it builds.
 */
package com.zalratec.books.di;

@dagger.Module
public class ShelvesFetcherModule {

    final String listKey;

    public ShelvesFetcherModule(String listKey) {
        this.listKey = listKey;
    }
}

/*
 * Creates a BookOpenInteractorFactory from four dependencies: the Context, the BookManager, an
 * IFunnelStatisticsCollector and the OpenedBookHistory.
 */
package com.zalratec.books.di;

import android.content.Context;
import android.support.annotation.NonNull;

import com.zalratec.books.data.book.BookManager;
import com.zalratec.books.data.book.OpenedBookHistory;
import com.zalratec.books.interactors.actions.BookOpenInteractorFactory;
import com.zalratec.books.utils.funnelstatistics.IFunnelStatisticsCollector;

import dagger.Module;
import dagger.Provides;

@Module
public class BookOpenInteractorFactoryModule {
    /**
     * The method has no scope, so each request builds a new factory. The collector and the history
     * must be bound in the same component, or the graph cannot be built.
     */
    @Provides
    static BookOpenInteractorFactory provideBookOpenInteractorFactory(
            @NonNull Context context,
            @NonNull BookManager bookManager,
            @NonNull IFunnelStatisticsCollector statisticsCollector,
            @NonNull OpenedBookHistory openedBookHistory) {
        return new BookOpenInteractorFactory(context, bookManager, statisticsCollector,
                openedBookHistory);
    }
}

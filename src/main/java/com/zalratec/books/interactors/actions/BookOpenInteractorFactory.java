/*
 * Keeps the context, book manager, statistics collector and opened-book history, and builds a
 * BookOpenInteractor from them for a given host callback. Callers outside this package need this
 * factory because the interactor's constructor is package-private.
 */
package com.zalratec.books.interactors.actions;

import android.content.Context;
import android.support.annotation.NonNull;

import com.zalratec.books.data.book.BookManager;
import com.zalratec.books.data.book.OpenedBookHistory;
import com.zalratec.books.utils.funnelstatistics.IFunnelStatisticsCollector;

/**
 * Фабрика для создания {@link BookOpenInteractor}.
 */
public class BookOpenInteractorFactory {
    private final Context context;
    private final BookManager bookManager;
    private final IFunnelStatisticsCollector funnelStatisticsCollector;
    private final OpenedBookHistory openedBookHistory;

    public BookOpenInteractorFactory(@NonNull Context context,
                                     @NonNull BookManager bookManager,
                                     @NonNull IFunnelStatisticsCollector funnelStatisticsCollector,
                                     @NonNull OpenedBookHistory openedBookHistory) {
        this.context = context;
        this.bookManager = bookManager;
        this.funnelStatisticsCollector = funnelStatisticsCollector;
        this.openedBookHistory = openedBookHistory;
    }

    @NonNull
    public BookOpenInteractor createForCallback(@NonNull BookOpenInteractorCommon.IBookOpenInteractorCallback interactorCallback) {
        return new BookOpenInteractor(
                context,
                bookManager,
                funnelStatisticsCollector,
                openedBookHistory,
                interactorCallback);
    }
}

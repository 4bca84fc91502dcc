/*
 * Public entry point to the shared book-deletion logic, making the package-private base
 * constructor reachable. The single-book and selected-books deletion paths and their callbacks all
 * live in the base class.
 */
package com.zalratec.books.interactors.actions;

import android.content.Context;
import android.support.annotation.NonNull;

import com.zalratec.books.data.book.BookManager;
import com.zalratec.books.data.book.OpenedBookHistory;
import com.zalratec.books.utils.StatisticsHelper;

/**
 * Класс-интерактор для удаления книг. Обрабатывает событие удаления книг.
 */
public class DeleteBookInteractor extends DeleteBookInteractorCommon {
    public DeleteBookInteractor(@NonNull Context context,
                                @NonNull BookManager bookManager,
                                @NonNull StatisticsHelper statisticsHelper,
                                @NonNull OpenedBookHistory openedBookHistory,
                                @NonNull IBookDeleteCallbacks callbacks) {
        super(context, bookManager, statisticsHelper, openedBookHistory, callbacks);
    }
}

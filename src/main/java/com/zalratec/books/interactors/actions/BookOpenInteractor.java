/*
 * Holds back the reader screen until the book has opened and, when asked, until a subscription
 * check result has arrived. setShouldWaitForSubscriptionCheckResult creates a PendingOpenState
 * that records both events. onBookOpenedSuccessfully marks the book opened before the base class
 * updates metadata and calls scheduleReaderScreen, while onGotSubscriptionResult stores the result
 * and calls scheduleReaderScreen itself. Whichever call finds the state ready clears it and passes
 * through to the base scheduling; with no pending state the reader opens without waiting.
 */
package com.zalratec.books.interactors.actions;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalratec.books.data.book.Book;
import com.zalratec.books.data.book.BookManager;
import com.zalratec.books.data.book.OpenedBookHistory;
import com.zalratec.books.utils.funnelstatistics.IFunnelStatisticsCollector;

/**
 * Класс-интерактор для открытия книг для чтения, который при необходимости дожидается
 * результата проверки подписки перед открытием экрана читалки.
 */
public class BookOpenInteractor extends BookOpenInteractorCommon {
    @SuppressWarnings("unused")
    private static final String TAG = "BookOpenInteractor";

    /**
     * Содержит информацию о процессе открытия книги, чтобы определить, когда открывать экран
     * читалки: после открытия книги и, если требуется, после получения результата проверки подписки.
     */
    @Nullable
    private PendingOpenState pendingState;

    BookOpenInteractor(@NonNull Context context,
                       @NonNull BookManager bookManager,
                       @NonNull IFunnelStatisticsCollector funnelStatisticsCollector,
                       @NonNull OpenedBookHistory openedBookHistory,
                       @NonNull IBookOpenInteractorCallback bookOpenInteractorCallback) {
        super(context,
                bookManager,
                funnelStatisticsCollector,
                openedBookHistory,
                bookOpenInteractorCallback);
    }

    /**
     * Начинает отслеживание состояния открытия книги.
     *
     * @param shouldWait Признак того, нужно ли ожидать, когда завершится получение статуса покупки
     *                   подписки.
     */
    public void setShouldWaitForSubscriptionCheckResult(boolean shouldWait) {
        // Replaces any earlier state. If this runs after onBookOpenedSuccessfully, bookOpened
        // starts false and the state becomes ready only if that method runs again.
        pendingState = new PendingOpenState(shouldWait);
    }

    public void onGotSubscriptionResult(boolean subscriptionResult) {
        new StringBuilder().append("onGotSubscriptionResult: ").append(subscriptionResult).append("; ").append(pendingState);
        // A result that arrives while no state is pending is dropped.
        if (pendingState != null) {
            pendingState.subscriptionResult = subscriptionResult;
            // Only a non-null result counts, true or false. Example: waiting is on and the book
            // opens first, so scheduleReaderScreen finds sub null and does nothing; a later false
            // result makes the state ready and the reader opens.
            scheduleReaderScreen();
        }
    }

    @Override
    public void onBookOpenedSuccessfully(@NonNull Context appContext, @NonNull Book book) {
        new StringBuilder().append("onBookOpenedSuccessfully: ").append(pendingState);
        if (pendingState != null) {
            // This must be set before the super call, which can reach scheduleReaderScreen at once
            // when no metadata update is needed.
            pendingState.bookOpened = true;
        }

        super.onBookOpenedSuccessfully(appContext, book);
    }

    @Override
    final synchronized void scheduleReaderScreen() {
        new StringBuilder().append("openReaderScreen: ").append(pendingState);
        boolean readyToOpenReader = true;
        if (pendingState != null) {
            if (pendingState.isReady()) {
                pendingState = null;
            } else {
                readyToOpenReader = false;
            }
        }

        if (readyToOpenReader) {
            super.scheduleReaderScreen();
        }
    }

    @Override
    final boolean isReadyToOpenReader() {
        // While still waiting, this returns false, so onReturnFromReader in the base class leaves
        // the loading screen and opening fragment in place.
        return pendingState == null || pendingState.isReady();
    }

    @Override
    final void onOpenFailed() {
        super.onOpenFailed();
        // The state is cleared after the base handling so that a failed open does not block the
        // next one.
        pendingState = null;
    }

    static final class PendingOpenState {
        final boolean waitForSubscription;
        boolean bookOpened = false;
        public Boolean subscriptionResult = null;

        PendingOpenState(boolean waitForSubscription) {
            this.waitForSubscription = waitForSubscription;
        }

        public final boolean isReady() {
            // Example: with waitForSubscription false and bookOpened true, this is ready whatever
            // subscriptionResult holds.
            return bookOpened && (!waitForSubscription || subscriptionResult != null);
        }

        @Override
        public final String toString() {
            return "{req:" + waitForSubscription + ",opn:" + bookOpened + ",sub:" + subscriptionResult + "}";
        }
    }
}

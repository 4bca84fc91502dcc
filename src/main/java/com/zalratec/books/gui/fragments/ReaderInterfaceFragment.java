/*
 * Adds a single flag on top of ReaderInterfaceFragmentCommon: whether a subscription check has
 * already been requested for this screen. The flag is set in onSubscriptionCheckRequired, saved in
 * onSaveInstanceState and restored in onCreateView, and once set it keeps onBookOpened from
 * running the non-subscriber reading check again.
 */
package com.zalratec.books.gui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalratec.books.data.book.Book;

/**
 * Frame для отображения интерфейса читалки
 */
public class ReaderInterfaceFragment extends ReaderInterfaceFragmentCommon {

    private static final String logTag = "ReaderInterfaceFragment";

    private static final String SK_SUBSCRIPTION_VERIFICATION_REQUESTED = "has_requested_subscription_verification";

    private boolean subscriptionVerificationRequested = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // считывание данных о запросе
        if (savedInstanceState != null) {
            // A missing key reads as false, matching onSaveInstanceState, which writes the key
            // only when the flag is true.
            subscriptionVerificationRequested = savedInstanceState.getBoolean(SK_SUBSCRIPTION_VERIFICATION_REQUESTED, false);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // сохранение данных о запросе
        if (subscriptionVerificationRequested) {
            outState.putBoolean(SK_SUBSCRIPTION_VERIFICATION_REQUESTED, true);
        }

        super.onSaveInstanceState(outState);
    }




    @Override
    protected void onBookOpened(@NonNull Book book) {
        super.onBookOpened(book);

        // для не подписанного пользователя проверяем, можно ли открыть позицию книги или предложить
        // подписку
        if (bookInfo == null && book.isOpened() && !subscriptionVerificationRequested &&
                currentBook != null && blockReadingForNonSubscribed(currentBook)) {
            new StringBuilder("Access to book is denied for not subscribed users (p = ")
                    .append(currentBook.getReadPosition()).append(")");
        }
    }


    @Override
    public void onSubscriptionCheckRequired() {
        // Set before the base call so that saved state already reflects the request.
        subscriptionVerificationRequested = true;
        super.onSubscriptionCheckRequired();
    }

    @Override
    public void onSubscriptionStateReset() {
        super.onSubscriptionStateReset();

        // сброс статуса подписки актуально только для книг с идентификатором на сервере
        if (bookManager != null && bookManager.getCurrentBook() != null &&
                bookManager.getCurrentBook().getBookInfo().hasServerId()) {
            super.initSubscriptionStatusCache();
        }
    }
}

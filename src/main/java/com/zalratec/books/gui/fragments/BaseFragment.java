/*
 * Abstract base whose blockActionForNonSubscribed only passes its arguments unchanged to
 * SubscriptionCheckingFragment.
 */
package com.zalratec.books.gui.fragments;

import android.support.annotation.NonNull;

import com.zalratec.books.data.book.Book;

public abstract class BaseFragment extends SubscriptionCheckingFragment {
    @Override
    public boolean blockActionForNonSubscribed(@NonNull Book book, int actionIndex) {
        return super.blockActionForNonSubscribed(book, actionIndex);
    }
}

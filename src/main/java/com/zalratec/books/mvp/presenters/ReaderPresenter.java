/*
 * Sends the current read state to the server when a book is opened or closed. It does so only for
 * a book that has a server id and whose read position the access checker allows for the cached
 * subscription status. That status is looked up once and kept in serviceSubscribed until
 * onReaderClosed clears it, so each open/close cycle queries it afresh.
 */
package com.zalratec.books.mvp.presenters;

import android.support.annotation.Nullable;

import com.zalratec.books.App;
import com.zalratec.books.data.ReadPositionAccessChecker;
import com.zalratec.books.data.ReadStatsServerCollector;
import com.zalratec.books.data.book.Book;
import com.zalratec.books.subscribe.NonSubscribedAccessController;
import com.zalratec.books.subscribe.ServiceSubscriberHolder;

import javax.inject.Inject;

public class ReaderPresenter extends ReaderPresenterCommon {

    @Inject
    ReadStatsServerCollector readStatsServerCollector;

    @Inject
    ServiceSubscriberHolder serviceSubscriberHolder;

    /**
     * Built directly rather than injected, around a new NonSubscribedAccessController.
     */
    private final ReadPositionAccessChecker readPositionAccessChecker =
            new ReadPositionAccessChecker(new NonSubscribedAccessController());

    @Nullable
    private Boolean serviceSubscribed;

    public ReaderPresenter() {
        App.getAppComponent().inject(this);
    }

    @Override
    public void onReaderOpened(@Nullable Book book) {
        sendReadStateIfAccessible(book);
    }

    @Override
    public void onReaderClosed(@Nullable Book book) {
        sendReadStateIfAccessible(book);
        // Cleared after sending, so the next opened book reads the subscription status again.
        serviceSubscribed = null;
    }

    private void sendReadStateIfAccessible(@Nullable Book book) {
        if (book != null && book.getBookInfo().hasServerId()) {
            // Null means not yet looked up since the last close; the lookup happens only for a
            // book that passes the server-id check.
            if (serviceSubscribed == null)
                serviceSubscribed = subscriberHolder.getServiceSubscriber().isSubscribed();

            if (readPositionAccessChecker.isBookPositionAccessible(book, book.getReadPosition(), serviceSubscribed))
                readStatsCollector.sendCurrentReadState(book);
        }
    }
}

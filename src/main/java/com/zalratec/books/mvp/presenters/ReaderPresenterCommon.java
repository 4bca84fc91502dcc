package com.zalratec.books.mvp.presenters;

import android.support.annotation.Nullable;

import com.arellomobile.mvp.MvpPresenter;
import com.zalratec.books.data.ReadStatsServerCollector;
import com.zalratec.books.data.book.Book;
import com.zalratec.books.mvp.views.IReaderMvpView;
import com.zalratec.books.subscribe.ServiceSubscriberHolder;

import javax.inject.Inject;

/**
 * Presenter of the reader screen: told when the reader opens and closes a book. The fields are
 * set by ReaderPresenter_MembersInjector, so they stay package-private.
 */
public abstract class ReaderPresenterCommon extends MvpPresenter<IReaderMvpView> {

    @Inject
    ReadStatsServerCollector readStatsCollector;

    @Inject
    ServiceSubscriberHolder subscriberHolder;

    public abstract void onReaderOpened(@Nullable Book book);

    public abstract void onReaderClosed(@Nullable Book book);
}

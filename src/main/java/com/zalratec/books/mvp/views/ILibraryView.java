/*
 * Declares the library screen's view calls on top of three parent view interfaces, marking which
 * calls run once and which keep only their latest call for views attaching later.
 */
package com.zalratec.books.mvp.views;

import android.support.annotation.NonNull;

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.zalratec.books.data.book.BookInfo;

public interface ILibraryView extends ILibraryViewCommon,
        IPaginatedListMvpView, IServerBookDownloadMvpView {

    @StateStrategyType(OneExecutionStateStrategy.class)
    void onBookRemoved(long localBookId, long serverBookId);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void blockActionForNonAuthorizedIfRequiredOrProcessBookClick(@NonNull final BookInfo book,
                                                                 @NonNull final String location);

    /**
     * Overrides an inherited method only to attach the strategy that keeps the latest call,
     * matching the footer progress command in ILibraryView$$State.
     */
    @Override
    @StateStrategyType(AddToEndSingleStrategy.class)
    void showFooterProgressIndicator(final boolean visible);
}

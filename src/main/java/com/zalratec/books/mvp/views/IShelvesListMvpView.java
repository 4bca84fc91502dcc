/*
 * Declares the callbacks of a paged shelves list: first-page loading, next-page loading, the
 * number of items a page added and errors, each meant to replace any earlier state. It also
 * declares a one-shot request to open a shelf, with messages coming from
 * IInfoMessageSupportingMvpView.
 */
package com.zalratec.books.mvp.views;

import android.support.annotation.NonNull;

import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.SingleStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.zalratec.books.api.ErrorInfo;
import com.zalratec.books.data.book.Shelf;

@SuppressWarnings("unused")
public interface IShelvesListMvpView extends IInfoMessageSupportingMvpView{
    @StateStrategyType(SingleStateStrategy.class)
    void onLoadingFirst();
    @StateStrategyType(SingleStateStrategy.class)
    void onLoadingMore();
    @StateStrategyType(SingleStateStrategy.class)
    void onMoreItemsLoaded(int loadedItemsCount);
    @StateStrategyType(SingleStateStrategy.class)
    void onError(@NonNull ErrorInfo errorInfo);
    @StateStrategyType(OneExecutionStateStrategy.class)
    void openShelfScreen(@NonNull Shelf shelf);
}

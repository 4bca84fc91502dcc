/*
 * Adds paging callbacks to the info-message view. Loaded items and errors use the single-state
 * strategy, which clears every queued command before storing the new one. The footer indicator
 * keeps only its latest value.
 */
package com.zalratec.books.mvp.views;

import android.support.annotation.NonNull;

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.SingleStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.zalratec.books.api.ErrorInfo;

public interface IPaginatedListMvpView extends IInfoMessageSupportingMvpView {

    @StateStrategyType(SingleStateStrategy.class)
    void onMoreItemsLoaded(int newItemsCount);

    @StateStrategyType(SingleStateStrategy.class)
    void onError(@NonNull ErrorInfo errorInfo);

    @StateStrategyType(AddToEndSingleStrategy.class)
    void showFooterProgressIndicator(boolean showProgress);
}

/*
 * Declares the search screen view. Calls that set state use add-to-end-single, so the latest value
 * of each survives reattachment. closeScreen and onClearSearchInput use the skip strategy and are
 * dropped when no view is attached.
 */
package com.zalratec.books.mvp.views;

import android.support.annotation.Nullable;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.zalratec.books.data.book.TextSearchResult;

import java.util.List;

public interface ISearchTextView extends MvpView {

    @StateStrategyType(AddToEndSingleStrategy.class)
    void onSearchResultsAvailable(@Nullable List<TextSearchResult> results);

    @StateStrategyType(AddToEndSingleStrategy.class)
    void setEmptyListLabelVisibility(boolean isVisible);

    @StateStrategyType(AddToEndSingleStrategy.class)
    void setIsSearchingViewMode(boolean isSearching);

    @StateStrategyType(SkipStrategy.class)
    void closeScreen(boolean setResultOk);

    @StateStrategyType(SkipStrategy.class)
    void onClearSearchInput();
}

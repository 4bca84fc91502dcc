/*
 * Returns a new ISearchTextView$$State on each call, which is the view state object the MVP
 * library uses for SearchTextPresenter.
 */
package com.zalratec.books.mvp.presenters;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;
import com.zalratec.books.mvp.views.ISearchTextView$$State;

public class SearchTextPresenter$$ViewStateProvider extends ViewStateProvider {

    @Override
    public MvpViewState<? extends MvpView> getViewState() {
        return new ISearchTextView$$State();
    }
}

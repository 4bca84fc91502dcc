package com.zalratec.books.mvp.presenters;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;
import com.zalratec.books.mvp.views.IReaderFragmentView$$State;

/**
 * Supplies a new IReaderFragmentView$$State, which keeps view commands for the presenter's
 * attached views.
 */
public class ReaderFragmentPresenterCommon$$ViewStateProvider extends ViewStateProvider {

    @Override
    public MvpViewState<? extends MvpView> getViewState() {
        return new IReaderFragmentView$$State();
    }
}

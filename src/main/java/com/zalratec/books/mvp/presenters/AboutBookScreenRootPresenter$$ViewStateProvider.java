/*
 * Gives Moxy the view state for AboutBookScreenRootPresenter: every call returns a new
 * IAboutBookScreenBookOpenView$$State for the book-opening root view.
 */
package com.zalratec.books.mvp.presenters;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;
import com.zalratec.books.mvp.views.IAboutBookScreenBookOpenView$$State;

/**
 * Provide ViewState
 */
public class AboutBookScreenRootPresenter$$ViewStateProvider extends ViewStateProvider {

    @Override
    public MvpViewState<? extends MvpView> getViewState() {
        return new IAboutBookScreenBookOpenView$$State();
    }
}

/*
 * Gives Moxy the view state for AboutBookPresenter: every call returns a new
 * IAboutBookView$$State, through which the presenter's view commands pass.
 */
package com.zalratec.books.mvp.presenters;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;
import com.zalratec.books.mvp.views.IAboutBookView$$State;

/**
 * Provide ViewState
 */
public class AboutBookPresenter$$ViewStateProvider extends ViewStateProvider {

    @Override
    public MvpViewState<? extends MvpView> getViewState() {
        return new IAboutBookView$$State();
    }
}

/*
 * Gives Moxy the view state for AppInitializerPresenter: every call returns a new
 * ISplashScreen$$State for the splash screen.
 */
package com.zalratec.books.mvp.presenters;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;
import com.zalratec.books.mvp.views.ISplashScreen$$State;

/**
 * Provide ViewState
 */
public class AppInitializerPresenter$$ViewStateProvider extends ViewStateProvider {

    @Override
    public MvpViewState<? extends MvpView> getViewState() {
        return new ISplashScreen$$State();
    }
}

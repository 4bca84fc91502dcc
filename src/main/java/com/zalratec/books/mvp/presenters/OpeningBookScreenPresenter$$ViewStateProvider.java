/*
 * Gives Moxy a new IOpeningBookScreenMVPView$$State on every getViewState call, to serve as the
 * view state for OpeningBookScreenPresenter.
 */
package com.zalratec.books.mvp.presenters;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;
import com.zalratec.books.mvp.views.IOpeningBookScreenMVPView$$State;

public class OpeningBookScreenPresenter$$ViewStateProvider extends ViewStateProvider {
    @Override
    public MvpViewState<? extends MvpView> getViewState() {
        return new IOpeningBookScreenMVPView$$State();
    }
}

/*
 * Returns a new IServerBookDownloadMvpView$$State on each call, which is the view state object the
 * MVP library pairs with ServerBookDownloaderPresenter.
 */
package com.zalratec.books.mvp.presenters;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;
import com.zalratec.books.mvp.views.IServerBookDownloadMvpView$$State;

public class ServerBookDownloaderPresenter$$ViewStateProvider extends ViewStateProvider {

    @Override
    public MvpViewState<? extends MvpView> getViewState() {
        return new IServerBookDownloadMvpView$$State();
    }
}

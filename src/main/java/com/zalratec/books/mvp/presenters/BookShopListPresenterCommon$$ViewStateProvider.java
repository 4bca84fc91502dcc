/*
 * Gives BookShopListPresenterCommon a new IBestsellersMvpView$$State on each call, the same
 * view-state type BookShopListPresenter uses.
 */
package com.zalratec.books.mvp.presenters;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;
import com.zalratec.books.mvp.views.IBestsellersMvpView$$State;

public class BookShopListPresenterCommon$$ViewStateProvider extends ViewStateProvider {
  @Override
  public MvpViewState<? extends MvpView> getViewState() {
    return new IBestsellersMvpView$$State();
  }
}

/*
 * Supplies MainPresenter's view state to the MVP library, returning a new IMainView$$State on each
 * getViewState call.
 */
package com.zalratec.books.mvp.presenters;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;
import com.zalratec.books.mvp.views.IMainView$$State;

public class MainPresenter$$ViewStateProvider extends ViewStateProvider
{
	@Override
	public MvpViewState<? extends MvpView> getViewState()
	{
		return new IMainView$$State();
	}
}

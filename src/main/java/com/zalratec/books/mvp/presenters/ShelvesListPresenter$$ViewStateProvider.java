/*
 * Supplies the view state for ShelvesListPresenter: each getViewState call builds a new
 * IShelvesListMvpView$$State, so no instance is shared between calls.
 */
package com.zalratec.books.mvp.presenters;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;
import com.zalratec.books.mvp.views.IShelvesListMvpView$$State;

public class ShelvesListPresenter$$ViewStateProvider extends ViewStateProvider
{
	@Override
	public MvpViewState<? extends MvpView> getViewState()
	{
		return new IShelvesListMvpView$$State();
	}
}

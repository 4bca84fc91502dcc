/*
 * Returns a new ILibraryView$$State on every getViewState call, as the view state for
 * LibraryPresenter.
 */
package com.zalratec.books.mvp.presenters;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;
import com.zalratec.books.mvp.views.ILibraryView$$State;

public class LibraryPresenter$$ViewStateProvider extends ViewStateProvider
{
	@Override
	public MvpViewState<? extends MvpView> getViewState()
	{
		return new ILibraryView$$State();
	}
}

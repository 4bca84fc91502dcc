/*
 * Supplies the view state for ShelfBooksListPresenter: each getViewState call builds a new
 * IShelfBooksListMvpView$$State, so no instance is shared between calls.
 */
package com.zalratec.books.mvp.presenters;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;
import com.zalratec.books.mvp.views.IShelfBooksListMvpView$$State;

public class ShelfBooksListPresenter$$ViewStateProvider extends ViewStateProvider
{
	@Override
	public MvpViewState<? extends MvpView> getViewState()
	{
		return new IShelfBooksListMvpView$$State();
	}
}

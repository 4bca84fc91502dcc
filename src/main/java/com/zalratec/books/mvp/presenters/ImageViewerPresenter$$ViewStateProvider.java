/*
 * Returns a new IImageViewerView$$State on every getViewState call, as the view state for
 * ImageViewerPresenter.
 */
package com.zalratec.books.mvp.presenters;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;
import com.zalratec.books.mvp.views.IImageViewerView$$State;

public class ImageViewerPresenter$$ViewStateProvider extends ViewStateProvider
{
	@Override
	public MvpViewState<? extends MvpView> getViewState()
	{
		return new IImageViewerView$$State();
	}
}

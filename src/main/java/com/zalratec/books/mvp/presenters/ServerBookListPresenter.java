/*
 * Base for presenters whose views list server books. refreshLastReadBook asks the view to update
 * the entry for lastReadBookId, and skips when the id is negative (-1 by default) or no view state
 * exists.
 */
package com.zalratec.books.mvp.presenters;

import com.arellomobile.mvp.MvpPresenter;
import com.zalratec.books.mvp.views.IServerBookDownloadMvpView;

public abstract class ServerBookListPresenter<MvpView extends IServerBookDownloadMvpView>
		extends MvpPresenter<MvpView> {

	long lastReadBookId = -1;

	/**
	 * Обновляет в списке последнюю прочитанную книгу
	 */
	public void refreshLastReadBook() {
		if (lastReadBookId < 0 || getViewState() == null) return;
		getViewState().updateServerBookInList(lastReadBookId);
	}
}

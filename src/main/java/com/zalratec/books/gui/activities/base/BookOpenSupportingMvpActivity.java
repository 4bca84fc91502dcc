/*
 * Gates book opening on authorization and subscription state for books that come from the server.
 * Books with a server id go through the injected subscribe presenter. When the user is authorized,
 * the subscription cache is initialised, the presenter from getPresenter() learns whether to wait
 * for the check result, and it then opens the book behind a permission check. Local books take the
 * parent's path, and auth errors appear as a long toast.
 */
package com.zalratec.books.gui.activities.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.PresenterType;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.mvp.presenters.SubscribePresenter;
import com.zalratec.books.mvp.views.ISubscribeMvpView;

public abstract class BookOpenSupportingMvpActivity extends BookOpenSupportingMvpActivityCommon implements ISubscribeMvpView {
	private static final String logTag = "BookOpenSupportingMvpActivity";
	@InjectPresenter(type = PresenterType.GLOBAL, tag = "SubscribePresenter")
	SubscribePresenter subscribePresenter;

	@Override
	public void onSubscriptionStateReset() {
	}

	@Override
	public void onSubscriptionCheckRequired() {
	}

	@Override
	public void onSubscriptionStatusUpdate(boolean subscriptionResultTransient, @Nullable Boolean subscribed, @Nullable String message) {
		StringBuilder sb = new StringBuilder();
		sb.append("onSubscriptionStatusUpdate: isAuthorized = ");
		sb.append(subscriptionResultTransient);
		sb.append("; isSubscribed = ");
		sb.append(subscribed);

		// A null subscription status counts as not subscribed.
		getPresenter().onGotSubscriptionResult(subscribed == null ? false : subscribed);
	}

	@Override
	public void onAuthError(@NonNull String errorMessage) {
		Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void openReaderForBook(@NonNull BookInfo bookInfo) {
		new StringBuilder("openReaderForBook: ").append(bookInfo);

		// When the user is not authorized, this method opens nothing.
		if (bookInfo.hasServerId()) {
			if (subscribePresenter.isAuthorized(this)) {
				final boolean subscriptionCheckAsked = subscribePresenter.initSubscriptionStatusCache(this, true);
				getPresenter().setShouldWaitForSubscriptionCheckResult(subscriptionCheckAsked);
				getPresenter().openBookWithPermissionCheck(bookInfo);
			}
		} else {
			super.openReaderForBook(bookInfo);
		}
	}
}

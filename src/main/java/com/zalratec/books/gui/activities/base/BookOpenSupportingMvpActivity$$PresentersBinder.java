/*
 * Tells the MVP library which presenter fields the book-opening activity has and how to fill them.
 * Its single entry names the presenter by the tag "SubscribePresenter" with global scope, supplies
 * a fresh instance whenever the library asks for one, and writes the bound instance into the
 * activity's package-private field.
 */
package com.zalratec.books.gui.activities.base;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.zalratec.books.mvp.presenters.SubscribePresenter;

import java.util.ArrayList;
import java.util.List;

public class BookOpenSupportingMvpActivity$$PresentersBinder extends PresenterBinder<BookOpenSupportingMvpActivity> {
	public class subscribePresenterBinder extends PresenterField<BookOpenSupportingMvpActivity> {
		public subscribePresenterBinder() {
			// The tag and global type mirror the InjectPresenter annotation on the activity field.
			super("SubscribePresenter", PresenterType.GLOBAL, null, SubscribePresenter.class);
		}

		/**
		 * Binds the presenter to the target object
		 */
		@Override
		public void bind(BookOpenSupportingMvpActivity delegate, MvpPresenter presenter) {
			delegate.subscribePresenter = (SubscribePresenter) presenter;
		}

		/**
		 * @return new presenter instance
		 */
		@Override
		public MvpPresenter<?> providePresenter(BookOpenSupportingMvpActivity delegate) {
			return new SubscribePresenter();
		}
	}

	/**
	 * Presenter fields of the target class
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<PresenterField<BookOpenSupportingMvpActivity>> getPresenterFields() {
		// Capacity 1 matches the single presenter field.
		final List<PresenterField<BookOpenSupportingMvpActivity>> result = new ArrayList<>(1);
		result.add(new subscribePresenterBinder());
		return result;
	}
}

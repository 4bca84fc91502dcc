/*
 * Connects AboutFragment to its single presenter for the MVP library. getPresenterFields returns
 * one field description, tagged "SubscribePresenter" with GLOBAL type to match the annotation in
 * AboutFragment. That description makes a new SubscribePresenter when one is needed and assigns
 * whichever instance the library picks to target.subscribePresenter.
 */
package com.zalratec.books.gui.fragments;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.zalratec.books.mvp.presenters.SubscribePresenter;

import java.util.ArrayList;
import java.util.List;

public class AboutFragment$$PresentersBinder extends PresenterBinder<AboutFragment> {
	public class subscribePresenterBinder extends PresenterField<AboutFragment> {
		public subscribePresenterBinder() {
			// The null argument leaves out a presenter id; the tag and type must stay equal to
			// those in the fragment's annotation.
			super("SubscribePresenter", PresenterType.GLOBAL, null, SubscribePresenter.class);
		}

		@Override
		public void bind(AboutFragment target, MvpPresenter presenter) {
			// Writes the package-private field directly, which is why this class sits in the
			// fragment's package.
			target.subscribePresenter = (SubscribePresenter) presenter;
		}

		@Override
		public MvpPresenter<?> providePresenter(AboutFragment target) {
			return new SubscribePresenter();
		}
	}

	@Override
	public List<PresenterField<AboutFragment>> getPresenterFields() {
		ArrayList<PresenterField<AboutFragment>> presenters = new ArrayList<>(1);
		presenters.add(new subscribePresenterBinder());
		return presenters;
	}
}

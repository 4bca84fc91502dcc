/*
 * Moxy binder for OpeningBookFragment. One LOCAL field descriptor tagged "presenter" yields a new
 * OpeningBookScreenPresenter from providePresenter, and bind then assigns it to the fragment's
 * package-visible presenter field.
 */
package com.zalratec.books.gui.fragments;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.zalratec.books.mvp.presenters.OpeningBookScreenPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the opening-book animation's local presenter and assigns it to presenter.
 */
public class OpeningBookFragment$$PresentersBinder extends PresenterBinder<OpeningBookFragment> {

    @Override
    public List<PresenterField<OpeningBookFragment>> getPresenterFields() {
        List<PresenterField<OpeningBookFragment>> presenters = new ArrayList<>(1);
        presenters.add(new presenterBinder());
        return presenters;
    }

    public class presenterBinder extends PresenterField<OpeningBookFragment> {
        public presenterBinder() {
            // The class passed here is the type that bind casts to and that providePresenter
            // builds, so all three have to stay in step.
            super("presenter", PresenterType.LOCAL, null, OpeningBookScreenPresenter.class);
        }

        @Override
        public void bind(OpeningBookFragment target, MvpPresenter presenter) {
            target.presenter = (OpeningBookScreenPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(OpeningBookFragment delegated) {
            // Takes nothing from the fragment, so any setup of the presenter is left to the
            // fragment after binding.
            return new OpeningBookScreenPresenter();
        }
    }
}

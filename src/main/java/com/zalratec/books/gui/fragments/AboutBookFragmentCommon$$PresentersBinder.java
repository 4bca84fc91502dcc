/*
 * Moxy binder for AboutBookFragmentCommon. Its one field descriptor, tagged "presenter2" and
 * LOCAL, creates an AboutBookPresenter through providePresenter, and bind writes it into the
 * fragment's package-visible presenter2 field.
 */
package com.zalratec.books.gui.fragments;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.zalratec.books.mvp.presenters.AboutBookPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the about-book screen's local presenter and assigns it to presenter2.
 */
public class AboutBookFragmentCommon$$PresentersBinder extends PresenterBinder<AboutBookFragmentCommon> {

    @Override
    public List<PresenterField<AboutBookFragmentCommon>> getPresenterFields() {
        List<PresenterField<AboutBookFragmentCommon>> presenters = new ArrayList<>(1);
        presenters.add(new presenter2Binder());
        return presenters;
    }

    public class presenter2Binder extends PresenterField<AboutBookFragmentCommon> {
        public presenter2Binder() {
            // LOCAL ties the presenter to this fragment's own delegate, so other fragments of the
            // same class do not share it.
            super("presenter2", PresenterType.LOCAL, null, AboutBookPresenter.class);
        }

        @Override
        public void bind(AboutBookFragmentCommon target, MvpPresenter presenter) {
            // Runs after Moxy has found or created the presenter; the field stays null until then.
            target.presenter2 = (AboutBookPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(AboutBookFragmentCommon delegated) {
            return new AboutBookPresenter();
        }
    }
}

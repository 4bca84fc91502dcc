/*
 * Connects TrialDialogFragment to its SubscribePresenter for the Moxy MVP library.
 * getPresenterFields returns a single field descriptor, and the library uses it to create the
 * presenter through providePresenter and then to assign it into the fragment through bind.
 */
package com.zalratec.books.gui.fragments;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.zalratec.books.mvp.presenters.SubscribePresenter;

import java.util.ArrayList;
import java.util.List;

public class TrialDialogFragment$$PresentersBinder extends PresenterBinder<TrialDialogFragment> {
    @Override
    public List<PresenterField<TrialDialogFragment>> getPresenterFields() {
        List<PresenterField<TrialDialogFragment>> list =
                new ArrayList<>(1);

        list.add(new subscribePresenterBinder());
        return list;
    }

    public class subscribePresenterBinder extends
            PresenterField<TrialDialogFragment> {
        public subscribePresenterBinder() {
            // The tag "SubscribePresenter" and the GLOBAL type match the fragment's
            // InjectPresenter annotation, so the library keys this presenter by that tag globally
            // rather than per fragment.
            super("SubscribePresenter", PresenterType.GLOBAL, null, SubscribePresenter.class);
        }

        @Override
        public void bind(TrialDialogFragment target,
                         MvpPresenter presenter) {
            target.presenter = (SubscribePresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(TrialDialogFragment delegated) {
            // A new presenter is built only when the library asks for one.
            return new SubscribePresenter();
        }
    }
}

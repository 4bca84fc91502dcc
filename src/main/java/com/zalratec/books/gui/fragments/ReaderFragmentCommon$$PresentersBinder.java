/*
 * Describes to the MVP library the one presenter field of ReaderFragmentCommon. getPresenterFields
 * hands out a single presenterBinder, whose providePresenter asks the fragment for a new instance
 * and whose bind stores the instance the library settles on in the fragment's field.
 */
package com.zalratec.books.gui.fragments;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.zalratec.books.mvp.presenters.ReaderFragmentPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds the LOCAL ReaderFragmentPresenter to ReaderFragmentCommon.presenter. The presenter comes
 * from the fragment's @ProvidePresenter method, which its subclass implements.
 */
public class ReaderFragmentCommon$$PresentersBinder extends PresenterBinder<ReaderFragmentCommon> {

    @Override
    public List<PresenterField<ReaderFragmentCommon>> getPresenterFields() {
        List<PresenterField<ReaderFragmentCommon>> presenters = new ArrayList<>(1);
        presenters.add(new presenterBinder());
        return presenters;
    }

    public class presenterBinder extends PresenterField<ReaderFragmentCommon> {
        public presenterBinder() {
            // LOCAL ties the presenter to this fragment's delegate, and with a null tag no tag of
            // its own is given here.
            super("presenter", PresenterType.LOCAL, null, ReaderFragmentPresenter.class);
        }

        @Override
        public void bind(ReaderFragmentCommon target, MvpPresenter presenter) {
            // The cast holds because this descriptor names ReaderFragmentPresenter.class as the
            // presenter class.
            target.presenter = (ReaderFragmentPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(ReaderFragmentCommon delegated) {
            return delegated.providePresenter();
        }
    }
}

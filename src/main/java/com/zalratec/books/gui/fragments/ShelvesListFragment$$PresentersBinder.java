/*
 * Lets the Moxy MVP library fill ShelvesListFragment's presenter field. getPresenterFields returns
 * one field descriptor. Its bind writes the presenter into the fragment, and its providePresenter
 * creates a new ShelvesListPresenter when the library asks for one.
 */
package com.zalratec.books.gui.fragments;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.zalratec.books.mvp.presenters.ShelvesListPresenter;

import java.util.ArrayList;
import java.util.List;

public class ShelvesListFragment$$PresentersBinder extends PresenterBinder<ShelvesListFragment> {
    @Override
    public List<PresenterField<ShelvesListFragment>> getPresenterFields()
    {
        List<PresenterField<ShelvesListFragment>> presenters = new ArrayList<>(1);

        presenters.add(new presenterBinder());

        return presenters;
    }

    public class presenterBinder extends PresenterField<ShelvesListFragment> {
        public presenterBinder()
        {
            // The tag and GLOBAL type match the @InjectPresenter annotation on the fragment's
            // field; the null argument is the presenter id.
            super("ShelvesListPresenter", PresenterType.GLOBAL, null, ShelvesListPresenter.class);
        }

        @Override
        public void bind(ShelvesListFragment fragment, MvpPresenter presenter)
        {
            // Writes the field directly, which works only because the field is package-private and
            // this class is in the same package.
            fragment.presenter = (ShelvesListPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(ShelvesListFragment fragment)
        {
            return new ShelvesListPresenter();
        }
    }
}

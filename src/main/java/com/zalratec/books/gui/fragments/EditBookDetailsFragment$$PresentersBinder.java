/*
 * Tells the Moxy library how to supply the fragment's presenter. getPresenterFields returns one
 * field descriptor. Its providePresenter builds a fresh EditBookDetailsPresenter, and its bind
 * stores the presenter Moxy hands back in the fragment's package-visible presenter field.
 */
package com.zalratec.books.gui.fragments;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.zalratec.books.mvp.presenters.EditBookDetailsPresenter;

import java.util.ArrayList;
import java.util.List;

public class EditBookDetailsFragment$$PresentersBinder extends PresenterBinder<EditBookDetailsFragment> {
    @Override
    public List<PresenterField<EditBookDetailsFragment>> getPresenterFields() {
        List<PresenterField<EditBookDetailsFragment>> list = new ArrayList<>(1);

        list.add(new presenterBinder());
        return list;
    }

    public class presenterBinder extends PresenterField<EditBookDetailsFragment> {
        public presenterBinder() {
            // Describes the field named presenter, of LOCAL type, with no tag, holding an
            // EditBookDetailsPresenter.
            super("presenter", PresenterType.LOCAL, null, EditBookDetailsPresenter.class);
        }

        @Override
        public void bind(EditBookDetailsFragment target, MvpPresenter presenter) {
            // The cast matches what providePresenter creates.
            target.presenter = (EditBookDetailsPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(EditBookDetailsFragment delegated) {
            return new EditBookDetailsPresenter();
        }
    }
}

/*
 * Fills ShelfBooksListFragment.presenter for the MVP library. getPresenterFields returns a list
 * with one field descriptor. Its providePresenter gets a new presenter from the fragment's static
 * createPresenter, and its bind casts the presenter it is given and stores it in the fragment's
 * presenter field.
 */
package com.zalratec.books.gui.fragments;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.zalratec.books.mvp.presenters.ShelfBooksListPresenter;

import java.util.ArrayList;
import java.util.List;

public class ShelfBooksListFragment$$PresentersBinder extends PresenterBinder<ShelfBooksListFragment> {
    @Override
    public List<PresenterField<ShelfBooksListFragment>> getPresenterFields() {
        List<PresenterField<ShelfBooksListFragment>> list = new ArrayList<>(1);
        list.add(new ShelfBooksListFragment$$PresentersBinder.presenterBinder());
        return list;
    }

    public class presenterBinder extends PresenterField<ShelfBooksListFragment> {
        public presenterBinder() {
            super("presenter", PresenterType.LOCAL, null, ShelfBooksListPresenter.class);
        }

        @Override
        public void bind(ShelfBooksListFragment target, MvpPresenter presenter) {
            // The cast holds because providePresenter, through createPresenter, only ever produces
            // a ShelfBooksListPresenter.
            target.presenter = (ShelfBooksListPresenter)presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(ShelfBooksListFragment target) {
            return ShelfBooksListFragment.createPresenter();
        }
    }
}

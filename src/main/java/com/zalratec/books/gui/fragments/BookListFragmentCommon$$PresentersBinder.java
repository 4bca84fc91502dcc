/*
 * Moxy binder for BookListFragmentCommon's one presenter field. The descriptor supplies the
 * presenter class, a factory in providePresenter and a per-instance tag through getTag, and bind
 * stores the resulting LibraryPresenter in libraryPresenter.
 */
package com.zalratec.books.gui.fragments;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.zalratec.books.mvp.presenters.LibraryPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds the WEAK LibraryPresenter to BookListFragmentCommon.libraryPresenter. The tag comes from the fragment's
 * providePresenterTag, so every library fragment shares one presenter while any is attached.
 */
public class BookListFragmentCommon$$PresentersBinder extends PresenterBinder<BookListFragmentCommon> {

    @Override
    public List<PresenterField<BookListFragmentCommon>> getPresenterFields() {
        List<PresenterField<BookListFragmentCommon>> presenters = new ArrayList<>(1);
        presenters.add(new libraryPresenterBinder());
        return presenters;
    }

    public class libraryPresenterBinder extends PresenterField<BookListFragmentCommon> {
        public libraryPresenterBinder() {
            // The null tag passed here is not the one used, because getTag below is overridden to
            // ask the fragment.
            super(null, PresenterType.WEAK, null, LibraryPresenter.class);
        }

        @Override
        public void bind(BookListFragmentCommon target, MvpPresenter presenter) {
            target.libraryPresenter = (LibraryPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(BookListFragmentCommon delegated) {
            return new LibraryPresenter();
        }

        @Override
        public String getTag(BookListFragmentCommon delegated) {
            // The tag is read from the fragment whenever Moxy binds it, so fragments that return
            // different tags get separate presenters.
            return delegated.providePresenterTag();
        }
    }
}

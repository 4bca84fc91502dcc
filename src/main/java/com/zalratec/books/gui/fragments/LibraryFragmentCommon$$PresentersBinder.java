/*
 * Moxy binder for LibraryFragmentCommon. getPresenterFields returns one descriptor: its getTag
 * defers to the fragment, providePresenter creates a LibraryPresenter, and bind stores it in the
 * fragment's package-visible presenter field.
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
 * Binds the WEAK LibraryPresenter to LibraryFragmentCommon.presenter. The tag comes from the fragment's
 * providePresenterTag, so every library fragment shares one presenter while any is attached.
 */
public class LibraryFragmentCommon$$PresentersBinder extends PresenterBinder<LibraryFragmentCommon> {

    @Override
    public List<PresenterField<LibraryFragmentCommon>> getPresenterFields() {
        List<PresenterField<LibraryFragmentCommon>> presenters = new ArrayList<>(1);
        presenters.add(new presenterBinder());
        return presenters;
    }

    public class presenterBinder extends PresenterField<LibraryFragmentCommon> {
        public presenterBinder() {
            // The null passed as the tag is not the one Moxy uses, because getTag below is
            // overridden.
            super(null, PresenterType.WEAK, null, LibraryPresenter.class);
        }

        @Override
        public void bind(LibraryFragmentCommon target, MvpPresenter presenter) {
            target.presenter = (LibraryPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(LibraryFragmentCommon delegated) {
            // Called only when Moxy has no presenter for the fragment's tag, so a fragment
            // reporting a tag already in use gets the existing presenter instead of this new one.
            return new LibraryPresenter();
        }

        @Override
        public String getTag(LibraryFragmentCommon delegated) {
            // Uses the same tag source as the book list binder.
            return delegated.providePresenterTag();
        }
    }
}

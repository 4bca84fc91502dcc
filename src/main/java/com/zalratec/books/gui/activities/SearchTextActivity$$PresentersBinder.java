/*
 * Moxy presenter binder for SearchTextActivity. getPresenterFields lists one field descriptor: its
 * providePresenter builds the presenter, and its bind writes it into the activity's
 * package-visible presenter field, which is why this class sits in the activity's package.
 */
package com.zalratec.books.gui.activities;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.zalratec.books.mvp.presenters.SearchTextPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells Moxy how to create the SearchTextPresenter and assign it to the activity's presenter
 * field.
 */
public class SearchTextActivity$$PresentersBinder extends PresenterBinder<SearchTextActivity> {

    @Override
    public List<PresenterField<SearchTextActivity>> getPresenterFields() {
        List<PresenterField<SearchTextActivity>> presenters = new ArrayList<>(1);
        presenters.add(new presenterBinder());
        return presenters;
    }

    public class presenterBinder extends PresenterField<SearchTextActivity> {

        public presenterBinder() {
            // LOCAL presenter under tag "presenter", owned by this activity alone.
            super("presenter", PresenterType.LOCAL, null, SearchTextPresenter.class);
        }

        @Override
        public void bind(SearchTextActivity target, MvpPresenter presenter) {
            // The cast matches the class declared in the constructor, and providePresenter creates
            // only that type.
            target.presenter = (SearchTextPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(SearchTextActivity delegateTarget) {
            // Takes nothing from the activity; the presenter gets its book later, from onCreate
            // through setBook.
            return new SearchTextPresenter();
        }
    }
}

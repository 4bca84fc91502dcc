/*
 * Tells the Moxy delegate of MainActivity how to obtain the SubscribePresenter and inject it into
 * the subscribePresenter2 field. getPresenterFields returns the single descriptor.
 * providePresenter creates a new presenter only when none is stored yet, and bind casts and
 * assigns it.
 */
package com.zalratec.books.gui.activities;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.zalratec.books.mvp.presenters.SubscribePresenter;

import java.util.ArrayList;
import java.util.List;

public class MainActivity$$PresentersBinder extends PresenterBinder<MainActivity> {

    /**
     * Bind presenter to special field in Moxy delegate
     */

    @Override
    public List<PresenterField<MainActivity>> getPresenterFields() {
        List<PresenterField<MainActivity>> presenters = new ArrayList<>(1);

        subscribePresenterBinder presenterBinder = new subscribePresenterBinder();
        presenters.add(presenterBinder);
        return presenters;
    }

    public class subscribePresenterBinder extends PresenterField<MainActivity> {

        public subscribePresenterBinder() {
            // Global scope under tag "SubscribePresenter", matching the field's annotation, so
            // views requesting this tag share one presenter instance.
            super("SubscribePresenter", PresenterType.GLOBAL, null, SubscribePresenter.class);
        }

        @Override
        public void bind(MainActivity target, MvpPresenter presenter) {
            target.subscribePresenter2 = (SubscribePresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(MainActivity delegateTarget) {
            return new SubscribePresenter();
        }

    }
}

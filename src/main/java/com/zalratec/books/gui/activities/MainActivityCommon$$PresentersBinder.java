/*
 * Gives the MVP library the one presenter field of MainActivityCommon: getPresenterFields returns
 * a single presenterBinder, which creates a fresh MainPresenter when asked and writes the
 * presenter it is given into the activity's presenter field.
 */
package com.zalratec.books.gui.activities;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.zalratec.books.mvp.presenters.MainPresenter;

import java.util.ArrayList;
import java.util.List;

public class MainActivityCommon$$PresentersBinder extends PresenterBinder<MainActivityCommon> {

    @Override
    public List<PresenterField<MainActivityCommon>> getPresenterFields() {
        List<PresenterField<MainActivityCommon>> presenters = new ArrayList<>(1);

        presenters.add(new presenterBinder());

        return presenters;
    }

    public class presenterBinder extends PresenterField<MainActivityCommon> {
        public presenterBinder() {
            // Type GLOBAL and tag "MainPresenter" repeat the @InjectPresenter annotation on
            // MainActivityCommon.presenter; bind casts the untyped presenter it receives back to
            // MainPresenter before storing it.
            super("MainPresenter",
                    PresenterType.GLOBAL,
                    null,
                    MainPresenter.class);
        }

        @Override
        public void bind(MainActivityCommon target, MvpPresenter presenter) {
            target.presenter = (MainPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(MainActivityCommon delegated) {
            return new MainPresenter();
        }
    }
}

/*
 * Moxy binder for SplashActivity with one LOCAL presenter field under the tag "presenter". Moxy
 * asks providePresenter for a new AppInitializerPresenter when none is stored for that tag, then
 * passes it to bind, which writes the activity's package-visible field.
 */
package com.zalratec.books.gui.activities;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.zalratec.books.mvp.presenters.AppInitializerPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the splash screen's local AppInitializerPresenter and assigns it to presenter.
 */
public class SplashActivity$$PresentersBinder extends PresenterBinder<SplashActivity> {

    @Override
    public List<PresenterField<SplashActivity>> getPresenterFields() {
        // A capacity of one matches the single presenter field this activity declares.
        List<PresenterField<SplashActivity>> presenters = new ArrayList<>(1);
        presenters.add(new presenterBinder());
        return presenters;
    }

    public class presenterBinder extends PresenterField<SplashActivity> {
        public presenterBinder() {
            super("presenter", PresenterType.LOCAL, null, AppInitializerPresenter.class);
        }

        @Override
        public void bind(SplashActivity target, MvpPresenter presenter) {
            // The cast matches the class declared in the constructor, which is also the only type
            // providePresenter creates.
            target.presenter = (AppInitializerPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(SplashActivity delegated) {
            return new AppInitializerPresenter();
        }
    }
}

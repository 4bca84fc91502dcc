/*
 * Tells the Moxy delegate of AboutBookActivity how to create and inject its single presenter. The
 * delegate asks getPresenterFields for the field descriptors. It calls providePresenter to build a
 * presenter when none is stored for the tag, then calls bind to write it into the activity's
 * field.
 */
package com.zalratec.books.gui.activities;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.zalratec.books.mvp.presenters.AboutBookScreenRootPresenter;

import java.util.ArrayList;
import java.util.List;

public class AboutBookActivity$$PresentersBinder extends PresenterBinder<AboutBookActivity> {

    /**
     * Bind presenter to special field in Moxy delegate
     */

    @Override
    public List<PresenterField<AboutBookActivity>> getPresenterFields() {
        List<PresenterField<AboutBookActivity>> presenters = new ArrayList<>(1);

        presenterBinder presenterBinder = new presenterBinder();
        presenters.add(presenterBinder);
        return presenters;
    }

    public class presenterBinder extends PresenterField<AboutBookActivity> {

        public presenterBinder() {
            // Local presenter under tag "presenter" with no presenter id. The class given here
            // must match the cast in bind.
            super("presenter", PresenterType.LOCAL, null, AboutBookScreenRootPresenter.class);
        }

        @Override
        public void bind(AboutBookActivity target, MvpPresenter presenter) {
            target.mAboutBookScreenRootPresenter = (AboutBookScreenRootPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(AboutBookActivity delegateTarget) {
            return new AboutBookScreenRootPresenter();
        }

    }
}

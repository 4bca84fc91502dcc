/*
 * Tells the MVP library how to supply and attach the one presenter that ReaderActivity holds.
 * getPresenterFields returns a single PresenterField. That field creates a new ReaderPresenter as
 * a LOCAL presenter with no tag, and bind writes whatever presenter the library hands back into
 * the activity's presenter field.
 */
package com.zalratec.books.gui.activities;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.zalratec.books.mvp.presenters.ReaderPresenter;

import java.util.ArrayList;
import java.util.List;

public class ReaderActivity$$PresentersBinder extends PresenterBinder<ReaderActivity> {

    @Override
    public List<PresenterField<ReaderActivity>> getPresenterFields() {
        List<PresenterField<ReaderActivity>> list = new ArrayList<PresenterField<ReaderActivity>>(1);
        list.add(new presenterBinder());
        return list;
    }

    public class presenterBinder extends PresenterField<ReaderActivity> {
        public presenterBinder() {
            // The "presenter" name and the ReaderPresenter class given here match the field that
            // bind assigns and the type that providePresenter creates.
            super("presenter", PresenterType.LOCAL, null, ReaderPresenter.class);
        }

        @Override
        public void bind(ReaderActivity target, MvpPresenter presenter) {
            // The cast matches the presenter class declared in the constructor.
            target.presenter = (ReaderPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(ReaderActivity delegateView) {
            return new ReaderPresenter();
        }
    }

}

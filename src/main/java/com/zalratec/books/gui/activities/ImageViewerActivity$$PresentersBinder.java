/*
 * Tells the Moxy delegate of ImageViewerActivity how to create its presenter and write it into the
 * activity's presenter field. getPresenterFields returns one descriptor. providePresenter builds a
 * fresh ImageViewerPresenter when the delegate has none stored, and bind casts and assigns it.
 */
package com.zalratec.books.gui.activities;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.zalratec.books.mvp.presenters.ImageViewerPresenter;

import java.util.ArrayList;
import java.util.List;

public class ImageViewerActivity$$PresentersBinder extends PresenterBinder<ImageViewerActivity> {

    /**
     * Bind presenter to special field in Moxy delegate
     */

    @Override
    public List<PresenterField<ImageViewerActivity>> getPresenterFields() {
        List<PresenterField<ImageViewerActivity>> presenters = new ArrayList<>(1);

        presenterBinder presenterBinder = new presenterBinder();
        presenters.add(presenterBinder);
        return presenters;
    }

    public class presenterBinder extends PresenterField<ImageViewerActivity> {

        public presenterBinder() {
            // Local scope under tag "presenter" with no presenter id, so each activity's delegate
            // keeps its own instance rather than sharing one by tag.
            super("presenter", PresenterType.LOCAL, null, ImageViewerPresenter.class);
        }

        @Override
        public void bind(ImageViewerActivity target, MvpPresenter presenter) {
            target.presenter = (ImageViewerPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(ImageViewerActivity delegateTarget) {
            return new ImageViewerPresenter();
        }

    }
}

/*
 * Tells the MVP library how to supply and attach the bookshop fragment's presenter. One field
 * descriptor is registered under the "BestsellerListPresenter" tag with global type. It builds the
 * presenter through the fragment's static factory and writes it straight into the fragment's
 * field.
 */
package com.zalratec.books.gui.fragments;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.zalratec.books.mvp.presenters.BookShopListPresenter;

import java.util.ArrayList;
import java.util.List;

public class BookShopFragment$$PresentersBinder extends PresenterBinder<BookShopFragment> {
    public class presenterBinder extends PresenterField<BookShopFragment> {
        public presenterBinder() {
            // The tag and type repeat those on BookShopFragment's @InjectPresenter field and
            // @ProvidePresenter method, so all three refer to the same presenter key.
            super("BestsellerListPresenter", PresenterType.GLOBAL, null, BookShopListPresenter.class);
        }


        @Override
        public void bind(BookShopFragment target, MvpPresenter presenter) {
            // The cast holds because providePresenter below only produces BookShopListPresenter
            // instances.
            target.bestsellerListPresenter = (BookShopListPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(BookShopFragment target) {
            return BookShopFragment.createBestsellerListPresenter();
        }
    }


    @Override
    public List<PresenterField<BookShopFragment>> getPresenterFields() {
        // A capacity of 1 matches the single presenter field this fragment declares.
        ArrayList<PresenterField<BookShopFragment>> presenters = new ArrayList<PresenterField<BookShopFragment>>(1);
        presenters.add(new presenterBinder());
        return presenters;
    }
}

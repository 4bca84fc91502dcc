/*
 * Collects member-injection entry points for presenters so that AppComponent can inherit them.
 * Each method takes an object that is already constructed and fills its injectable members from
 * the component that implements this interface.
 */
package com.zalratec.books.di;

import com.zalratec.books.mvp.presenters.AboutBookPresenter;
import com.zalratec.books.mvp.presenters.AboutBookScreenRootPresenter;
import com.zalratec.books.mvp.presenters.AppInitializerPresenterCommon;
import com.zalratec.books.mvp.presenters.BookShopListPresenterCommon;
import com.zalratec.books.mvp.presenters.ImageViewerPresenter;
import com.zalratec.books.mvp.presenters.LibraryPresenter;
import com.zalratec.books.mvp.presenters.MainPresenter;
import com.zalratec.books.mvp.presenters.OpeningBookScreenPresenter;
import com.zalratec.books.mvp.presenters.ReaderFragmentPresenter;
import com.zalratec.books.mvp.presenters.ReaderFragmentPresenterCommon;

public interface AppComponentCommon {
    void inject(BookShopListPresenterCommon bookShopListPresenterCommon);

    void inject(MainPresenter mainPresenter);

    void inject(LibraryPresenter libraryPresenter);

    void inject(ImageViewerPresenter imageViewerPresenter);

    void inject(ReaderFragmentPresenter readerFragmentPresenter);

    void inject(ReaderFragmentPresenterCommon readerFragmentPresenterCommon);

    void inject(AppInitializerPresenterCommon appInitializerPresenterCommon);

    void inject(OpeningBookScreenPresenter openingBookScreenPresenter);

    void inject(AboutBookScreenRootPresenter aboutBookScreenRootPresenter);

    void inject(AboutBookPresenter aboutBookPresenter);
}

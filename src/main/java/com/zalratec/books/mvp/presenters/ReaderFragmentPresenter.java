/*
 * Concrete Moxy presenter for the reader fragment; it adds only a constructor that runs
 * app-component injection on top of ReaderFragmentPresenterCommon.
 */
package com.zalratec.books.mvp.presenters;

import com.arellomobile.mvp.InjectViewState;
import com.zalratec.books.App;

@InjectViewState
public class ReaderFragmentPresenter extends ReaderFragmentPresenterCommon {

    public ReaderFragmentPresenter() {
        App.getAppComponent().inject(this);
    }
}

/*
 * Concrete details-screen presenter; its constructor fills the inherited injected fields from the
 * app component.
 */
package com.zalratec.books.mvp.presenters;

import com.arellomobile.mvp.InjectViewState;
import com.zalratec.books.App;

@InjectViewState
public class AboutBookPresenter extends AboutBookPresenterCommon {

    public AboutBookPresenter() {
        App.getAppComponent().inject(this);
    }
}

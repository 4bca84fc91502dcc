/*
 * Root presenter of the book details screen. Book opening comes from BookOpenPresenter,
 * dependencies are injected after the superclass constructor runs, and back press closes the
 * screen.
 */
package com.zalratec.books.mvp.presenters;

import com.arellomobile.mvp.InjectViewState;
import com.zalratec.books.App;
import com.zalratec.books.mvp.views.IAboutBookScreenBookOpenView;

@InjectViewState
public class AboutBookScreenRootPresenter extends BookOpenPresenter<IAboutBookScreenBookOpenView> implements IBookOpenSupportingPresenter {

    public AboutBookScreenRootPresenter() {
        super();
        App.getAppComponent().inject(this);
    }

    public void onBackPressed() {
        getViewState().closeScreen();
    }

}

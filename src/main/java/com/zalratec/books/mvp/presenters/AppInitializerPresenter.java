/*
 * Concrete splash-screen presenter, with all behaviour inherited from
 * AppInitializerPresenterCommon.
 */
package com.zalratec.books.mvp.presenters;

import com.arellomobile.mvp.InjectViewState;

@InjectViewState
public class AppInitializerPresenter extends AppInitializerPresenterCommon {

}

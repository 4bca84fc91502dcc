/*
 * Declares the splash-screen callbacks: a notice that preloaded books are being deployed, kept as
 * the latest state, and a navigation to the library screen that runs once.
 */
package com.zalratec.books.mvp.views;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

@SuppressWarnings("unused")
public interface ISplashScreenCommon extends MvpView {
    @StateStrategyType(AddToEndSingleStrategy.class)
    void onPreloadedBooksDeployingStarted();
    @StateStrategyType(OneExecutionStateStrategy.class)
    void openLibraryScreen();
}

/*
 * Declares the view contract for opening a book from the about-book screen, adding a one-time
 * closeScreen.
 */
package com.zalratec.books.mvp.views;

import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

public interface IAboutBookScreenBookOpenView extends IBookOpenSupportingView {
    @StateStrategyType(OneExecutionStateStrategy.class)
    void closeScreen();
}

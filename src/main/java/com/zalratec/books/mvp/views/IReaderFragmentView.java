/*
 * Declares the reader fragment's one-off UI requests, a message and two dialogs. Each is
 * one-execution, so a request made while the view is detached is shown once after it attaches.
 */
package com.zalratec.books.mvp.views;

import android.support.annotation.NonNull;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

public interface IReaderFragmentView extends MvpView {

    /**
     * message must not be null per its annotation.
     */
    @StateStrategyType(OneExecutionStateStrategy.class)
    void showMessage(@NonNull String message, boolean isShortDuration);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void showAddCommentForQuoteDialog();

    @StateStrategyType(OneExecutionStateStrategy.class)
    void showDeleteQuoteConfirmationDialog();
}

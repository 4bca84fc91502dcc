package com.zalratec.books.mvp.views;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

/**
 * A view that shows short messages to the user (a toast or the like), each once.
 */
public interface IInfoMessageSupportingMvpView extends MvpView {
    @StateStrategyType(OneExecutionStateStrategy.class)
    void showMessage(@StringRes int messageResourceId, boolean isShortDuration);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void showMessage(@NonNull String message, boolean isShortDuration);
}

/*
 * Declares the subscription screen's callbacks: a status update whose subscription flag and msisdn
 * may be null, a check request and a reset, each meant to replace any earlier state. It also
 * declares an authentication error with a non-null message that is delivered once.
 */
package com.zalratec.books.mvp.views;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.SingleStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

@SuppressWarnings("unused")
public interface ISubscribeMvpView extends MvpView {
    @StateStrategyType(SingleStateStrategy.class)
    void onSubscriptionStatusUpdate(boolean isPartnerDetected, @Nullable Boolean isSubscribed, @Nullable String msisdn);
    @StateStrategyType(OneExecutionStateStrategy.class)
    void onAuthError(@NonNull String errorMessage);
    @StateStrategyType(SingleStateStrategy.class)
    void onSubscriptionCheckRequired();
    @StateStrategyType(SingleStateStrategy.class)
    void onSubscriptionStateReset();
}

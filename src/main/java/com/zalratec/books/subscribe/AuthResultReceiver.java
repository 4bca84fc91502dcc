package com.zalratec.books.subscribe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.arellomobile.mvp.MvpDelegate;
import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.PresenterType;
import com.zalratec.books.mvp.presenters.SubscribePresenter;
import com.zalratec.books.mvp.views.ISubscribeMvpView;

/**
 * Used to receive the Broadcast events when authentication and subscription process is finished.
 */
public class AuthResultReceiver extends BroadcastReceiver implements ISubscribeMvpView {

    private static final String TAG = "AuthResultReceiver";

    private final MvpDelegate<AuthResultReceiver> mvpDelegate = new MvpDelegate<>(this);

    @InjectPresenter(tag = "SubscribePresenter", type = PresenterType.GLOBAL)
    SubscribePresenter subscribePresenter;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {

            // First of all we have to push our lifecycle to the the MvpDelegate instance:
            // to 'create' and 'attach' state, so the subscribePresenter is not null and could handle
            // the results.
            mvpDelegate.onCreate();
            mvpDelegate.onAttach();

            if (null != subscribePresenter) {
                subscribePresenter.onActivityResult(10000, -1, intent);
            }

            // After that, should push the MvpDelegate instance deeper down its lifecycle, to
            // the 'detach' and 'destroy' state
            mvpDelegate.onDetach();
            mvpDelegate.onDestroy();

        }

    }

    @Override
    public void onAuthError(@NonNull String error) {
        // Do nothing
    }

    @Override
    public void onSubscriptionCheckRequired() {
        // Do nothing
    }

    @Override
    public void onSubscriptionStateReset() {
        // Do nothing
    }

    @Override
    public void onSubscriptionStatusUpdate(boolean isAuthorized, @Nullable Boolean isSubscribed,
                                           @Nullable String subscribeNumber) {
        // Do nothing
    }

}

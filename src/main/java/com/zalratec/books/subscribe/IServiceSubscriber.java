/*
 * Declares the contract for authorization and subscription handling. It covers starting an
 * authorize-and-check flow, subscribing, cancelling and signing out, each of which reports through
 * an ISubscribeResultListener. It also covers queries for authorization, token, number and
 * subscription state. onActivityResult accepts activity results for the implementation to process.
 */
package com.zalratec.books.subscribe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

public interface IServiceSubscriber {

    void authorizeAndCheckSubscribeStatus(@NonNull Activity activity, @Nullable Fragment fragment,
                                          @NonNull ISubscribeResultListener resultListener,
                                          boolean shouldPerformSilently, boolean forceCheckStatus,
                                          boolean shouldReturnAuthorizedMsisdn);

    void subscribe(@NonNull Fragment fragment, boolean shouldPerformSilently,
                   @NonNull ISubscribeResultListener resultListener);

    void cancelSubscription(@NonNull Fragment fragment, @NonNull ISubscribeResultListener resultListener);

    boolean isAuthorized(@NonNull Context context);

    @Nullable
    String getToken(@NonNull Context context);

    @Nullable
    String getMsisdn(@NonNull Context context);

    /**
     * Returns a nullable Boolean, so callers must handle null as well as true and false.
     */
    @Nullable
    Boolean isSubscribed();

    void reset();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void signOut(@NonNull Context context, @NonNull ISubscribeResultListener resultListener);

}

/*
 * Receives a subscription flow's outcome: either a status update, or an error whose message may be
 * null.
 */
package com.zalratec.books.subscribe;

import android.support.annotation.Nullable;

public interface ISubscribeResultListener {

    void onSubscriptionStatusUpdate(boolean isUserAuthorized, boolean isSubscribed,
                                    @Nullable String subscribeNumber);

    void onError(@Nullable String error);

}

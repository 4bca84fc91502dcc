/*
 * Creates one SubscriptionManager over the given PrefsHelper and hands it out as an
 * IServiceSubscriber, so every getServiceSubscriber call on a holder returns the same instance;
 * the api helper is only stored.
 */
package com.zalratec.books.subscribe;

import android.support.annotation.NonNull;

import com.zalratec.books.api.IApiHelper;
import com.melnerel.authlib.oper.PrefsHelper;

import unnamed.SubscriptionManager;

public class ServiceSubscriberHolder {

    private final IServiceSubscriber serviceSubscriber;
    @SuppressWarnings("FieldCanBeLocal")
    private final IApiHelper apiHelper;
    public ServiceSubscriberHolder(@NonNull PrefsHelper prefsHelper,
                                   @NonNull IApiHelper apiHelper) {

        serviceSubscriber = new SubscriptionManager(prefsHelper);

        this.apiHelper = apiHelper;

    }

    public IServiceSubscriber getServiceSubscriber() {

        return serviceSubscriber;

    }

}

/*
 * Holds one AuthResultReceiver and an IntentFilter for the auth library's result action, and
 * registers or unregisters that same receiver instance on a given context.
 */
package com.zalratec.books.subscribe;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.support.annotation.NonNull;

public class AuthResultReceiverBinder {

    private final IntentFilter authIntentFilter;
    private final AuthResultReceiver authResultReceiver;

    public AuthResultReceiverBinder() {

        authResultReceiver = new AuthResultReceiver();

        authIntentFilter = new IntentFilter("com.melnerel.authlib.AUTH_RESULT");

    }

    public void bindAuthResultReceiver(@NonNull Context context) {

        context.registerReceiver(authResultReceiver, authIntentFilter);

    }

    /**
     * Must follow a bind on the same context; Android throws IllegalArgumentException when
     * unregistering a receiver that is not registered.
     */
    public void unbindAuthResultReceiver(@NonNull Activity activity) {

        activity.unregisterReceiver(authResultReceiver);

    }

}

package com.zalratec.books;

import android.content.BroadcastReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Unregisters one registration of a receiver, not all of them. On Android each activity has its own
 * context and unregistering in one leaves the others' registrations; the host gives every activity
 * the same context and its own shadow drops the receiver everywhere. The app registers one receiver
 * object from several activities (Statistics.open/close in each activity's onStart/onStop).
 * Named in robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowContextImplReceivers extends ShadowContextImpl {

    @Implementation
    @Override
    protected void unregisterReceiver(BroadcastReceiver receiver) {
        List<ShadowApplication.Wrapper> registered = ReflectionHelpers.getField(
                Shadow.extract(ShadowInstrumentation.getInstrumentation()), "registeredReceivers");
        for (int i = registered.size() - 1; i >= 0; i--) {
            if (registered.get(i).broadcastReceiver == receiver) {
                registered.remove(i);
                return;
            }
        }
        super.unregisterReceiver(receiver);
    }
}

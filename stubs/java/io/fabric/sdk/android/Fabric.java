package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for the Fabric SDK (not served by any registry here): kits passed to it are not
 * started.
 */
public final class Fabric {
    private Fabric() {
    }

    public static void with(Context context, Object... kits) {
    }
}

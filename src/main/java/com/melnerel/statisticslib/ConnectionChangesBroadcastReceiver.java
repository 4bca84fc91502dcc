package com.melnerel.statisticslib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes the statistics' connection state when the network connectivity changes, so events
 * are sent again once the device is back online.
 */
public class ConnectionChangesBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Statistics.getInstance().updateEnabledState(context);
    }
}

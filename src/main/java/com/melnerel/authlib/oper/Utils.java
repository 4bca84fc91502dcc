package com.melnerel.authlib.oper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Helpers of the auth library: messages to its handlers and the connection state.
 */
public class Utils {

    /**
     * Sends a message of the given type, with no data, to the handler.
     */
    public void sendMsg(Handler handler, int what) {
        sendMsg(handler, what, null);
    }

    /**
     * Sends a message of the given type carrying the bundle (may be null) to the handler.
     */
    public void sendMsg(Handler handler, int what, Bundle data) {
        Message message = handler.obtainMessage(what);
        if (data != null) {
            message.setData(data);
        }
        handler.sendMessage(message);
    }

    /**
     * True when the device has a connected network.
     */
    public boolean checkInternetConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}

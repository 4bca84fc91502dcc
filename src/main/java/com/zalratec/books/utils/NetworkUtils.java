package com.zalratec.books.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;

/**
 * Network state and the device's own address.
 */
public class NetworkUtils
{
    /**
     * @return true if the active network is connected
     */
    public boolean isNetworkAvailable(@NonNull Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm != null ? cm.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * @return the first IPv4 address of a network interface that is up and not the loopback one,
     * or null when there is none
     */
    @Nullable
    public String getIpAddress()
    {
        try
        {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null)
            {
                return null;
            }
            for (NetworkInterface networkInterface : Collections.list(interfaces))
            {
                if (!networkInterface.isUp() || networkInterface.isLoopback())
                {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses()))
                {
                    if (address instanceof Inet4Address)
                    {
                        return address.getHostAddress();
                    }
                }
            }
        }
        catch (SocketException ignored)
        {
        }
        return null;
    }
}

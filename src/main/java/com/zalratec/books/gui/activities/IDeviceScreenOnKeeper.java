package com.zalratec.books.gui.activities;

/**
 * Lets a screen control whether the device display stays on.
 */
public interface IDeviceScreenOnKeeper {

    /**
     * Keeps screen always on/off.
     *
     * @param isKeepScreenOn parameter which determines will it keep screen <strong>always</strong>
     *                       if true given otherwise it won't make it always turned.
     */
    void setKeepScreenOnMode(boolean isKeepScreenOn);
}

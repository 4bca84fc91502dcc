package com.zalratec.books.gui.activities;

/**
 * Implemented by activities that can hide or show the system bars.
 */
public interface IFullScreenSupportingActivity {

    /**
     * Hides/shows the status bar on top
     * and navigation bar on bottom.
     *
     * @param isFullscreen will be true if full screen given
     *                     otherwise <code>false</code>
     */
    void setFullscreenMode(boolean isFullscreen);


}

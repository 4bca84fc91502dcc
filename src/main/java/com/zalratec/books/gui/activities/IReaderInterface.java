package com.zalratec.books.gui.activities;

/**
 * Callbacks a reader screen receives when theme or reading parameters change.
 */
public interface IReaderInterface {

    boolean isReadingMode();

    void onColorThemeChanged();

    void onReaderParametersChanged();

    /**
     * Shows/hides control menu displayed during
     * book reading.
     */
    void setControlsVisibility(boolean isControlsVisible);
}

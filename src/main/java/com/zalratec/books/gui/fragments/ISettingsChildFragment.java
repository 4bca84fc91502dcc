package com.zalratec.books.gui.fragments;

/**
 * A tab of the reader settings panel, told when the panel opens and closes.
 */
public interface ISettingsChildFragment {
    void onSettingsPanelRevealed();

    void onSettingsPanelClosed();
}

/*
 * Declares showing the search panel and closing its text-input keyboard.
 */
package com.zalratec.books.gui.activities;

public interface ISearchTextInputModeSupporting {

    void onShowSearchPanelClicked();

    void closeKeyboardOpenedForSearchTextInput();
}

package com.zalratec.books.gui.fragments;

/**
 * A book list that switches between the list and the grid display.
 */
public interface IItemsDisplayModeChangeable {
    void changeLibraryDisplayMode();
}

package com.zalratec.books.gui.fragments;

import android.support.annotation.NonNull;

/**
 * Learns how many items a section of the book navigation screen holds.
 */
public interface IItemCountChangeObserver {
    void onItemsCountChanged(@NonNull BookNavigationSectionFragment.SectionType sectionType, int itemsCount);
}

package com.zalratec.books.gui.fragments;

import android.support.annotation.NonNull;

<<<<<<< HEAD
=======
/**
 * Learns how many items a section of the book navigation screen holds.
 */
>>>>>>> main
public interface IItemCountChangeObserver {
    void onItemsCountChanged(@NonNull BookNavigationSectionFragment.SectionType sectionType, int itemsCount);
}

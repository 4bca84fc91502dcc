package com.zalratec.books.gui.fragments;

import android.support.annotation.NonNull;

public interface IItemCountChangeObserver {
    void onItemsCountChanged(@NonNull BookNavigationSectionFragment.SectionType sectionType, int itemsCount);
}

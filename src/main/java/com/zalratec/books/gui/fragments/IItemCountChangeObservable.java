package com.zalratec.books.gui.fragments;

import android.support.annotation.Nullable;

/**
 * Reports its item count changes to the observer set here.
 */
public interface IItemCountChangeObservable {
    void setItemsCountChangeObserver(@Nullable IItemCountChangeObserver observer);
}

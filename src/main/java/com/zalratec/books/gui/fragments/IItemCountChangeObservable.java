package com.zalratec.books.gui.fragments;

import android.support.annotation.Nullable;

/**
 * Reports the number of its items to one observer; null detaches it.
 */
public interface IItemCountChangeObservable {
    void setItemsCountChangeObserver(@Nullable IItemCountChangeObserver observer);
}

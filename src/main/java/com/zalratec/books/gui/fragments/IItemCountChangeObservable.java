package com.zalratec.books.gui.fragments;

import android.support.annotation.Nullable;

/**
<<<<<<< HEAD
 * Reports the number of its items to one observer; null detaches it.
=======
 * Reports its item count changes to the observer set here.
>>>>>>> main
 */
public interface IItemCountChangeObservable {
    void setItemsCountChangeObserver(@Nullable IItemCountChangeObserver observer);
}

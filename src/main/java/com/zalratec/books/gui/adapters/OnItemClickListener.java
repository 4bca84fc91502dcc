package com.zalratec.books.gui.adapters;

import android.support.annotation.NonNull;

/**
 * Receives a click on a list item with the item and its position.
 */
public interface OnItemClickListener<T> {
    void onItemClicked(@NonNull T item, int position);
}

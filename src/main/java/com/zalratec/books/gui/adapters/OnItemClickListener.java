package com.zalratec.books.gui.adapters;

<<<<<<< HEAD
/**
 * Click on a list item: the item bound to the row and its adapter position.
 */
public interface OnItemClickListener<T> {
	void onItemClicked(T item, int position);
=======
import android.support.annotation.NonNull;

/**
 * Receives a click on a list item with the item and its position.
 */
public interface OnItemClickListener<T> {
    void onItemClicked(@NonNull T item, int position);
>>>>>>> main
}

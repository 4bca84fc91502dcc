package com.zalratec.books.gui.adapters;

/**
 * Click on a list item: the item bound to the row and its adapter position.
 */
public interface OnItemClickListener<T> {
	void onItemClicked(T item, int position);
}

/*
 * Callback for a tap on a list row, giving the tapped view, the bound item and its position.
 */
package com.zalratec.books.gui.adapters;

import android.support.annotation.NonNull;
import android.view.View;

public interface OnItemViewClickListener<T> {
	void onItemViewClicked(@NonNull final View itemView, @NonNull T item, int position);
}

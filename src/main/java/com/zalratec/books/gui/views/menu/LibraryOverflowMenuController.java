/*
 * Library menu controller that adds switching the multi-select item between an unchecked
 * multi-select title and a checked cancel-edit title.
 */
package com.zalratec.books.gui.views.menu;

import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.zalratec.books.R;

public class LibraryOverflowMenuController extends LibraryOverflowMenuControllerCommon
{
	public LibraryOverflowMenuController(@NonNull final MenuInflater menuInflater,
	                                     @NonNull final Menu overflowMenuHost,
	                                     @NonNull final ViewGroup anchorView)
	{
		super(menuInflater, overflowMenuHost, anchorView);
	}

	public void updateToggleEditModeMenuItem(final boolean isEditModeActive)
	{
		final MenuItem multiSelectMenuItem = findMenuItem(R.id.menu_item_books_multi_select);
		// Does nothing when the item is absent. Visibility is unchanged, so the buttons are not
		// refreshed.
		if (multiSelectMenuItem != null)
		{
			multiSelectMenuItem.setChecked(isEditModeActive);

			final int title = isEditModeActive ? R.string.menu_item_cancel_edit_book_list_mode :
					R.string.menu_item_books_multi_select;
			multiSelectMenuItem.setTitle(title);
		}
	}
}

/*
 * Shared library menu controller that lets callers show or hide the multi-select item and keeps
 * the toolbar buttons in step.
 */
package com.zalratec.books.gui.views.menu;

import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.zalratec.books.R;

public class LibraryOverflowMenuControllerCommon extends CustomOverflowMenuController
{
	LibraryOverflowMenuControllerCommon(@NonNull final MenuInflater menuInflater,
	                                    @NonNull final Menu overflowMenuHost,
	                                    @NonNull final ViewGroup anchorView)
	{
		super(menuInflater, overflowMenuHost, anchorView);
	}

	public void setMultiSelectItemVisibility(final boolean visible)
	{
		final MenuItem multiSelectMenuItem = findMenuItem(R.id.menu_item_books_multi_select);
		if (multiSelectMenuItem != null)
		{
			multiSelectMenuItem.setVisible(visible);
		}
		// Refreshes right away: hiding the only visible item hides both buttons, and leaving
		// exactly one visible lets it take the single-action button when that flag is set.
		super.refreshActionVisibility();
	}
}

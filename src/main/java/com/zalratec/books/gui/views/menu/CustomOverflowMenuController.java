/*
 * Collects the items of the book-list menu in inflation order but puts only two buttons in the
 * toolbar. The overflow button opens a popup listing every visible collected item. The
 * single-action button can stand in for it when exactly one item is visible. The constructor
 * inflates book_list_menu to gather its items, then clears the host and inflates the two-button
 * menu, so the gathered items reach the user only through the popup. Callers change item
 * visibility, then call refreshActionVisibility to update which button shows, and
 * onOptionsItemSelected routes taps on either button to the listener.
 */
package com.zalratec.books.gui.views.menu;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.zalratec.books.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.map.ListOrderedMap;

import unnamed.OverflowMenu;

public class CustomOverflowMenuController
{
	private final MenuItem overflowMenuItem;

	private final MenuItem singleActionMenuItem;

	/**
	 * Keyed by item id in inflation order; an item with an id already present replaces the earlier
	 * value.
	 */
	private final ListOrderedMap<Integer, MenuItem> menuItems = new ListOrderedMap<>();

	private OverflowMenu overflowMenu;

	private ViewGroup anchorView;

	private boolean showSingleVisibleItemAsAction;

	/**
	 * First visible id, set by applyVisibleItems; 0 until a refresh finds a visible item.
	 */
	private int singleVisibleItemId;

	CustomOverflowMenuController(@NonNull final MenuInflater menuInflater,
	                             @NonNull final Menu overflowMenuHost,
	                             @NonNull final ViewGroup anchorView)
	{
		this.anchorView = anchorView;
		// Clears the host first so earlier items do not mix into the collected set.
		overflowMenuHost.clear();
		menuInflater.inflate(R.menu.book_list_menu, overflowMenuHost);
		for (int i = 0; i < overflowMenuHost.size(); i++)
		{
			final MenuItem item = overflowMenuHost.getItem(i);
			menuItems.put(item.getItemId(), item);
		}

		overflowMenuHost.clear();
		menuInflater.inflate(R.menu.custom_overflow_menu, overflowMenuHost);
		overflowMenuItem = overflowMenuHost.findItem(R.id.menu_item_overflow_menu);
		singleActionMenuItem = overflowMenuHost.findItem(R.id.menu_item_single_action_mode);
	}

	public void dismiss()
	{
		if (overflowMenu != null)
		{
			overflowMenu.dismiss();
			overflowMenu = null;
		}
	}

	public final boolean onOptionsItemSelected(final Context context,
	                                           final MenuItem item,
	                                           @NonNull final
	                                           BaseCustomPopupMenu.IMenuItemClickListener listener)
	{
		if (item == null || context == null)
		{
			return false;
		}

		final int itemId = item.getItemId();
		if (itemId == R.id.menu_item_overflow_menu)
		{
			final List<Integer> visibleItemIds = getVisibleItemIds();
			final int[] visibleMenuItems = new int[visibleItemIds.size()];
			for (int i = 0; i < visibleItemIds.size(); i++)
			{
				Integer itemIdInteger = visibleItemIds.get(i);
				visibleMenuItems[i] = itemIdInteger != null ? itemIdInteger : 0;
			}

			// The popup gets the visible ids plus all collected items, and it is kept so dismiss
			// can close it.
			overflowMenu = new OverflowMenu(listener, visibleMenuItems, menuItems.valueList());
			overflowMenu.show(context, anchorView, anchorView);
			return true;
		}
		else if (itemId == R.id.menu_item_single_action_mode)
		{
			// A tap on the single-action button reports the remembered id as if it had been chosen
			// in the list.
			listener.onMenuItemClicked(singleVisibleItemId);
			return true;
		}

		return false;
	}

	public void setShowAsActionForSingleVisibleItem(final boolean showSingleVisibleItemAsAction)
	{
		this.showSingleVisibleItemAsAction = showSingleVisibleItemAsAction;
		refreshActionVisibility();
	}

	@Nullable
	final MenuItem findMenuItem(@IdRes final int menuItemId)
	{
		return menuItems.get(Integer.valueOf(menuItemId));
	}

	@NonNull
	private List<Integer> getVisibleItemIds()
	{
		final List<Integer> visibleIds = new ArrayList<>();
		for (int i = 0; i < menuItems.size(); i++)
		{
			final MenuItem menuItem = menuItems.getValue(i);
			if (menuItem != null && menuItem.isVisible())
			{
				visibleIds.add(menuItem.getItemId());
			}
		}

		return visibleIds;
	}

	final void refreshActionVisibility()
	{
		final List<Integer> visibleItemIds = getVisibleItemIds();
		// With nothing visible, both buttons are hidden.
		if (visibleItemIds.size() == 0)
		{
			hideMenuItems();
		}
		else
		{
			applyVisibleItems(visibleItemIds);
		}
	}

	private void applyVisibleItems(@NonNull final List<Integer> visibleItemIds)
	{
		if (visibleItemIds.size() > 0)
		{
			singleVisibleItemId = getFirstItemId(visibleItemIds);

			// With the flag set and exactly one visible item, the single-action button takes that
			// item's icon and replaces the overflow button. Otherwise only the overflow button shows.
			if (showSingleVisibleItemAsAction && visibleItemIds.size() == 1)
			{
				final MenuItem visibleMenuItem = findMenuItem(singleVisibleItemId);
				if (visibleMenuItem != null)
				{
					singleActionMenuItem.setIcon(visibleMenuItem.getIcon());
					setOverflowVisible(true);
				}
				else
				{
					// If the id is not among the collected items, the overflow button shows
					// instead.
					setOverflowVisible(false);
				}
			}
			else
			{
				setOverflowVisible(false);
			}
		}
	}

	private static int getFirstItemId(@NonNull final List<Integer> visibleItemIds)
	{
		final Integer itemId = visibleItemIds.size() > 0 ? visibleItemIds.get(0) : null;
		// Returns 0 for an empty list.
		return itemId != null ? itemId : 0;
	}

	private void hideMenuItems()
	{
		overflowMenuItem.setVisible(false);
		singleActionMenuItem.setVisible(false);
	}

	/**
	 * true shows the single-action button and hides the overflow button, and false does the
	 * reverse, so exactly one of them is visible.
	 */
	private void setOverflowVisible(final boolean visible)
	{
		overflowMenuItem.setVisible(!visible);
		singleActionMenuItem.setVisible(visible);
	}
}

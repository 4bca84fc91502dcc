/*
 * Base for popup menus whose content view a subclass builds. show wraps that view in a focusable,
 * outside-touchable PopupWindow and routes clicks on the listed item ids to the listener. It hides
 * the listed hidden ids and drops the popup from the anchor, or places it above when the estimated
 * height would run past the screen bottom. dismiss relies on show having created the window first.
 */
package com.zalratec.books.gui.views.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.PopupWindowCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.zalratec.books.R;

public abstract class BaseCustomPopupMenu
{
	private static final String TAG = "BaseCustomPopupMenu";

	protected final IMenuItemClickListener listener;

	/**
	 * Ids that get click handlers; their count also sets the estimated popup height.
	 */
	private final int[] menuItemIds;

	/**
	 * An id here is hidden only if it also appears in menuItemIds.
	 */
	private final int[] hiddenItemIds;

	private PopupWindow popupWindow;

	protected BaseCustomPopupMenu(@NonNull final IMenuItemClickListener listener,
	                              @NonNull final int[] menuItemIds,
	                              @Nullable final int[] hiddenItemIds)
	{
		this.listener = listener;
		this.menuItemIds = menuItemIds;
		this.hiddenItemIds = hiddenItemIds;
	}

	public void show(@NonNull final Context context,
	                 @NonNull final ViewGroup parent,
	                 @NonNull final View anchorView)
	{
		final View contentView = createContentView(context, parent);
		final int widthPopup =
				context.getResources().getDimensionPixelSize(R.dimen.width_context_popup_menu);
		final int touchTargetHeight =
				context.getResources().getDimensionPixelSize(R.dimen.min_size_touchable_area);
		// Estimates one minimum touch height per item, for example 48 px times 5 items = 240 px;
		// hidden items are counted too.
		final int heightPopup = touchTargetHeight * menuItemIds.length;

		popupWindow = new PopupWindow(contentView, widthPopup,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Must follow the window's creation, since the hidden-item pass reads the content through
		// popupWindow.
		setupMenuItems(contentView);

		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			final float elevationDp = 8f;
			final float density = context.getResources().getDisplayMetrics().density;
			// For example, density 2 gives 8*2*2 = 32 px, with 0.5 added.
			final float elevation = elevationDp * density * 2;
			popupWindow.setElevation(elevation + 0.5f);
		}

		int screenHeight = 0;
		boolean showOnTop = false;

		final WindowManager windowManager =
				(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (windowManager != null)
		{
			final Display display = windowManager.getDefaultDisplay();
			final DisplayMetrics displayMetrics = new DisplayMetrics();
			display.getMetrics(displayMetrics);
			screenHeight = displayMetrics.heightPixels;

			final Rect anchorRect = new Rect();
			anchorView.getGlobalVisibleRect(anchorRect);
			// Flips the popup above when anchor bottom plus estimated height passes the display
			// height, e.g. 1800 + 240 > 1920. Without a WindowManager it stays below.
			showOnTop = anchorRect.bottom + heightPopup > screenHeight;
		}

		// Add some margin for the menu item
		int yOffset = showOnTop ? -heightPopup : 0;
		int xOffsetGravityLeft = 0;
		// Only a laid-out anchor shifts the popup: a 100x50 anchor moves it 20 px left, and 40 px
		// up when below (50*4/5) or a further 20 px up when above (100/5).
		if (anchorView.getWidth() > 0 && anchorView.getHeight() > 0)
		{
			xOffsetGravityLeft -= anchorView.getWidth() / 5;
			yOffset -= (showOnTop ? anchorView.getWidth() : anchorView.getHeight() * 4) / 5;
		}

		// END gravity aligns the popup with the anchor's end edge.
		PopupWindowCompat.showAsDropDown(popupWindow, anchorView, xOffsetGravityLeft, yOffset,
				Gravity.END);
	}

	@NonNull
	protected abstract View createContentView(@NonNull final Context context,
	                                          @NonNull final ViewGroup parent);

	public void dismiss()
	{
		popupWindow.dismiss();
	}

	private void setupMenuItems(@NonNull final View contentView)
	{
		for (final int menuItemId : menuItemIds)
		{
			final View menuItemView = contentView.findViewById(menuItemId);
			// Ids missing from the content view are skipped.
			if (menuItemView != null)
			{
				menuItemView.setOnClickListener(v -> notifyItemClicked(menuItemId, v));
			}
		}

		final PopupWindow popupWindow = this.popupWindow;
		if (popupWindow != null)
		{
			final View popupContentView = popupWindow.getContentView();
			// The nested loop ignores hidden ids that are not among menuItemIds.
			if (hiddenItemIds != null && hiddenItemIds.length > 0)
			{
				for (final int hiddenItemId : hiddenItemIds)
				{
					for (final int menuItemId : menuItemIds)
					{
						if (menuItemId == hiddenItemId)
						{
							final View hiddenView = popupContentView.findViewById(hiddenItemId);
							if (hiddenView != null)
							{
								hiddenView.setVisibility(View.GONE);
							}
						}
					}
				}
			}
		}
	}

	private void notifyItemClicked(final int menuItemId, final View anchorView)
	{
		// Only the item id is passed on; the clicked view is not forwarded.
		listener.onMenuItemClicked(menuItemId);
	}

	public interface IMenuItemClickListener
	{
		void onMenuItemClicked(@IdRes final int menuItemId);
	}
}

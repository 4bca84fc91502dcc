/*
 * Immutable pairing of a title and an icon drawable for one side-bar menu entry.
 */
package com.zalratec.books.data;

import android.graphics.drawable.Drawable;

public class SideBarMenuItem {
	private final String title;
	private final Drawable icon;

	public SideBarMenuItem(final String title, final Drawable icon) {
		this.title = title;
		this.icon = icon;
	}

	public String getTitle() {
		return this.title;
	}

	public Drawable getIcon() {
		return this.icon;
	}
}

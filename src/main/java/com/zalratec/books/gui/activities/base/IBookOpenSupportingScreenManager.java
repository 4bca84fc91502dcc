/*
 * Declares the screen operations needed while a book opens: showing or hiding a loading screen,
 * with or without animation, and showing or closing a book-opening fragment that can start from a
 * view location and background drawable.
 */
package com.zalratec.books.gui.activities.base;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.gui.views.ViewLocation;

public interface IBookOpenSupportingScreenManager {
	void setLoadingScreenVisibility(boolean isVisible, boolean shouldAnimate);

	void initializeLoadingScreen();

	void showOpeningBookFragment(@NonNull final BookInfo bookInfo, @Nullable final ViewLocation backgroundLocation, final Drawable startBackgroundDrawable);

	void closeOpeningBookFragment();
}

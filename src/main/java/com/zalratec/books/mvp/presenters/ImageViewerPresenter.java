/*
 * Drives an image viewer screen. The constructor fills bookManager, userSettings and
 * statisticsHelper from the app component. onScreenInitializing applies the saved brightness and
 * remembers a screen name. Either init method supplies the image and sets imageLoaded, which gates
 * sharing. Back logs the remembered screen name and closes the screen.
 */
package com.zalratec.books.mvp.presenters;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.zalratec.books.App;
import com.zalratec.books.data.UserSettings;
import com.zalratec.books.data.book.Book;
import com.zalratec.books.data.book.BookManager;
import com.zalratec.books.mvp.views.IImageViewerView;
import com.zalratec.books.utils.StatisticsHelper;

import javax.inject.Inject;

@InjectViewState
public class ImageViewerPresenter extends MvpPresenter<IImageViewerView>
{
	private static final String logTag = "ImageViewerPresenter";

	@Inject
	BookManager bookManager;
	@Inject
	UserSettings userSettings;
	@Inject
	StatisticsHelper statisticsHelper;

	private boolean imageLoaded = false;
	private String currentScreenName;

	public ImageViewerPresenter()
	{
		App.getAppComponent().inject(this);
	}

	public void onScreenInitializing(boolean isScreenBeingReborn, @Nullable String screenName)
	{
		this.currentScreenName = screenName;
		getViewState().setScreenBrightness(userSettings.loadBrightnessValue());
		// When isScreenBeingReborn is true, the screen is not logged again.
		if (!isScreenBeingReborn)
			statisticsHelper.logCurrentScreen("Просмотр изображения");
	}

	public void initImageForImageFilePath(@NonNull String imageFilePath)
	{
		// Counts as loaded as soon as the path is passed on, whether or not the view can read the
		// file.
		this.imageLoaded = true;
		getViewState().setImageByImageFilePath(imageFilePath);
	}

	public void initImageForOpenedBookImageId(@Nullable String bookImageId)
	{
		if (bookImageId != null)
		{
			Book curBook = bookManager.getCurrentBook();
			if (curBook != null && curBook.isOpened())
			{
				Bitmap bitmap = curBook.getImageById(bookImageId);
				if (bitmap != null)
				{
					getViewState().setImageBitmap(bitmap);
					this.imageLoaded = true;
				}
			}
		}

		// Closes the screen when no bitmap was found: a null id, no current or unopened book, or
		// an unknown image id. A flag already set by an earlier call keeps the screen open.
		if (!this.imageLoaded)
			getViewState().closeScreen();
	}

	public void onShareImageClicked()
	{
		if (imageLoaded)
		{
			statisticsHelper.logBookPictureShareAction();
			getViewState().shareImage();
		}
	}

	public void onBackButtonClicked()
	{
		// With a null screen name, nothing is logged.
		if (currentScreenName != null)
			statisticsHelper.logCurrentScreen(currentScreenName);

		getViewState().closeScreen();
	}

	public void onBackPressed()
	{
		onBackButtonClicked();
	}

	public void setHasSharePermission(boolean hasSharePermission)
	{
		getViewState().setShareButtonVisibility(hasSharePermission);
	}
}

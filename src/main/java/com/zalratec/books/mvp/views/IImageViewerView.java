/*
 * Declares the image viewer's display operations, and each method's strategy annotation says how
 * it is handled on reattach. The share button, brightness and image setters keep their latest call
 * for replay, while sharing and closing run only once.
 */
package com.zalratec.books.mvp.views;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

public interface IImageViewerView extends MvpView {

	@StateStrategyType(value = AddToEndSingleStrategy.class)
	void setShareButtonVisibility(boolean isVisible);

	@StateStrategyType(value = OneExecutionStateStrategy.class)
	void shareImage();

	@StateStrategyType(value = AddToEndSingleStrategy.class)
	void setScreenBrightness(float screenBrightness);

	/**
	 * Both image setters require non-null input, and each one's latest call is kept separately for
	 * replay.
	 */
	@StateStrategyType(value = AddToEndSingleStrategy.class)
	void setImageBitmap(@NonNull Bitmap imageBitmap);

	@StateStrategyType(value = AddToEndSingleStrategy.class)
	void setImageByImageFilePath(@NonNull String imageFolderPath);

	@StateStrategyType(value = OneExecutionStateStrategy.class)
	void closeScreen();
}

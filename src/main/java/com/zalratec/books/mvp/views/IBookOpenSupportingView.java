/*
 * Declares the view calls used while opening a book. These cover opening the reader screen or an
 * external PDF app, a loading screen, and an opening-book fragment with an optional cover. They
 * also cover engine-error reporting and a storage permission request.
 */
package com.zalratec.books.mvp.views;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.gui.views.ViewLocation;

public interface IBookOpenSupportingView extends IInfoMessageSupportingMvpView {
    @StateStrategyType(OneExecutionStateStrategy.class) void openReaderScreen(@NonNull String bookFilePath);

    /**
     * SkipStrategy calls are never queued, so they are lost if no view is attached when made.
     */
    @StateStrategyType(SkipStrategy.class) void onBookOpened();

    @StateStrategyType(SkipStrategy.class) void openBookInPdfApp(BookInfo displayableBookInfo);

    /**
     * The latest visibility pair is replayed to a reattaching view, with suppressLoadingScreen
     * carried alongside isVisible.
     */
    @StateStrategyType(AddToEndSingleStrategy.class) void setLoadingScreenVisibility(boolean isVisible, boolean suppressLoadingScreen);

    /**
     * coverLocation and coverDrawable are optional, so the fragment must cope with either being
     * null.
     */
    @StateStrategyType(OneExecutionStateStrategy.class) void showOpeningBookFragment(@NonNull BookInfo bookInfo, @Nullable ViewLocation coverLocation,
                                                                                     @Nullable Drawable coverDrawable);

    @StateStrategyType(OneExecutionStateStrategy.class) void hideOpeningBookFragment();

    @StateStrategyType(OneExecutionStateStrategy.class) void showSendEngineErrorDialog(int errorCode, @Nullable String errorMessage, @NonNull String bookTitle);

    @StateStrategyType(OneExecutionStateStrategy.class) void requestReadExternalStoragePermissions(int callbackResultRequestCode, @NonNull String themeBookFilePath);
}

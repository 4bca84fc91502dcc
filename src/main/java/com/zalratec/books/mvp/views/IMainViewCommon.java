/*
 * Declares the main screen's view calls on top of IBookOpenSupportingView and, for each method,
 * picks how the view state handles the call for views that attach later.
 */
package com.zalratec.books.mvp.views;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.zalratec.books.data.book.BookInfo;

public interface IMainViewCommon extends IBookOpenSupportingView {
    /**
     * SkipStrategy: delivered only to views attached at call time.
     */
    @StateStrategyType(SkipStrategy.class)
    void showPromo(Intent intent);

    /**
     * AddToEndSingleStrategy: only the latest progress is kept and replayed.
     */
    @StateStrategyType(AddToEndSingleStrategy.class)
    void showLoadingProgress(int progress);

    @Override
    @StateStrategyType(OneExecutionStateStrategy.class)
    void openReaderScreen(@NonNull String fromScreenStatsTag);

    @StateStrategyType(SkipStrategy.class)
    void showImportLocalFilesRequest();

    @StateStrategyType(OneExecutionStateStrategy.class)
    void onShowOpenAlreadyImportedBookDialog(@NonNull BookInfo existingBook);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void onFileOpenedFromChromeDownloadNotification();

    @StateStrategyType(OneExecutionStateStrategy.class)
    void openBook(BookInfo book);

    /**
     * Redeclared from a parent interface so the call is skipped, not queued, when no view is
     * attached.
     */
    @Override
    @StateStrategyType(SkipStrategy.class)
    void onBookOpened();

    @StateStrategyType(OneExecutionStateStrategy.class)
    void openLibraryScreen();

    @StateStrategyType(OneExecutionStateStrategy.class)
    void showSearchTextInputView();

    @StateStrategyType(OneExecutionStateStrategy.class)
    void hideSearchTextInputView();
}

/*
 * Declares the view contract shared by the about-book screens: book details, cover sources, and
 * one-off actions such as opening, editing, copying text and showing messages. Each method's
 * strategy annotation decides how the view state keeps the call for a view that attaches later.
 * AddToEndSingle calls keep only the latest call of that method and replay it, while OneExecution
 * calls are delivered once and then dropped.
 */
package com.zalratec.books.mvp.views;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.data.book.BookInfoWithUserData;

import javax.annotation.Nonnegative;

/**
 * Represents a common View for AboutBook screens.
 */
public interface IAboutBookViewCommon extends MvpView {
    /**
     * USER_RATING may be null, and both page counts are marked non-negative.
     */
    @StateStrategyType(AddToEndSingleStrategy.class) void setBookDetails(@NonNull String title, @NonNull String authors, @NonNull String publisher,
                                                                         @NonNull String description, @Nullable Integer USER_RATING, @Nonnegative int pagesCurrently,
                                                                         @Nonnegative int totalPages);

    @StateStrategyType(AddToEndSingleStrategy.class) void setOpenFullscreenCoverButtonVisibility(boolean isVisible);

    /**
     * The three cover setters are separate commands, so all of them can sit in the queue at once,
     * and replay applies them in the order of their latest calls.
     */
    @StateStrategyType(AddToEndSingleStrategy.class) void setBookCoverImageFromUrl(@Nullable String urlOrNull);

    @StateStrategyType(AddToEndSingleStrategy.class) void setBookCoverImageFromFile(@Nullable String pathOrNull);

    @StateStrategyType(AddToEndSingleStrategy.class) void setBookCoverImageByResourceId(@DrawableRes int imageResourceId);

    @StateStrategyType(OneExecutionStateStrategy.class) void openEditBookInfoScreen(@NonNull BookInfo bookInfo);

    @StateStrategyType(OneExecutionStateStrategy.class) void openBook(BookInfoWithUserData bookInfoWithUserData, String pdfTextContent);

    @StateStrategyType(OneExecutionStateStrategy.class) void closeScreen();

    @StateStrategyType(OneExecutionStateStrategy.class) void copyTextToClipboard(@NonNull String pdfTextContent);

    @StateStrategyType(OneExecutionStateStrategy.class) void showUserMessage(@NonNull String messageToUser);

    @StateStrategyType(OneExecutionStateStrategy.class) void openFullscreenImageForPath(@NonNull String imagePath, int currentPageNumber);
}

/*
 * Declares the edit-book-details view: filling title and author fields, updating action buttons,
 * applying an edited book and closing.
 */
package com.zalratec.books.mvp.views;

import android.support.annotation.NonNull;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.zalratec.books.data.book.BookInfo;

public interface IEditBookDetailsMvpView extends MvpView {
    @StateStrategyType(AddToEndSingleStrategy.class) void fillBookDetailsFields(String mBookTitle, String mBookAuthors);

    @StateStrategyType(OneExecutionStateStrategy.class) void closeScreen();

    /**
     * Kept for replay rather than one-shot, so the same result reaches each view that attaches
     * later.
     */
    @StateStrategyType(AddToEndSingleStrategy.class) void applyChanges(@NonNull BookInfo result);

    @StateStrategyType(AddToEndSingleStrategy.class) void updateActionButtons(@NonNull String editedTitle, @NonNull String editedAuthors);
}

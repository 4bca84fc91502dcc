/*
 * Declares the operations a presenter drives on the library screens. These cover the book list
 * with its loading, empty and processing panels, selection and edit mode, sorting, search and the
 * continue-reading block, plus one-off actions such as opening a book, confirming deletions and
 * picking files. Methods marked AddToEndSingleStrategy describe screen state and keep only their
 * latest call for replay on reattach. Methods marked OneExecutionStateStrategy are events
 * delivered once.
 */
package com.zalratec.books.mvp.views;

import android.support.annotation.ArrayRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.utils.files.FileChooser;

import java.util.List;
import java.util.Set;

import javax.annotation.Nonnegative;

public interface ILibraryViewCommon extends IInfoMessageSupportingMvpView {
	@StateStrategyType(value = OneExecutionStateStrategy.class)
	void showMultiDeleteConfirmationDialog(int itemsCount);

	/**
	 * Deleted ids arrive as Integers, while onBooksSelected reports Longs, so callers must pass
	 * the type each method declares.
	 */
	@StateStrategyType(value = OneExecutionStateStrategy.class)
	void onBooksDeleted(@NonNull Set<Integer> deletedItemIds);

	@StateStrategyType(value = OneExecutionStateStrategy.class)
	void toggleSortSettingsPanelVisibility();

	@StateStrategyType(value = AddToEndSingleStrategy.class)
	void setIsLoadingIndicatorVisibility(boolean isVisible);

	/**
	 * The list may be null, and as an AddToEndSingle command only the newest list is replayed to a
	 * recreated view.
	 */
	@StateStrategyType(value = AddToEndSingleStrategy.class)
	void onBookListLoaded(@Nullable List<BookInfo> bookInfoList);

	@StateStrategyType(value = OneExecutionStateStrategy.class)
	void afterBookContextMenuShown();

	/**
	 * All three arguments come from the latest call, so a reattached view also receives that
	 * call's toast flag along with the selection.
	 */
	@StateStrategyType(value = AddToEndSingleStrategy.class)
	void onBooksSelected(@NonNull Set<Long> selectedBooksSet,
						 int totalSelectedBooksCount,
						 boolean showToastMessageAboutReleasedSelection);

	@StateStrategyType(value = OneExecutionStateStrategy.class)
	void openBook(@NonNull BookInfo bookInfo);

	@StateStrategyType(value = OneExecutionStateStrategy.class)
	void showDeleteBookConfirmationDialog(@NonNull BookInfo bookInfo);

	@StateStrategyType(value = OneExecutionStateStrategy.class)
	void openAboutBookScreenForBook(@NonNull BookInfo bookInfo);

	@StateStrategyType(value = OneExecutionStateStrategy.class)
	void openFilePicker(@NonNull FileChooser fileChooser, @NonNull final String[] fileExtensions);

	@StateStrategyType(value = AddToEndSingleStrategy.class)
	void setFloatingButtonVisibility(boolean isVisible);

	@StateStrategyType(value = OneExecutionStateStrategy.class)
	void collapseLastReadBookViewIfExpanded();

	@StateStrategyType(value = AddToEndSingleStrategy.class)
	void setEmptyListPanelVisibility(boolean isVisible, boolean isFilesNotFoundMessage);

	@StateStrategyType(value = AddToEndSingleStrategy.class)
	void updateSearchIconVisibility(boolean isVisible);

	@StateStrategyType(value = AddToEndSingleStrategy.class)
	void updateEditModeButtonVisibility(boolean isVisible);

	@StateStrategyType(value = AddToEndSingleStrategy.class)
	void refreshContinueReadingBlock(@Nullable BookInfo lastOpenedBookCard, boolean isReadingStatusEnabled);

	@StateStrategyType(value = AddToEndSingleStrategy.class)
	void setEditBookListModeEnabled(boolean isEnabled);

	@StateStrategyType(value = AddToEndSingleStrategy.class)
	void setProcessingPanelVisibility(boolean isVisible);

	/**
	 * Takes an array resource id for the sort labels and a non-negative index into that array for
	 * the chosen mode.
	 */
	@StateStrategyType(value = AddToEndSingleStrategy.class)
	void updateSortListModes(@ArrayRes int sortListItemsResId, @Nonnegative int selectedItemPosition);

	/**
	 * Unlike the other screen state, the screen name is sent once and is not replayed when a view
	 * reattaches.
	 */
	@StateStrategyType(value = OneExecutionStateStrategy.class)
	void updateCurrentScreenName(@NonNull final String currentScreenName);

	@StateStrategyType(value = AddToEndSingleStrategy.class)
	void setLastReadBookBlockEnabled(boolean isEnabled);

	@StateStrategyType(value = OneExecutionStateStrategy.class)
	void exitSearchTextInputMode();
}

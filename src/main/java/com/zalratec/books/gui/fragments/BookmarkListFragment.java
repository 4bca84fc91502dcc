/*
 * Shows the open book's bookmarks as one section of the book navigation screen. The adapter is
 * built over currentBook's bookmark list, and tapping an item jumps to the bookmark's stored
 * position. The remove button opens a confirmation dialog, and bookManager then removes the
 * bookmark. The removal callback updates the list row, the empty-state screen and the item count,
 * and logs a statistics event. When no current book is set, no adapter is built.
 */
package com.zalratec.books.gui.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalratec.books.R;
import com.zalratec.books.data.db.Bookmark;
import com.zalratec.books.gui.adapters.BookmarksAdapter;
import com.zalratec.books.gui.adapters.OnItemClickListener;
import com.zalratec.books.utils.StatisticsHelper;

import java.util.List;

public class BookmarkListFragment extends BookNavigationSectionFragment {
    private static final String LOG_TAG = "BookmarkListFragment";

    public BookmarkListFragment() {
        super();
        // Set in the constructor so the base class knows which navigation section this fragment
        // fills.
        sectionType = SectionType.ST_BOOKMARKS;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tvNoNavigationItems.setText(R.string.tvNoBookmarks);
    }

    @Override
    protected RecyclerView.Adapter<?> getItemsAdapter() {
        // Stays null when no current book is set.
        RecyclerView.Adapter<?> adapter = null;
        if (currentBook != null) {
            List<Bookmark> items = currentBook.getBookmarks();
            OnItemClickListener<Bookmark> onItemNavigated = (bookmark, position)
                    -> navigateToBookmark(items, bookmark, position);
            OnItemClickListener<Bookmark> onItemRemoveRequested = (bookmark, position)
                    -> confirmBookmarkRemoval(bookmark, position);
            adapter = new BookmarksAdapter(items, onItemNavigated,
                    onItemRemoveRequested);
        }

        return adapter;
    }

    private void navigateToBookmark(List<Bookmark> items, Bookmark bookmark, int position) {
        // The NO_POSITION check keeps items.get from being called with -1; the item is read from
        // the list by position rather than taken from the passed bookmark.
        if (bookmark != null && position != RecyclerView.NO_POSITION) {
            Bookmark selectedItem = items.get(position);
            navigateToPosition(selectedItem.getPosition());
        }
    }

    private void confirmBookmarkRemoval(Bookmark bookmark, int position) {
        if (bookmark != null) {
            // The id is captured now, so the dialog's button handler still has it after the dialog
            // is shown.
            final long bookmarkId = bookmark.getId();
            if (getContext() != null) {
                AlertDialog.Builder removeBookmarkConfirmDialog = new AlertDialog.Builder(getContext());
                removeBookmarkConfirmDialog.setMessage(getString(R.string.msg_remove_bookmark_confirmation));
                removeBookmarkConfirmDialog.setCancelable(true);
                removeBookmarkConfirmDialog.setPositiveButton(R.string.btnDelete,
                        (dialogInterface, i) -> removeBookmark(bookmarkId, position, dialogInterface, i));
                // A null listener means Cancel just closes the dialog.
                removeBookmarkConfirmDialog.setNegativeButton(R.string.btnCancel, null);
                removeBookmarkConfirmDialog.show();
            }
        }
    }

    private void removeBookmark(long bookmarkId, int position, DialogInterface dialogInterface, int i) {
        // The callback gets the removed id, or null when nothing was removed.
        bookManager.removeBookmark(currentBook, bookmarkId,
                removedId -> onBookmarkRemoved(position, removedId));
    }

    private void onBookmarkRemoved(int position, Long removedId) {
        if (removedId != null) {
            // Uses the position captured when the dialog opened to notify the adapter of the
            // removed row.
            rvNavigationItems.getAdapter().notifyItemRemoved(position);
            updateNoItemsScreenVisibility();

            onObservableItemsCountChanged();
            // Отправить статистику
            StatisticsHelper statisticsHelper = new StatisticsHelper();
            // The Russian string is the statistics label for removing a bookmark, sent with the
            // book's info.
            statisticsHelper.logBookmarkAction("Снятие закладки", currentBook.getBookInfo());
        }
    }

}

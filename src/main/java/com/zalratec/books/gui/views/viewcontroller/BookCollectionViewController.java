package com.zalratec.books.gui.views.viewcontroller;

import android.content.Context;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zalratec.books.R;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.gui.adapters.BookListAdapter;
import com.zalratec.books.gui.views.ListItemMarginsDecoration;

import java.util.List;
import java.util.Set;

/**
 * View controller corresponds to view that contains book items
 */
public class BookCollectionViewController {
    private static final String TAG = BookCollectionViewController.class.getSimpleName();

    /**
     * Package visible so a BookPaginatorViewController can take over the decoration already
     * attached. It is kept so updateItemDecoration can remove it before adding the next one.
     */
    ListItemMarginsDecoration itemDecoration;
    @Nullable
    protected BookListAdapter adapter = null;

    /**
     * Last list given to updateBookDownloadsProgress, replayed to each adapter set later. It stays
     * null until that method has been called.
     */
    private List<BookInfo> bookList;

    @NonNull
    protected RecyclerView rvBooksList;

    /**
     * Changed only by updateLayout, and only while an adapter is present.
     */
    private boolean showAsList = true;

    private int listHorizontalMargin;
    private int listVerticalMargin;
    private int listTopMargin;

    private int gridHorizontalMargin;
    private int gridVerticalMargin;
    private int gridTopMargin;

    private int bottomMargin;

    /**
     * Constructs BookCollectionViewController with dimensions specified in resources.
     *
     * @param context                appActivity context
     * @param booksListRecyclerView  book list RecyclerView
     */
    public BookCollectionViewController(@NonNull Context context, @NonNull RecyclerView booksListRecyclerView) {
        this(context, booksListRecyclerView,
                context.getResources().getDimensionPixelSize(R.dimen.margin_horizontal_book_list_item),
                context.getResources().getDimensionPixelSize(R.dimen.margin_vertical_book_list_item),
                context.getResources().getDimensionPixelSize(R.dimen.margin_top_first_book_items_list),
                context.getResources().getDimensionPixelSize(R.dimen.margin_horizontal_book_grid_item),
                context.getResources().getDimensionPixelSize(R.dimen.margin_vertical_book_grid_item),
                context.getResources().getDimensionPixelSize(R.dimen.margin_top_first_book_items_grid),
                context.getResources().getDimensionPixelSize(R.dimen.margin_bottom_last_book_items));
    }

    /**
     * Constructs BookCollectionViewController
     *
     * @param context                       appActivity context
     * @param booksListRecyclerView         List where books will be displayed.
     * @param listHorizontalMarginPx        Horizontal margin of a list item in shown in pixels
     * @param listVerticalMarginPx          Vertical margin of a list item in shown in pixels
     * @param listTopMarginPx               Top margin of the view containing the first list item in shown in pixels
     * @param gridHorizontalMarginPx        Horizontal margin of a grid item  in shown in pixels
     * @param gridVerticalMarginPx          Vertical margin of a grid item  in shown in pixels
     * @param gridTopMarginPx               Top margin of the view containing the first grid item in shown in pixels
     * @param bottomMarginForScrollingPaddingPx Bottom margin for the last book view in pixels
     */
    public BookCollectionViewController(@NonNull Context context, @NonNull RecyclerView booksListRecyclerView,
                                        int listHorizontalMarginPx, int listVerticalMarginPx, int listTopMarginPx,
                                        int gridHorizontalMarginPx, int gridVerticalMarginPx, int gridTopMarginPx,
                                        int bottomMarginForScrollingPaddingPx) {
        // Margins are only stored here. They take effect on the next layout rebuild, which
        // recreates the decoration.
        setItemDecorationParams(listHorizontalMarginPx, listVerticalMarginPx, listTopMarginPx,
                gridHorizontalMarginPx, gridVerticalMarginPx,
                gridTopMarginPx, bottomMarginForScrollingPaddingPx);

        this.rvBooksList = booksListRecyclerView;
    }

    /**
     * Sets view params
     * @param listHorizontalMarginPx        Horizontal margin of a list item in shown in pixels
     * @param listVerticalMarginPx          Vertical margin of a list item in shown in pixels
     * @param listTopMarginPx               Top margin of the view containing the first list item in shown in pixels
     * @param gridHorizontalMarginPx        Horizontal margin of a grid item  in shown in pixels
     * @param gridVerticalMarginPx          Vertical margin of a grid item  in shown in pixels
     * @param gridTopMarginPx               Top margin of the view containing the first grid item in shown in pixels
     * @param bottomMarginForScrollingPaddingPx Bottom margin for the last book view in pixels
     */
    public void setItemDecorationParams(int listHorizontalMarginPx, int listVerticalMarginPx, int listTopMarginPx,
                                         int gridHorizontalMarginPx, int gridVerticalMarginPx,
                                         int gridTopMarginPx, int bottomMarginForScrollingPaddingPx) {
        this.listHorizontalMargin = listHorizontalMarginPx;
        this.listVerticalMargin = listVerticalMarginPx;
        this.listTopMargin = listTopMarginPx;

        this.gridHorizontalMargin = gridHorizontalMarginPx;
        this.gridVerticalMargin = gridVerticalMarginPx;
        this.gridTopMargin = gridTopMarginPx;

        this.bottomMargin = bottomMarginForScrollingPaddingPx;
    }

    /**
     * Sets {@link android.support.v7.widget.RecyclerView.Adapter} attached to controlled book list RecyclerView
     *
     * @param adapter An instance of {@link android.support.v7.widget.RecyclerView.Adapter}.
     *                If adapter is null the layout is not updated.
     */
    @MainThread
    public void setAdapter(@Nullable BookListAdapter adapter) {
        // Keeps the current list or grid mode.
        setAdapter(adapter, showAsList);
    }

    /**
     * Sets {@link android.support.v7.widget.RecyclerView.Adapter} attached to controlled book list RecyclerView
     *
     * @param adapter  An instance of {@link android.support.v7.widget.RecyclerView.Adapter} .
     *                 If adapter is null the layout is not updated.
     * @param showAsList {@code true} if list is displayed as a straight linear list, otherwise list will
     *                  be displayed as a grid.
     */
    @MainThread
    public void setAdapter(@Nullable BookListAdapter adapter, boolean showAsList) {
        this.adapter = adapter;
        if (this.adapter != null) {
            this.adapter.updateBookDownloadsProgress(bookList);
        }
        // Forced, so the layout is rebuilt even when the mode is unchanged.
        updateLayout(showAsList, true);
    }

    /**
     * Updates view state to show it as a list or a grid
     */
    @MainThread
    public void updateViewMode(boolean showAsList) {
        // Rebuilds only if the mode differs or the RecyclerView has no adapter yet.
        updateLayout(showAsList, false);
    }

    /**
     * Returns {@code true} if books are shown as a straight linear list, otherwise books are displayed
     * as a grid.
     */
    public boolean isShowAsList() {
        return showAsList;
    }

    @NonNull
    private ListenableGridLayoutManager createLayoutManager(@NonNull Context context) {
        // List mode also uses a grid layout manager, with the default column count. Both modes
        // therefore get a ListenableGridLayoutManager, which restoreInstanceState relies on.
        int columnsCount = context.getResources().getInteger(R.integer.default_books_collection_view_columns_count);

        int gridVariantColumnCount = context.getResources().getInteger(R.integer.grid_books_collection_view_columns_count);
        int resultInt = columnsCount;

        if (!isShowAsList()) {
            resultInt = gridVariantColumnCount;
        }
        return new ListenableGridLayoutManager(context, resultInt);
    }

    private void updateLayout(boolean showAsList, boolean forceLayoutUpdate) {
        // Without an adapter or context nothing happens, and the requested mode is not stored.
        if (adapter != null && rvBooksList.getContext() != null) {
            if (rvBooksList.getAdapter() == null || showAsList != this.showAsList || forceLayoutUpdate) {
                // Stored first, because the decoration, compact mode and column count all read
                // showAsList.
                this.showAsList = showAsList;
                updateItemDecoration();
                adapter.setCompactMode(isShowAsList());
                final ListenableGridLayoutManager layoutManager = createLayoutManager(rvBooksList.getContext());
                rvBooksList.setLayoutManager(layoutManager);
                // Stops any running fling before the layout manager and adapter are swapped under
                // it.
                rvBooksList.stopScroll();
                rvBooksList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void updateItemDecoration() {
        // Removes the old decoration first so margins from the previous mode don't stack.
        if (itemDecoration != null) {
            rvBooksList.removeItemDecoration(itemDecoration);
        }
        itemDecoration = showAsList ? new ListItemMarginsDecoration(this.listHorizontalMargin,
                listVerticalMargin, listTopMargin, bottomMargin) :
                new ListItemMarginsDecoration(gridHorizontalMargin, gridVerticalMargin, gridTopMargin, bottomMargin);
        rvBooksList.addItemDecoration(itemDecoration);
    }

    /**
     * Restores the scroll state {@code parcelableScrollState} once the layout manager has laid out
     * its children.
     *
     * @param parcelableScrollState scroll state parcelable
     * @param minItemCount          minimal amount of items which should be present before the state is
     *                              restored during layout
     */
    @MainThread
    public void restoreInstanceState(Parcelable parcelableScrollState, int minItemCount) {
        // State is restored only through a ListenableLayoutManager. Otherwise the parcel is
        // ignored.
        if (parcelableScrollState != null && rvBooksList.getLayoutManager() instanceof ListenableLayoutManager) {
            final ListenableLayoutManager layoutManager = (ListenableLayoutManager) rvBooksList.getLayoutManager();
            layoutManager.setOnLayoutChildrenListener((recycler, state) -> restoreScrollWhenLaidOut(minItemCount,
                    parcelableScrollState, layoutManager, recycler, state));
        }
    }

    private void restoreScrollWhenLaidOut(int minItemCount, Parcelable parcelableScrollState,
                                          ListenableLayoutManager layoutManager,
                                          RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Measuring and pre-layout passes are skipped. The state is applied only once at least
        // minItemCount items exist, so the saved position can be reached.
        if (!state.isMeasuring() && !state.isPreLayout() && state.getItemCount() >= minItemCount) {
            rvBooksList.getLayoutManager().onRestoreInstanceState(parcelableScrollState);

            // Restore again on the next main thread message queue iteration and remove the listener
            new Handler().post(() -> restoreScrollPosition(parcelableScrollState, layoutManager));
        }
    }

    /**
     * Applies the state once more after layout has settled, then detaches the listener so later
     * layouts don't reset the scroll.
     */
    private void restoreScrollPosition(Parcelable parcelableScrollState, ListenableLayoutManager layoutManager) {
        rvBooksList.getLayoutManager().onRestoreInstanceState(parcelableScrollState);
        layoutManager.setOnLayoutChildrenListener(null);
    }

    /**
     *  Updates download progress info. Progress of books which are not present in progress info array
     *  any more (or have progress -1) is reset to -1.
     *
     * @param progressInfo SparseArray that contains download progress info items.
     */
    public void updateDownloadProgress(@NonNull LongSparseArray<Integer> progressInfo) {
        // Same monitor as updateBookProgress and updateBookDownloadsProgress. The nested
        // synchronized calls re-enter the lock.
        synchronized (this) {
            if (adapter != null) {
                final LongSparseArray<Integer> oldProgressInfo = adapter.getBookDownloadsProgressInfo();
                // Only new entries or entries whose value changed are pushed to the adapter.
                for (int i = 0; i < progressInfo.size(); i++) {
                    long downloadId = progressInfo.keyAt(i);
                    int downloadProgress = progressInfo.get(downloadId);
                    Integer oldDownloadProgress = oldProgressInfo.get(downloadId);
                    if (oldDownloadProgress == null || !oldDownloadProgress.equals(downloadProgress)) {
                        updateBookProgress(downloadId, downloadProgress);
                    }
                }
                // Entries missing from the new array, or equal to -1 there, are set to -1. Entries
                // already at -1 are therefore sent again on every call.
                for (int i = 0; i < oldProgressInfo.size(); i++) {
                    long downloadId = oldProgressInfo.keyAt(i);
                    Integer downloadProgress = progressInfo.get(downloadId);
                    if (downloadProgress == null || downloadProgress == -1) {
                        updateBookProgress(downloadId, -1);
                    }
                }
            }
        }
    }

    private synchronized void updateBookProgress(long downloadId, int downloadProgress) {
        if (adapter != null) {
            adapter.setBookDownloadProgress(downloadId, downloadProgress);
            int downloadPosition = adapter.getPositionByDownloadId(downloadId);
            // An unknown download id gives a negative position, and stale ids may point past the
            // end. Both are skipped.
            if (downloadPosition >= 0 && downloadPosition < adapter.getItemCount()) {
                // The non-null payload reaches the adapter's bind call with payloads, allowing a
                // partial rebind.
                adapter.notifyItemChanged(downloadPosition, 1);
            }
        }
    }

    /**
     * Updates book download progress and notifies value changed it if necessary.
     *
     * @param bookInfoList List of book info objects.
     */
    public void updateBookDownloadsProgress(@NonNull List<BookInfo> bookInfoList) {
        synchronized (this) {
            this.bookList = bookInfoList;
            if (adapter != null) {
                // Returned positions may contain nulls, which are skipped.
                final Set<Integer> positionsToUpdate = adapter.updateBookDownloadsProgress(bookInfoList);
                for (Integer position : positionsToUpdate) {
                    if (position != null) {
                        adapter.notifyItemChanged(position, 1);
                    }
                }
            }
        }
    }

    /**
     * Enables or disables edit mode. Disabling edit mode clears the book selection.
     *
     * @param isEditModeEnabled {@code true} if edit mode is enabled, otherwise {@code false}
     */
    public void setEditModeEnabled(boolean isEditModeEnabled) {
        if (adapter != null) {
            adapter.setEditModeEnabled(isEditModeEnabled);
            if (!isEditModeEnabled) {
                // Passing null clears the selection.
                adapter.setBooksSelected(null);
            }
            // Every item is notified with payload 0, so each one redraws its edit or selection
            // state.
            adapter.notifyItemRangeChanged(0, adapter.getItemCount(), 0);
        }
    }

    /**
     * Sets books' selection states.
     *
     * @param selectedBookLocalIdsSet Set of selected books' local ids.
     * @param directUpdate            When {@code false} all list items are notified of the change,
     *                                otherwise no change notification is sent.
     */
    public void setBooksSelected(@NonNull Set<Long> selectedBookLocalIdsSet, boolean directUpdate) {
        if (adapter != null) {
            adapter.setBooksSelected(selectedBookLocalIdsSet);
            if (!directUpdate) {
                adapter.notifyItemRangeChanged(0, adapter.getItemCount(), 0);
            }
        }
    }

    /**
     * Refreshes view that displays book that matches the same criteria as passed book object does.
     *
     * @param book An instance of {@link BookInfo} to be refreshed in appActivity UI.
     */
    public void refreshBookListItemById(@NonNull BookInfo book) {
        if (adapter != null) {
            int position = adapter.getPositionByBookId(book.getId());
            // A negative position means the book is not in the list.
            if (position >= 0) {
                adapter.notifyItemChanged(position, 1);
            }
        }
    }

    interface OnLayoutChildrenListener {
        void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state);
    }

    interface ListenableLayoutManager {
        void setOnLayoutChildrenListener(@Nullable OnLayoutChildrenListener listener);
    }

    /**
     * Grid layout manager that reports each finished layout pass to an optional listener.
     */
    static final class ListenableGridLayoutManager extends GridLayoutManager implements ListenableLayoutManager {
        private OnLayoutChildrenListener listener;

        ListenableGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        @Override
        public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // The parent lays out first, so the listener sees children already positioned.
            super.onLayoutChildren(recycler, state);

            if (listener != null) {
                listener.onLayoutChildren(recycler, state);
            }
        }

        @Override
        public final void setOnLayoutChildrenListener(@Nullable OnLayoutChildrenListener listener) {
            this.listener = listener;
        }
    }
}

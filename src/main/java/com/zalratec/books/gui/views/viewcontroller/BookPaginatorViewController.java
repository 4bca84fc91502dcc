/*
 * Adds paging to the book collection controller: when the list reaches its end and more items may
 * exist, it asks an IScrollToBottomListener for the next page, passing an offset taken from the
 * adapter's item count. The endReached flag gates these requests. It is recomputed from
 * canDownloadMore after an adapter is set or a non-empty batch arrives, and forced true on an
 * empty batch, on release, or when no listener or adapter is set. A PaginatorRecyclerView gets a
 * pagination delegate, and any other RecyclerView gets a scroll listener.
 */
package com.zalratec.books.gui.views.viewcontroller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zalratec.books.gui.adapters.BookListAdapter;

/**
 * View controller corresponds to view that contains paginated book items
 */
public class BookPaginatorViewController extends BookCollectionViewController {
    @Nullable
    private IEmptyDataCallback emptyDataCallback;
    /**
     * Starts true, so no page is requested until updateEndReachedState finds a listener and an
     * adapter that allow more.
     */
    private boolean endReached = true;
    private IScrollToBottomListener scrollToBottomListener;

    /**
     * Null for a PaginatorRecyclerView, whose delegate replaces it; release checks for this before
     * removing it.
     */
    private final RecyclerView.OnScrollListener scrollListener;

    public BookPaginatorViewController(@NonNull Context context, @NonNull RecyclerView listView, @Nullable
            IEmptyDataCallback emptyDataCallback) {
        super(context, listView);
        this.emptyDataCallback = emptyDataCallback;

        if (listView instanceof PaginatorRecyclerView) {
            ((PaginatorRecyclerView) listView).setPaginationDelegate(new PaginatorRecyclerView.IPaginationDelegate() {
                @Override
                public boolean canLoadMore() {
                    return !endReached;
                }

                @Override
                public void loadMore() {
                    scrollToBottomListener.onScrolledToTheBottom(getCurrentPageOffset());
                }
            });
            scrollListener = null;
        } else {
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (recyclerView.getAdapter() != null) {
                        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                        int visibleItemCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        // The parent installs a GridLayoutManager, which extends
                        // LinearLayoutManager, so the cast holds for layouts set through it.
                        int firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();

                        if (!endReached) {
                            // The end is reached when the visible count plus the first visible
                            // position covers the total: 8 visible from position 12 of 20 items
                            // gives 20 >= 20. A first position of -1, meaning no visible child, is
                            // excluded. This runs on every scroll event while endReached is false.
                            if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0) {
                                boolean canLoadMore = scrollToBottomListener != null && adapter != null;
                                if (canLoadMore) {
                                    scrollToBottomListener.onScrolledToTheBottom(getCurrentPageOffset());
                                }
                            }
                        }
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                }
            };
            rvBooksList.addOnScrollListener(scrollListener);
        }
    }

    public BookPaginatorViewController(@NonNull Context context, @NonNull BookCollectionViewController controller, @Nullable
            IEmptyDataCallback emptyDataCallback) {
        this(context, controller.rvBooksList, emptyDataCallback);
        // Takes over the other controller's decoration, so a later layout rebuild removes it
        // instead of stacking a second one.
        itemDecoration = controller.itemDecoration;
    }

    /**
     * Sets pagination callback
     */
    public void setScrollToBottomListener(@Nullable IScrollToBottomListener listener) {
        this.scrollToBottomListener = listener;
    }

    /**
     * Once endReached is true, a PaginatorRecyclerView delegate's canLoadMore also returns false.
     */
    public void release() {
        if (scrollListener != null) {
            rvBooksList.removeOnScrollListener(scrollListener);
        }
        scrollToBottomListener = null;
        endReached = true;
    }

    /**
     * Returns current data list page offset, that should be used as an offset parameter of a page loading method
     * or function
     */
    public int getCurrentPageOffset() {
        // With 20 items this gives 21; with no adapter or no items it gives 0.
        return adapter == null || adapter.getItemCount() == 0 ? 0 : adapter.getItemCount() + 1;
    }

    public void onNewItemsLoaded(int loadedItemCount) {
        // An empty batch ends paging, and the placeholder is forced only when an adapter exists
        // and holds no items.
        if (loadedItemCount == 0) {
            endReached = true;
            if (emptyDataCallback != null) {
                if (adapter != null && adapter.getItemCount() == 0) {
                    emptyDataCallback.showEmptyDataPlaceholder(true);
                } else {
                    emptyDataCallback.showEmptyDataPlaceholder(false);
                }
            }
        } else {
            updateEndReachedState();
            if (adapter != null) {
                if (emptyDataCallback != null) {
                    emptyDataCallback.showEmptyDataPlaceholder(false);
                }
                // Asks the list to recompute item decoration offsets now that the item count has
                // grown.
                rvBooksList.invalidateItemDecorations();
                // With 30 items after a batch of 10, the start is 20 and the second value is 10,
                // which is passed as the range length.
                int loadedItemStartIndex = Math.max(0, adapter.getItemCount() - loadedItemCount);
                int loadedItemFinishIndex = Math.min(loadedItemCount, adapter.getItemCount());
                adapter.notifyItemRangeChanged(loadedItemStartIndex, loadedItemFinishIndex);
            }
        }
    }

    @Override
    public void setAdapter(@Nullable BookListAdapter adapter, boolean showAsList) {
        super.setAdapter(adapter, showAsList);
        // Recomputed after the parent has stored the new adapter, so the check uses that adapter's
        // item count.
        updateEndReachedState();
    }

    /**
     * Refreshes view that displays the book with the given server id.
     *
     * @param serverId server book id
     */
    public void refreshBookListItemByServerId(long serverId) {
        if (adapter != null) {
            final int position = adapter.getPositionByServerId(serverId);
            if (position >= 0) {
                adapter.notifyItemChanged(position, 1);
            }
        }
    }

    private void updateEndReachedState() {
        if (scrollToBottomListener != null && adapter != null) {
            // With 40 items, canDownloadMore(40) returning false stops further requests.
            endReached = !scrollToBottomListener.canDownloadMore(adapter.getItemCount());
        } else {
            endReached = true;
        }
    }

    public interface IScrollToBottomListener {
        void onScrolledToTheBottom(int currentPageOffset);

        /**
         * @param itemCount Current list item count
         * @return true if next page of items can be loaded, otherwise false.
         */
        boolean canDownloadMore(int itemCount);
    }

    public interface IEmptyDataCallback {
        void showEmptyDataPlaceholder(boolean forceShow);
    }
}

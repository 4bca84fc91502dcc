/*
 * A RecyclerView that asks a delegate to load more items when scrolling reaches the end of the
 * list. Its scroll listener is registered only while the view is attached to a window, and the
 * delegate can be set or cleared at any time. The listener casts the layout manager to
 * LinearLayoutManager, so the view needs one.
 */
package com.zalratec.books.gui.views.viewcontroller;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class PaginatorRecyclerView extends RecyclerView {

    /**
     * A single instance is kept so the same listener added on attach can be removed on detach.
     */
    private final PaginationScrollListener scrollListener = new PaginationScrollListener();

    public PaginatorRecyclerView(Context context) {
        this(context, null);
    }

    public PaginatorRecyclerView(Context context,
                                 @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaginatorRecyclerView(Context context,
                                 @Nullable AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        addOnScrollListener(scrollListener);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        removeOnScrollListener(scrollListener);
    }

    public void setPaginationDelegate(@Nullable IPaginationDelegate delegate) {
        this.scrollListener.delegate = delegate;
    }

    public interface IPaginationDelegate {
        boolean canLoadMore();
        void loadMore();
    }

    static final class PaginationScrollListener extends OnScrollListener {
        IPaginationDelegate delegate;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // With no adapter or no delegate, scrolling never triggers loading.
            if (recyclerView.getAdapter() == null || delegate == null) {
                return;
            }

            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int firstVisibleItemPosition = ((LinearLayoutManager) layoutManager)
                    .findFirstVisibleItemPosition();

            // loadMore may be requested on every scroll callback while the end stays visible, so
            // canLoadMore has to return false while a load is running to avoid repeats.
            if (delegate.canLoadMore()) {
                // Fires when the visible range reaches the last item. For example, with 20 items,
                // the first visible at 12 and 8 children, 12 + 8 = 20 >= 20. A first position of
                // -1 (NO_POSITION, nothing visible) is excluded.
                if (visibleItemCount + firstVisibleItemPosition >=
                        totalItemCount &&
                        firstVisibleItemPosition >= 0) {
                    this.delegate.loadMore();
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }
    }
}

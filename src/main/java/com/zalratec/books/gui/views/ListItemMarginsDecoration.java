/*
 * Gives each RecyclerView item a middle spacing above and below, with separate spacings above the
 * first row and below the last row, and the same margin on both sides. The values come either as
 * raw pixels or as dimension resource ids resolved once in the constructor.
 */
package com.zalratec.books.gui.views;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ListItemMarginsDecoration extends RecyclerView.ItemDecoration {
    private final int firstItemSpacing;
    private final int lastItemSpacing;
    private final int itemSpacing;
    private final int sideMargin;

    public ListItemMarginsDecoration(final int sideMargin,
                                     final int middleItemSpacing,
                                     final int firstItemSpacing,
                                     final int lastItemSpacing) {
        this.sideMargin = sideMargin;
        this.itemSpacing = middleItemSpacing;
        this.firstItemSpacing = firstItemSpacing;
        this.lastItemSpacing = lastItemSpacing;
    }

    public ListItemMarginsDecoration(@NonNull final Context context,
                                     @DimenRes final int sideMarginResId,
                                     @DimenRes final int middleItemSpacingResId,
                                     @DimenRes final int firstItemSpacingResId,
                                     @DimenRes final int lastItemSpacingResId) {
        // A resource id of 0 means no spacing, so callers can pass 0 to skip any of the four
        // values.
        this.sideMargin = (sideMarginResId == 0 ? 0 : context.getResources().getDimensionPixelOffset(sideMarginResId));
        this.itemSpacing = (middleItemSpacingResId == 0 ? 0 : context.getResources().getDimensionPixelOffset(middleItemSpacingResId));
        this.firstItemSpacing = (firstItemSpacingResId == 0 ? 0 : context.getResources().getDimensionPixelOffset(firstItemSpacingResId));
        this.lastItemSpacing = (lastItemSpacingResId == 0 ? 0 : context.getResources().getDimensionPixelOffset(lastItemSpacingResId));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int topMargin = itemSpacing;
        int bottomMargin = itemSpacing;

        int itemPosition = parent.getChildAdapterPosition(view);
        int itemCount = parent.getAdapter().getItemCount();

        // In a grid, the first row is every position below spanCount, and the last row is computed
        // from positions as if each item fills one span. For example, 10 items in 3 spans leave 1
        // item in the last row, so only position 9 gets lastItemSpacing. With 9 items the count is
        // 2, so positions 6 to 8 get it.
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
            int itemInLastSpanCount = (itemCount % spanCount == 0 ? spanCount : itemCount % spanCount) - 1;
            // A row that is both first and last, as when itemCount is at most spanCount, takes
            // only firstItemSpacing and keeps itemSpacing at its bottom. The list branch below
            // treats a single item the same way.
            if (itemPosition < spanCount) {
                topMargin = firstItemSpacing;
            } else if (itemPosition >= (itemCount - 1) - itemInLastSpanCount) {
                bottomMargin = lastItemSpacing;
            }
        } else {
            if (itemPosition == 0) {
                topMargin = firstItemSpacing;
            } else if (itemPosition == itemCount - 1) {
                bottomMargin = lastItemSpacing;
            }
        }

        outRect.top = topMargin;
        outRect.bottom = bottomMargin;

        outRect.left = outRect.right = sideMargin;
    }
}

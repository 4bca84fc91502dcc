/*
 * Draws a one-pixel line in a single color under each child currently laid out in a RecyclerView,
 * inset on both sides by the list padding plus a fixed margin. It adds no item offsets, so each
 * line lands in whatever space lies below its item, and the last visible child gets one too.
 */
package com.zalratec.books.gui.views;

import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LineDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final ColorDrawable divider;
    private final int sideMargin;

    public LineDividerItemDecoration(@ColorInt int dividerColor, int sideMargin) {
        this.sideMargin = sideMargin;
        divider = new ColorDrawable(dividerColor);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // For example, a 1080-pixel-wide list with no padding and a sideMargin of 16 draws from x
        // 16 to 1064.
        int left = parent.getPaddingLeft() + sideMargin;
        int right = parent.getWidth() - parent.getPaddingRight() - sideMargin;

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + 1;

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}

/*
 * Base RecyclerView holder for book rows, where subclasses keep their row's child views and
 * implement bindTo. bindTo receives a book that may be null, its adapter position, and flags for
 * showing authors, for selection mode and for the row's selectable state.
 */
package com.zalratec.books.gui.adapters.viewholders;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalratec.books.data.book.BookInfo;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    /*=============================================================================================
     * Class constructors
     *=============================================================================================*/

    public BaseViewHolder(View itemView) {
        // The row view is handed unchanged to RecyclerView.ViewHolder, which exposes it as
        // itemView.
        super(itemView);
    }

    /*=============================================================================================
     * Class methods
     *=============================================================================================*/

    public abstract void bindTo(@Nullable final BookInfo book, final int position,
                                final boolean showAuthors, final boolean selectionMode,
                                final boolean isSelectable);
}

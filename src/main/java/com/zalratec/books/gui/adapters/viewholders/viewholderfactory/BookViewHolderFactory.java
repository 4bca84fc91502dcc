/*
 * Implements IViewHolderFactory for book items. The constructor fixes the display mode and four
 * click listeners, and createHolder inflates the matching layout and wraps it in a BookViewHolder
 * carrying those listeners. Every holder from one factory shares the same mode and listeners, so
 * switching between list and grid takes a new factory.
 */
package com.zalratec.books.gui.adapters.viewholders.viewholderfactory;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalratec.books.R;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.gui.adapters.OnItemViewClickListener;
import com.zalratec.books.gui.adapters.viewholders.BaseViewHolder;
import com.zalratec.books.gui.adapters.viewholders.BookViewHolder;

/**
 * Makes book holders: a row of the list in compact mode, a cell of the grid otherwise. The
 * listeners are handed to each holder in the order given.
 */
public class BookViewHolderFactory implements IViewHolderFactory {
    /**
     * Fixed in the constructor; true selects the list row layout, false the grid cell.
     */
    private final boolean compactMode;
    @NonNull
    private final OnItemViewClickListener<BookInfo> clickListener;
    /**
     * The three optional listeners may be null and are passed on as given; what a holder does
     * without them is decided by BookViewHolder.
     */
    @Nullable
    private final OnItemViewClickListener<BookInfo> longPressListener;
    @Nullable
    private final OnItemViewClickListener<BookInfo> contextMenuListener;
    @Nullable
    private final OnItemViewClickListener<BookInfo> cancelDownloadListener;

    public BookViewHolderFactory(boolean compactMode,
                                 @NonNull OnItemViewClickListener<BookInfo> clickListener,
                                 @Nullable OnItemViewClickListener<BookInfo> longPressListener,
                                 @Nullable OnItemViewClickListener<BookInfo> contextMenuListener,
                                 @Nullable OnItemViewClickListener<BookInfo> cancelDownloadListener) {
        this.compactMode = compactMode;
        this.clickListener = clickListener;
        this.longPressListener = longPressListener;
        this.contextMenuListener = contextMenuListener;
        this.cancelDownloadListener = cancelDownloadListener;
    }

    @NonNull
    @Override
    public BaseViewHolder createHolder(@NonNull ViewGroup parent) {
        // attachToRoot is false, so the view is not added to the parent here; the parent only
        // supplies layout parameters, and the list adds the view itself later.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                compactMode ? R.layout.list_item_book : R.layout.grid_item_book, parent, false);
        return new BookViewHolder(itemView, clickListener, longPressListener, contextMenuListener,
                cancelDownloadListener);
    }
}

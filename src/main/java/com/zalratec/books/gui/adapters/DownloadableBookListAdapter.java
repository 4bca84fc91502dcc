/*
 * A BookListAdapter for books listed from a server. It binds rows the same way as the parent, then
 * hides the context menu on each BookViewHolder row, and it reports each row's server id as the
 * item id. Each of the two constructors forwards to the parent constructor with the same
 * parameters; the shorter one passes only the click and update listeners.
 */
package com.zalratec.books.gui.adapters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.gui.adapters.viewholders.BaseViewHolder;
import com.zalratec.books.gui.adapters.viewholders.BookViewHolder;

import java.util.List;

public class DownloadableBookListAdapter extends BookListAdapter {

    public DownloadableBookListAdapter(@NonNull final List<BookInfo> books,
                                       @NonNull final OnItemViewClickListener<BookInfo> onItemClickListener,
                                       @Nullable final OnItemViewClickListener<BookInfo> onItemLongClickListener,
                                       @Nullable final OnItemViewClickListener<BookInfo> deleteBookListener,
                                       @NonNull final OnItemViewClickListener<BookInfo> updateBookListener,
                                       boolean animationsEnabled,
                                       boolean selectionEnabled) {
        super(books, onItemClickListener, onItemLongClickListener, deleteBookListener, updateBookListener,
                animationsEnabled, selectionEnabled);
    }

    public DownloadableBookListAdapter(@NonNull final List<BookInfo> books,
                                       @NonNull final OnItemViewClickListener<BookInfo> onItemClickListener,
                                       @NonNull final OnItemViewClickListener<BookInfo> updateBookListener) {
        super(books, onItemClickListener, updateBookListener);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // The parent binds first, so hiding the menu afterwards overrides whatever menu state the
        // parent set for that row.
        super.onBindViewHolder(holder, position);
        if (holder instanceof BookViewHolder) {
            ((BookViewHolder) holder).hideContextMenu();
        }
    }

    @Override
    public long getItemId(int position) {
        // RecyclerView uses these ids to match rows across updates only when stable ids are
        // enabled on the adapter.
        return books.get(position).getServerId();
    }
}

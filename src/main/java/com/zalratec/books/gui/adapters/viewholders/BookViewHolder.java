/*
 * Concrete book-row holder that inherits all view lookup, click wiring and display modes from
 * BookViewHolderCommon and decides only which books count as downloadable. That decision drives
 * the mode chosen in updateDownloadInfo and the flag shown by updateDownloadableFlag.
 */
package com.zalratec.books.gui.adapters.viewholders;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.gui.adapters.OnItemViewClickListener;

public class BookViewHolder extends BookViewHolderCommon {

    /*=============================================================================================
     * Class constructors
     *=============================================================================================*/

    public BookViewHolder(@NonNull View itemView,
                          @NonNull OnItemViewClickListener<BookInfo> clickListener,
                          @Nullable OnItemViewClickListener<BookInfo> longPressListener,
                          @Nullable OnItemViewClickListener<BookInfo> contextMenuListener,
                          @Nullable OnItemViewClickListener<BookInfo> cancelDownloadListener) {
        // The listeners pass through unchanged; only the click listener is required, the others
        // may be null.
        super(itemView, clickListener, longPressListener, contextMenuListener, cancelDownloadListener);
    }

    /*=============================================================================================
     * Class methods
     *=============================================================================================*/

    @Override
    public boolean isDownloadableBook() {
        // A book counts as downloadable when it has a server id; this reads the book stored by
        // bindTo, so it needs a bound book and throws NullPointerException before the first bind.
        return book.hasServerId();
    }
}

/*
 * Turns a list of server BookItem records into BookInfo objects. For each item it reuses the local
 * copy whose server id matches, and otherwise converts the item with DataTransformer. The result
 * has the input's size and order.
 */
package com.zalratec.books.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.zalratec.books.api.model.BookItem;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.data.book.BookManager;
import com.zalratec.books.data.book.DataTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Allows linking {@link BookItem} structures returned from server request with local
 * book info records
 */
public class BookItemMatcher {

    private final BookManager bookManager;
    private final DataTransformer dataTransformer;
    private final Context context;

    /**
     * Constructs a new instance
     *
     * @param context     some context
     * @param bookManager book manager
     */
    public BookItemMatcher(@NonNull Context context, @NonNull BookManager bookManager) {
        dataTransformer = new DataTransformer();
        this.bookManager = bookManager;
        this.context = context;
    }

    @NonNull
    @WorkerThread
    public List<BookInfo> matchWithLocalCopies(@NonNull List<BookItem> bookItems) {
        // Locking on this instance makes calls on the same matcher run one at a time.
        synchronized (this) {
            List<BookInfo> bookInfos = new ArrayList<>(bookItems.size());
            // An empty input returns an empty list without querying the book manager.
            if (bookItems.size() > 0) {
                List<BookInfo> serverBookInfos = bookManager.getServerBookCopies(context, true);
                int size = bookItems.size();
                for (int i = 0; i < size; i++) {
                    BookItem bookItem = bookItems.get(i);
                    BookInfo bookInfo = null;

                    // A linear scan for each item, so the work grows with items times local
                    // copies. The first copy with a matching server id wins.
                    for (BookInfo b : serverBookInfos) {
                        if (bookItem.id == b.getServerId()) {
                            bookInfo = b;
                            break;
                        }
                    }
                    if (bookInfo != null) {
                        bookInfos.add(bookInfo);
                    } else {
                        // An item with no local copy gets a new BookInfo built from the server
                        // data.
                        bookInfos.add(dataTransformer.bookInfoFromBookItem(bookItem));
                    }
                }
            }
            return bookInfos;
        }
    }
}

/*
 * Stores the opened-book ids as a string list in the preferences, newest first, and reads that
 * list again on every call instead of keeping it in memory. Each method is synchronized, so two
 * read-modify-write cycles on the same instance cannot interleave. validateLastReadBooksHistory
 * asks the book manager whether each id still resolves to a book.
 */
package com.zalratec.books.data.book;

import android.content.Context;
import android.support.annotation.NonNull;

import com.zalratec.books.utils.Prefs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the ids of the books the user opened in the preferences, the last read one first.
 */
public class OpenedBookByUserHistory implements OpenedBookHistory {
    private static final String KEY_OPENED_BOOKS = "opened_books_history";

    @NonNull
    private final Context context;
    @NonNull
    private final Prefs prefs;
    @NonNull
    private final BookManager bookManager;

    public OpenedBookByUserHistory(@NonNull Context context, @NonNull Prefs prefs, @NonNull BookManager bookManager) {
        this.context = context;
        this.prefs = prefs;
        this.bookManager = bookManager;
    }

    @Override
    public synchronized long getLastReadBook() {
        List<String> ids = loadIds();
        // -1 stands for an empty history; otherwise the first stored string is parsed as the id.
        return ids.isEmpty() ? -1 : Long.parseLong(ids.get(0));
    }

    @Override
    public synchronized void addLastReadBook(long bookId) {
        List<String> ids = loadIds();
        // Removing before inserting keeps each id once: adding 7 to [3, 7, 5] gives [7, 3, 5].
        ids.remove(String.valueOf(bookId));
        ids.add(0, String.valueOf(bookId));
        prefs.setStringListValue(KEY_OPENED_BOOKS, ids);
    }

    @Override
    public synchronized void removeBookFromHistory(long bookId) {
        List<String> ids = loadIds();
        // The preferences are written only when the id was present.
        if (ids.remove(String.valueOf(bookId))) {
            prefs.setStringListValue(KEY_OPENED_BOOKS, ids);
        }
    }

    @Override
    public synchronized void validateLastReadBooksHistory() {
        List<String> ids = loadIds();
        boolean changed = false;
        for (Iterator<String> iterator = ids.iterator(); iterator.hasNext(); ) {
            long bookId = Long.parseLong(iterator.next());
            // An id is kept if the book manager has it cached or can load it with the context;
            // only ids found in neither place are dropped.
            if (bookManager.getCachedBookById(bookId) == null && bookManager.getBookById(context, bookId) == null) {
                iterator.remove();
                changed = true;
            }
        }
        if (changed) {
            prefs.setStringListValue(KEY_OPENED_BOOKS, ids);
        }
    }

    @NonNull
    private List<String> loadIds() {
        List<String> ids = prefs.getStringListValue(KEY_OPENED_BOOKS);
        // A missing key gives a new empty list, so callers can add to it.
        return ids != null ? ids : new ArrayList<>();
    }
}

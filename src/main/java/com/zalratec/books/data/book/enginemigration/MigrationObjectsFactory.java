/*
 * Bundles the context and book manager that migration code needs, and builds an
 * OldEngineMetadataUpdater for a book. The updater receives the manager's local storage and this
 * factory, through which it later reaches the context.
 */
package com.zalratec.books.data.book.enginemigration;

import android.content.Context;
import android.support.annotation.NonNull;

import com.zalratec.books.data.book.Book;
import com.zalratec.books.data.book.BookManager;

public class MigrationObjectsFactory {
    @NonNull public final BookManager bookManager;
    public final Context context;

    public MigrationObjectsFactory(@NonNull Context context, @NonNull BookManager bookManager) {
        this.context = context;
        this.bookManager = bookManager;
    }

    @NonNull
    public OldEngineMetadataUpdater createOldEngineMetadataUpdater(@NonNull Book book) {
        return new OldEngineMetadataUpdater(book, bookManager.getLocalStorage(), this);
    }
}

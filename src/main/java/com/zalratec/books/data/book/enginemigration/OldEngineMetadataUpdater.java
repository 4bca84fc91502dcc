/*
 * Upgrades a book's stored metadata to version 2 on the main thread. update stores the listener
 * and starts an EngineBookMigrator that opens the book. Its callback marks the version, refreshes
 * quote markers and restores the read position. It then saves the book info, bookmarks and quotes
 * through BookMetadataSaver, whose completion fires the listener. shouldUpdateMetadata tells
 * callers whether update is needed.
 */
package com.zalratec.books.data.book.enginemigration;

import android.os.Handler;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalratec.books.data.ICompletionEventListener;
import com.zalratec.books.data.book.Book;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.data.db.LocalStorage;

import unnamed.BookMetadataSaver;
import unnamed.EngineBookMigrator;

@MainThread
public class OldEngineMetadataUpdater {
    private static final String logTag = OldEngineMetadataUpdater.class.getSimpleName();

    private final Book book;
    @NonNull
    private final BookInfo bookInfo;
    @NonNull
    private final LocalStorage localStorage;
    @NonNull
    private final MigrationObjectsFactory migrationObjectsFactory;
    @Nullable
    private EngineBookMigrator migrationTask;
    private ICompletionEventListener completionListener;

    public OldEngineMetadataUpdater(@NonNull Book book, @NonNull LocalStorage localStorage,
                                    @NonNull MigrationObjectsFactory migrationObjectsFactory) {
        this.book = book;
        this.bookInfo = book.getBookInfo();
        this.localStorage = localStorage;
        this.migrationObjectsFactory = migrationObjectsFactory;
    }

    public boolean shouldUpdateMetadata() {
        return this.bookInfo.getMetadataVersion() < 2;
    }

    public void update(@NonNull ICompletionEventListener listener) {
        completionListener = listener; // NB store result callback
        // new Handler() binds to the calling thread's looper, so update must run on a looper
        // thread, which the main-thread annotation provides.
        migrationTask = new EngineBookMigrator(book, migrationObjectsFactory, new Handler());
        migrationTask.openBook(this::onMetadataUpdated);
    }

    private void onMetadataUpdated() {
        migrationTask = null;

        // Set before saving, so the saved info records version 2 and later shouldUpdateMetadata
        // checks return false.
        bookInfo.setMetadataVersion(2);

        if (book.getQuotes().size() > 0) {
            book.refreshQuotesTextMarkers();
        }

        // Passing false as the last argument keeps ServerBook from reporting this restore as a
        // navigation.
        book.navigateToPosition(bookInfo.getReadPosition(), false, false);

        BookMetadataSaver metadataSaver = new BookMetadataSaver(
                migrationObjectsFactory.context, localStorage, bookInfo);
        metadataSaver.bookmarks = book.getBookmarks();
        metadataSaver.quotes = book.getQuotes();
        // notifyComplete runs only once the saver signals completion, after the whole save.
        metadataSaver.save(this::notifyComplete);
    }

    private void notifyComplete() {
        if (completionListener != null) {
            completionListener.onComplete();
        }
    }
}

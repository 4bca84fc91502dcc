/*
 * Keeps the local library in an SQLite database through ORMLite: books with their file records,
 * authors joined to books through link rows, and the bookmarks and quotes saved in a book.
 * Database methods call openHelper to borrow a helper from the shared OrmLiteHelperHolder and
 * releaseHelper when done, and methods that call one another, such as getBookById inside
 * removeBook, nest these pairs. Failures are mostly swallowed, so callers see null, false or an
 * unchanged row rather than an exception. Worker-thread methods do the work directly, while the
 * main-thread Async methods wrap it in AsyncTasks and report to a listener in onPostExecute.
 */
package com.zalratec.books.data.db;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.zalratec.books.data.ICompletionEventListener;
import com.zalratec.books.data.ICompletionResultListener;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.data.book.BookListSortMode;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class LocalStorageCommon {
    private static final String TAG = "LocalStorageCommon";
    /**
     * Source of the ORMLite helper: openHelper borrows one from it and releaseHelper hands it
     * back, so each borrow here is meant to be matched by a release.
     */
    @NonNull
    private final OrmLiteHelperHolder helperHolder;
    /**
     * Helper used by every DAO call in the class; openHelper sets it and releaseHelper rereads it
     * from the holder, so it is only meant to be used between those two calls, and all methods of
     * the instance share this one field.
     */
    protected ORMLiteHelper ormLiteHelper;
    /**
     * Application context, used where no caller context is given, as in getAllBooks.
     */
    @NonNull
    protected final Context appContext;

    /**
     * Static bridge that lets CreateBookmarkRecordTask reach the private createBookmark; it adds
     * no logic of its own.
     */
    static Bookmark createBookmarkRecord(LocalStorageCommon storage, Context context, long bookId, int position,
                                         String text, int textLength) {
        return storage.createBookmark(context, bookId, position, text, textLength);
    }

    /**
     * Static bridge that lets CreateQuoteRecordTask reach the private createQuote; it adds no
     * logic of its own.
     */
    static Quote createQuoteRecord(LocalStorageCommon storage, Context context, long bookId, int position,
                                   int textLength, String selectedText, String userComment) {
        return storage.createQuote(context, bookId, position, textLength, selectedText, userComment);
    }

    /**
     * No helper is opened here; both arguments are only used once a database method runs.
     */
    LocalStorageCommon(@NonNull Context appContext, @NonNull OrmLiteHelperHolder helperHolder) {
        this.appContext = appContext;
        this.helperHolder = helperHolder;
    }

    /**
     * Opens a helper with the given context and leaves it open; the matching release happens only
     * in releaseActivity.
     */
    public void setActivity(@NonNull Context activity) {
        openHelper(activity);
    }

    public void releaseActivity() {
        releaseHelper();
    }

    /**
     * Builds the file record from the file on disk, using its current length, and a book stamped
     * with the current time, then stores it through createBookRecord, which may return an already
     * stored book with the same file name and size instead of the new one, or null.
     */
    @Nullable
    @WorkerThread
    public BookRecord addBook(Context activity, @NonNull String title, @NonNull File file) {
        FileRecord fileRecord = createFileRecordForFile(file);
        BookRecord bookRecord = new BookRecord(title, fileRecord, null, System.currentTimeMillis());

        return createBookRecord(activity, bookRecord);
    }

    /**
     * Deletes each book inside one ORMLite batch on the book DAO; removeBooksTask rethrows the
     * first exception, so the batch stops there and the exception is then dropped here.
     * removeBook's boolean result is ignored, so a book that is missing or not fully deleted does
     * not stop the loop.
     */
    @WorkerThread
    public void removeBooks(final Context context, @NonNull final Set<BookInfo> books) {
        if (openHelper(context)) {
            try {
                ormLiteHelper.getBookRecordDao()
                        .callBatchTasks(() -> removeBooksTask(books, context));
            } catch (Exception e) {
                new StringBuilder("removeBooks: failed to delete book: ").append(e);
            }
        }
        releaseHelper();
    }

    private Object removeBooksTask(Set books, Context context) throws Exception {
        try {
            // Only the id of each BookInfo is used; every book is read again from the database by
            // removeBook.
            for (BookInfo bookInfo : (Set<BookInfo>) books) {
                removeBook(context, bookInfo.getId());
            }
        } catch (Exception e) {
            new StringBuilder("removeBooks (callBatchTasks): failed to delete book: ").append(e);
            throw e;
        }
        return null;
    }

    /**
     * Returns false when the helper cannot open or no book has this id; otherwise it returns the
     * result of the BookRecord overload.
     */
    @WorkerThread
    public boolean removeBook(final Context context, long bookId) {
        boolean isDeleted = false;
        boolean opened = openHelper(context);
        if (opened) {
            BookRecord bookRecord = getBookById(context, bookId);
            if (bookRecord != null) {
                isDeleted = removeBook(context, bookRecord);
            }
            releaseHelper();
        }
        return isDeleted;
    }

    /**
     * Deletes dependents first: the book's bookmarks and quotes, each author link (dropping
     * authors that are left with no links), the cover and book file records, and last the book
     * row. Any exception ends the sequence where it happened and earlier steps are not undone
     * here; the result is true only when exactly one book row was deleted.
     */
    @WorkerThread
    protected boolean removeBook(final Context context, @NonNull BookRecord bookRecord) {
        boolean isBookRecordDeleted = false;

        try {
            // Remove bookmarks
            DeleteBuilder<Bookmark, Long> deleteBookmarksBuilder =
                    ormLiteHelper.getBookmarkDao().deleteBuilder();
            deleteBookmarksBuilder.where().eq("book_id", bookRecord.getId());
            deleteBookmarksBuilder.delete();

            // Remove quotes
            DeleteBuilder<Quote, Long> deleteQuotesBuilder =
                    ormLiteHelper.getQuoteDao().deleteBuilder();
            deleteQuotesBuilder.where().eq("book_id", bookRecord.getId());
            deleteQuotesBuilder.delete();

            // Remove book-author links and authors
            List<Author> bookAuthors = getAuthorsForBook(context, bookRecord.getId());
            for (Author author : bookAuthors) {
                DeleteBuilder<AuthorBookLink, Long> deleteBuilder =
                        ormLiteHelper.getAuthorBookLinkDao().deleteBuilder();
                deleteBuilder.where().eq("author_id", author.getId())
                        .and().eq("book_id", bookRecord.getId());

                int deleted = deleteBuilder.delete();
                new StringBuilder("Deleted book-author link record (").append(deleted).append(")");

                // Runs after the link delete so this book no longer counts; an author still linked
                // to another book is kept.
                removeAuthorIfUnused(author);
            }

            // Remove cover page file and book file
            if (bookRecord.getCoverPageFile() != null) {
                removeFile(context, bookRecord.getCoverPageFile());
            }
            removeFile(context, bookRecord.getFile());

            // Remove the book record
            int deleted = ormLiteHelper.getBookRecordDao().deleteById(bookRecord.getId());
            // Any count other than 1 leaves the result false, even though the child rows above are
            // already gone.
            if (deleted == 1) {
                isBookRecordDeleted = true;
            }
            if (deleted != 1) {
                new StringBuilder("Warning! Deleted records count = ").append(deleted)
                        .append(" ( book id = ").append(bookRecord.getId()).append(") for book: ")
                        .append(bookRecord.getTitle());
            }
        } catch (Exception e) {
            // Do nothing
        }

        if (!isBookRecordDeleted) {
            new StringBuilder("Failed to remove book: ").append(bookRecord);
        }

        return isBookRecordDeleted;
    }

    /**
     * Writes position, date and metadata version, then saves each passed bookmark and quote with a
     * full-row update by id, bookmarks in one batch and quotes in another, so rows not yet stored
     * are not inserted. updateBookPosition locks the same monitor, which Java lets this thread
     * re-enter. An exception in the bookmark batch skips the quote batch, while a position failure
     * is caught inside updateBookPosition and does not stop them.
     */
    @WorkerThread
    public synchronized void updateBookMetadata(@NonNull final Context context,
                                                final long bookId, int lastReadPos,
                                                int lastReadPageEndPosition,
                                                long lastActionDate,
                                                int metadataVersion,
                                                @NonNull final List<Bookmark> bookmarks,
                                                @NonNull final List<Quote> quotes
    ) {
        if (openHelper(context)) {
            try {
                // Update book position
                updateBookPosition(context, bookId, lastReadPos, lastReadPageEndPosition, lastActionDate, metadataVersion);
                // Update bookmarks and quotes
                ormLiteHelper.getBookmarkDao().callBatchTasks(() -> updateBookmarksBatch(bookmarks));
                ormLiteHelper.getQuoteDao().callBatchTasks(() -> updateQuotesBatch(quotes));
            } catch (Exception e) {
            }
        }
        releaseHelper();
    }

    /**
     * Batch body run by callBatchTasks; an exception from any update propagates and ends the
     * batch.
     */
    private Object updateBookmarksBatch(List bookmarks) throws Exception {
        for (Bookmark bookmark : (List<Bookmark>) bookmarks) {
            ormLiteHelper.getBookmarkDao().update(bookmark);
        }
        return null;
    }

    /**
     * Batch body for quotes, with the same rule as updateBookmarksBatch: the first failing update
     * ends the batch.
     */
    private Object updateQuotesBatch(List quotes) throws Exception {
        for (Quote quote : (List<Quote>) quotes) {
            ormLiteHelper.getQuoteDao().update(quote);
        }
        return null;
    }

    /**
     * Synchronized on the instance: compares the stored book with the arguments, writes only the
     * columns that were given, then reconciles authors. A null title, null authors, null cover or
     * a position of zero or less leaves that value as stored. An SQL error ends the method
     * quietly, possibly after the book row was already written.
     */
    @WorkerThread
    public void updateBookInfo(Context context, final long bookId, @Nullable String title,
                               @Nullable List<String> authors, @Nullable File coverPageFile,
                               int lastReadPosition, boolean isReplaceAuthorsForBook,
                               boolean useInfoFromBook
    ) {
        synchronized (this) {
            if (openHelper(context)) {
                try {
                    // Copy that the replace step below trims down to names not yet linked; the
                    // caller's list is never changed.
                    List<String> newAuthors = authors == null ? null : new ArrayList<>(authors);

                    new StringBuilder("updateBookInfo(").append(bookId).append("): ")
                            .append(title).append(authors != null ? ("; " + authors.toString()) : "")
                            .append("; maxReadPosition = ").append(lastReadPosition)
                            .append(coverPageFile == null ? "" : ("; coverPage = " + coverPageFile.getPath()));

                    // A missing book skips both the row update and every author change.
                    BookRecord bookRecord = getBookById(context, bookId);
                    if (bookRecord != null) {
                        // True when any given value differs from the stored one. Example: stored
                        // title "A" and max position 100; called with title "A", no cover,
                        // position 100 and the same flag gives false and no write, while position
                        // 120 gives true and max_read_position becomes 120. A null title always
                        // counts as a change, since equals(null) is false.
                        boolean needUpdate = !bookRecord.getTitle().equals(title)
                                || (coverPageFile != null
                                && (bookRecord.getCoverPageFile() == null || !bookRecord.getCoverPageFile()
                                .getFullFilePath().equals(coverPageFile.getPath())))
                                || (lastReadPosition > 0 && bookRecord.getMaxReadPosition() != lastReadPosition)
                                || bookRecord.isUseBookInfoFromFile() != useInfoFromBook;

                        if (needUpdate) {
                            UpdateBuilder<BookRecord, Long> updateBuilder = ormLiteHelper.getBookRecordDao().updateBuilder();
                            updateBuilder.where().idEq(bookId);

                            if (title != null) {
                                updateBuilder.updateColumnValue("title",
                                                                new SelectArg(title));
                            }

                            // use_book_info_from_file is only ever cleared here; passing true
                            // leaves the stored value as it is.
                            if (!useInfoFromBook) {
                                updateBuilder.updateColumnValue("use_book_info_from_file", false);
                            }

                            if (coverPageFile != null) {
                                // The cover is matched by name, location and extension, and a file
                                // record is created when none matches; if that yields null, the
                                // cover column is left unchanged.
                                FileRecord coverPage = findOrCreateFileRecord(context, coverPageFile);
                                if (coverPage != null) {
                                    updateBuilder.updateColumnValue("cover_page",
                                                                    coverPage);
                                }
                            }

                            if (lastReadPosition > 0) {
                                updateBuilder.updateColumnValue("max_read_position", lastReadPosition);
                            }

                            // The write runs only when a title, a cover page, a positive
                            // position or a cleared flag was given.
                            if (title != null || coverPageFile != null || lastReadPosition > 0 || !useInfoFromBook) {
                                new StringBuilder("updateBookInfo.update(").append(bookId).append("): ")
                                        .append(title).append("; maxReadPosition = ").append(lastReadPosition)
                                        .append(coverPageFile == null ? "" : ("; coverPage = " + coverPageFile.getPath()));
                                updateBuilder.update();
                            }
                        }

                        // Replacement needs both the flag and a non-null list; with the flag off,
                        // newAuthors keeps every given name, and authors are only added below,
                        // never unlinked.
                        if (isReplaceAuthorsForBook && authors != null) {
                            List<Author> existingAuthors = getAuthorsForBook(context, bookId);
                            // getAuthorsForBook returns null on failure; throwing jumps to the
                            // outer catch, so no author links change at all.
                            if (existingAuthors == null) {
                                throw new SQLException("Failed to query authors for book " + bookId);
                            }
                            List<Author> authorsToDelete = new ArrayList<>();
                            // Each stored author consumes at most one exactly equal name from
                            // newAuthors. Example: stored [Ann, Bob] and given [Bob, Cy]: Bob
                            // matches and is removed from newAuthors, Ann is marked for unlinking,
                            // and newAuthors ends as [Cy] for addAuthorsForBook.
                            for (Author existingAuthor : existingAuthors) {
                                boolean isNeedToDelete = true;
                                Iterator<String> iterator = newAuthors.iterator();
                                while (iterator.hasNext()) {
                                    String newAuthor = iterator.next();
                                    if (existingAuthor.getName().equals(newAuthor)) {
                                        iterator.remove();
                                        isNeedToDelete = false;
                                        break;
                                    }
                                }
                                if (isNeedToDelete) {
                                    authorsToDelete.add(existingAuthor);
                                }
                            }
                            // Remove existing authors from the book that are not present in the new authors list
                            if (authorsToDelete.size() > 0) {
                                try {
                                    // Unlinks in one batch on the link DAO, and deleteAuthorLinks
                                    // also drops authors left with no books; a failure is
                                    // swallowed and the remaining new authors are still added.
                                    ormLiteHelper.getAuthorBookLinkDao().callBatchTasks(() -> deleteAuthorLinks(bookId, authorsToDelete));
                                } catch (Exception e) {
                                    new StringBuilder("Failed to delete authors linked to book (")
                                            .append(authorsToDelete.toString()).append(")");
                                }
                            }
                        }

                        // addAuthorsForBook skips authors already linked to the book, so a
                        // remaining name that resolves to a linked author after trimming is not
                        // linked twice.
                        if (newAuthors != null && newAuthors.size() > 0) {
                            addAuthorsForBook(context, bookRecord, newAuthors);
                        }
                    }
                } catch (SQLException sqle) {
                    // Do nothing
                }
            }
            releaseHelper();
        }
    }

    /**
     * Raw SQL sets the title and clears use_book_info_from_file for every book whose file row has
     * the given name, the same name column findFileRecord matches by, so several books can change
     * at once. Both values are bound as arguments rather than spliced into the statement.
     */
    @WorkerThread
    public synchronized void updateBookTitleByFileName(Context context,
                                                       @NonNull String fileNameForBook,
                                                       @NonNull String bookTitle) {
        if (openHelper(context)) {
            ormLiteHelper.getWritableDatabase().execSQL(
                    "UPDATE books SET title = ?, use_book_info_from_file = 0  WHERE file IN (SELECT + id FROM files WHERE name = ?);",
                    new String[]{bookTitle, fileNameForBook});
        }
        releaseHelper();
    }

    /**
     * Runs the worker-thread replaceFile on an AsyncTask and passes its result to the listener on
     * the main thread; unlike the other async methods, this listener is called without a null
     * check.
     */
    @Deprecated
    @MainThread
    public void replaceFile(final Context context, final long bookId, @NonNull final String filePath,
                            @NonNull final ICompletionResultListener<Boolean> completionListener) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return replaceFile(context, bookId, filePath);
            }

            @Override
            protected void onPostExecute(@Nullable Boolean result) {
                completionListener.onComplete(result);
            }
        }.execute();
    }

    /**
     * Points the book's existing file record at the directory of newFilePath by rewriting only its
     * location column; name, extension and size stay as stored. Example: "/storage/new/novel.epub"
     * sets location to "/storage/new/". True only when exactly one file row changed; a missing
     * book or an SQL error gives false.
     */
    @WorkerThread
    public boolean replaceFile(final Context context, final long bookId, @NonNull final String newFilePath) {
        boolean res = false;

        if (openHelper(context)) {
            try {
                BookRecord bookRecord = getBookById(context, bookId);
                File newFile = new File(newFilePath);
                FileRecord newFileRecord = createFileRecordForFile(newFile);
                if (bookRecord != null) {
                    Dao<FileRecord, Long> fileDao = ormLiteHelper.getFileRecordDao();

                    UpdateBuilder<FileRecord, Long> updateFileBuilder = fileDao.updateBuilder();
                    updateFileBuilder
                            .updateColumnValue("location",
                                               newFileRecord.getLocation())
                            .where()
                            .idEq(bookRecord.getFile().getId());

                    int updatedCount = updateFileBuilder.update();
                    res = updatedCount == 1;
                }
            } catch (SQLException eSql) {
                // Do nothing
            }
        }
        releaseHelper();
        return res;
    }

    /**
     * Batch body for updateBookInfo: for each author, deletes its link to this book, then drops
     * the author if no link row remains. An SQLException from a delete propagates to
     * callBatchTasks and ends the batch.
     */
    private Object deleteAuthorLinks(long bookId, List authors) throws Exception {
        new StringBuilder("deleteAuthorsLinkedToBook (")
                .append(bookId).append("): ")
                .append(authors.toString());

        for (Author author : (List<Author>) authors) {
            DeleteBuilder<AuthorBookLink, Long> deleteBuilder =
                    ormLiteHelper.getAuthorBookLinkDao().deleteBuilder();
            deleteBuilder.where()
                    .eq("book_id", bookId)
                    .and()
                    .eq("author_id", author.getId());

            int deleted = deleteBuilder.delete();
            new StringBuilder("Deleted link to author ")
                    .append(author.getName()).append(" (").append(deleted).append(")");

            removeAuthorIfUnused(author);
        }
        return null;
    }

    /**
     * Deletes the author row only when no link row of any book refers to it; errors are printed
     * and otherwise ignored, so an unused author can remain.
     */
    @WorkerThread
    private void removeAuthorIfUnused(@NonNull final Author author) {
        try {
            QueryBuilder<AuthorBookLink, Long> queryBuilder =
                    ormLiteHelper.getAuthorBookLinkDao().queryBuilder();
            queryBuilder.where().eq("author_id", author.getId());

            List<AuthorBookLink> linkedBooksToAuthor = queryBuilder.query();
            if (linkedBooksToAuthor.size() == 0) {
                // Remove the author
                int deleted = ormLiteHelper.getAuthorDao().delete(author);
                new StringBuilder("Deleted author record (").append(deleted)
                        .append("): ").append(author.getName());
            } // else do nothing
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves each name to an author row, creating missing ones, drops repeats as judged by
     * Author.equals, removes any whose id is already linked to the book, and links the rest. Names
     * that cannot be resolved are skipped. Example: given [Ann, Bob] with Bob already linked, only
     * one link, to Ann, is created.
     */
    @WorkerThread
    protected void addAuthorsForBook(@NonNull final Context context, @NonNull final BookRecord bookRecord,
                                     @Nullable final List<String> authors) {
        if (authors != null) {
            if (authors.size() > 0) {
                new StringBuilder("addAuthorsForBook: ").append(authors.toString());

                // Collect authors found in the database or created and check for duplicates
                ArrayList<Author> authorsToLink = new ArrayList<>();
                for (String authorName : authors) {
                    Author author = findOrCreateAuthor(context, authorName);

                    if (author != null && !authorsToLink.contains(author)) {
                        authorsToLink.add(author);
                    }
                }

                for (Author existingAuthor : getAuthorsForBook(context, bookRecord.getId())) {
                    Iterator<Author> iterator = authorsToLink.iterator();
                    // Remove author to link duplicates
                    while (iterator.hasNext()) {
                        Author toLink = iterator.next();
                        // getId returns an object, so ids are compared with equals; == would
                        // compare references.
                        if (existingAuthor.getId().equals(toLink.getId())) {
                            iterator.remove();
                        }
                    }
                }
                // Now link authors to the book
                for (Author author : authorsToLink) {
                    createAuthorBookLink(context, author, bookRecord);
                }
            }
        }
    }

    /**
     * Joins authors to link rows filtered by book_id to get the authors of that book; the result
     * is null when the helper cannot open or the query fails.
     */
    public List<Author> getAuthorsForBook(Context context, long bookId) {
        boolean opened = openHelper(context);
        List<Author> bookAuthors = null;
        if (opened) {
            try {
                QueryBuilder<AuthorBookLink, Long> bookAuthorLinkQueryBuilder = ormLiteHelper.getAuthorBookLinkDao().queryBuilder();
                QueryBuilder<Author, Long> authorQueryBuilder = ormLiteHelper.getAuthorDao().queryBuilder();

                bookAuthorLinkQueryBuilder.where().eq("book_id", bookId);

                // Join query to get list of book authors
                bookAuthors = authorQueryBuilder.join(bookAuthorLinkQueryBuilder).query();

            } catch (SQLException sqle) {
                // Do nothing
            }
        }
        releaseHelper();
        return bookAuthors;
    }

    /**
     * Stores a bookmark at position on a background thread; the listener gets it, or null, on the
     * main thread.
     */
    @MainThread
    public final void addBookmarkAsync(final Context context, final long bookId, final int position,
                                       @NonNull final String chapterName, final int pageNumber,
                                       @Nullable final ICompletionResultListener<Bookmark> listener) {
        new CreateBookmarkRecordTask(this, context, bookId, position, chapterName, pageNumber, listener).execute();
    }

    /**
     * Stores a quote of length positions from position on a background thread; the listener gets
     * it, or null, on the main thread.
     */
    @MainThread
    public final void addQuoteAsync(final Context context, final long bookId, final int position, final int length,
                                    @NonNull final String selectedText, @NonNull final String userComment,
                                    @Nullable final ICompletionResultListener<Quote> listener) {
        new CreateQuoteRecordTask(this, context, bookId, position, length, selectedText, userComment, listener).execute();
    }

    /**
     * Rewrites the range, text and comment of the quote quoteId on a background thread; the
     * listener gets the stored quote, or null, on the main thread.
     */
    @MainThread
    public final void updateQuoteAsync(final Context context, final long quoteId, final int position, final int length,
                                       @NonNull final String selectedText, @NonNull final String userComment,
                                       @Nullable final ICompletionResultListener<Quote> listener) {
        new UpdateQuoteRecordTask(this, context, quoteId, position, length, selectedText, userComment, listener).execute();
    }

    /**
     * Deletes one bookmark or quote by id on a background thread; BOOKMARK picks the bookmark DAO
     * and any other recordKind the quote DAO. The listener gets pointId back whether the row was
     * deleted, was missing, or the delete threw.
     */
    @MainThread
    final void removeRecordAsync(final Context context, @NonNull final int recordKind, final long pointId,
                                 @Nullable final ICompletionResultListener<Long> completionListener) {
        new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... voids) {
                Thread.currentThread().setName("removeSavedPointAsync");

                boolean opened = openHelper(context);
                if (opened) {
                    try {
                        Dao savedPointRecordDao = recordKind == RecordKind.BOOKMARK
                                ? ormLiteHelper.getBookmarkDao()
                                : ormLiteHelper.getQuoteDao();
                        DeleteBuilder deleteBuilder = savedPointRecordDao.deleteBuilder();
                        deleteBuilder.where().idEq(pointId);
                        int deleted = deleteBuilder.delete();
                        if (deleted != 1) {
                            new StringBuilder("Warning! Deleted records count = ").append(deleted)
                                    .append(" ( bookmark id = ").append(pointId).append(")");
                        }
                    } catch (Exception e) {
                        // Do nothing
                    }
                }

                releaseHelper();
                return pointId;
            }

            @Override
            protected void onPostExecute(Long pointId) {
                if (completionListener != null) {
                    completionListener.onComplete(pointId);
                }
            }
        }.execute();
    }

    /**
     * Saves position, page end and date off the main thread: a null position or page end leaves
     * that column as stored, the date is always written, and metadata_version is never touched.
     * The listener then runs on the main thread with no result, also when the write failed.
     */
    @MainThread
    public void updateBookReadStateAsync(final Context context,
                                         final long bookId,
                                         @Nullable final Integer lastReadPos,
                                         @Nullable final Integer lastReadPageEndPosition,
                                         final long modificationDate,
                                         @Nullable final ICompletionEventListener listener) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                Thread.currentThread().setName("updateBookReadStateAsync");
                updateReadState(context, bookId, lastReadPos, lastReadPageEndPosition, modificationDate);
                return null;
            }

            @Override
            protected void onPostExecute(Void nothing) {
                if (listener != null) {
                    listener.onComplete();
                }
            }
        }.execute();
    }

    /**
     * Links a new bookmark to the stored book and inserts it; via addBookmarkAsync, text and
     * textLength carry the chapter name and page number. Returns null when the helper cannot open,
     * no book has bookId, or the insert fails.
     */
    @Nullable
    @WorkerThread
    private Bookmark createBookmark(Context context, long bookId, int position, @NonNull String text, int textLength) {
        boolean opened = openHelper(context);
        Bookmark bookmark = null;
        if (opened) {
            BookRecord bookRecord = getBookById(context, bookId);
            if (bookRecord != null) {
                bookmark = new Bookmark(bookRecord, position, text, textLength);
                try {
                    ormLiteHelper.getBookmarkDao().create(bookmark);
                } catch (SQLException e) {
                    bookmark = null;
                }
            }
        }
        releaseHelper();
        return bookmark;
    }

    /**
     * Same flow as createBookmark for quotes: null when the helper cannot open, the book is
     * missing, or the insert throws; otherwise the inserted quote.
     */
    @Nullable
    @WorkerThread
    private Quote createQuote(Context context, long bookId, int position, int textLength,
                              @NonNull String selectedText, @Nullable String userComment) {
        Quote quote = null;
        boolean opened = openHelper(context);
        if (opened) {
            BookRecord bookRecord = getBookById(context, bookId);
            if (bookRecord != null) {
                quote = new Quote(bookRecord, position, textLength, selectedText, userComment);
                try {
                    ormLiteHelper.getQuoteDao().create(quote);
                } catch (SQLException e) {
                    quote = null;
                }
            }
        }
        releaseHelper();
        return quote;
    }

    /**
     * Overwrites position, length, selected text and comment of quote id in one UPDATE, then
     * rereads the row so the caller gets the stored state. Returns null unless exactly one row
     * changed, and on an SQL error.
     */
    @Nullable
    @WorkerThread
    final Quote updateQuote(final Context context, long id, int position, int textLength,
                            @NonNull String selectedText, @Nullable String userComment) {

        boolean opened = openHelper(context);
        Quote updatedQuote = null;
        if (opened) {
            try {
                UpdateBuilder<Quote, Long> updateQuoteBuilder =
                        ormLiteHelper.getQuoteDao().updateBuilder();
                updateQuoteBuilder.where().idEq(id);
                updateQuoteBuilder.updateColumnValue("position", position);
                updateQuoteBuilder.updateColumnValue("length", textLength);
                updateQuoteBuilder.updateColumnValue("selected_text", selectedText);
                updateQuoteBuilder.updateColumnValue("user_comment", userComment);

                int updatedCount = updateQuoteBuilder.update();
                if (updatedCount == 1) {
                    updatedQuote = ormLiteHelper.getQuoteDao().queryForId(id);
                }
            } catch (SQLException e) {
                updatedQuote = null;
            }
        }
        releaseHelper();
        return updatedQuote;
    }

    /**
     * Every book in database order, read with the application context; null on failure, as in
     * getBooks.
     */
    @WorkerThread
    public synchronized List<BookRecord> getAllBooks() {
        return getBooks(appContext, null);
    }

    /**
     * Date modes order by last_action_date and title modes by title, with true meaning ascending;
     * a null mode adds no ORDER BY. Returns null when the helper cannot open or the query fails.
     */
    @Nullable
    @WorkerThread
    public synchronized List<BookRecord> getBooks(Context context, @Nullable BookListSortMode sortMode) {
        boolean opened = openHelper(context);
        List<BookRecord> bookRecords = null;
        if (opened) {
            try {
                QueryBuilder<BookRecord, Long> queryBuilder = ormLiteHelper.getBookRecordDao().queryBuilder();
                if (sortMode != null) {
                    switch (sortMode) {
                        case BY_DATE_ASC:
                            queryBuilder.orderBy("last_action_date", true);
                            break;
                        case BY_DATE_DESC:
                            queryBuilder.orderBy("last_action_date", false);
                            break;
                        case BY_TITLE_DESC:
                            queryBuilder.orderBy("title", false);
                            break;
                        case BY_TITLE_ASC:
                            queryBuilder.orderBy("title", true);
                            break;
                    }
                }
                bookRecords = queryBuilder.query();
            } catch (SQLException e) {
                // Do nothing
            }
        }
        releaseHelper();
        return bookRecords;
    }

    /**
     * Null when the helper cannot open, no row has the id, or the query fails; many methods here
     * call it while already holding their own open helper.
     */
    @Nullable
    @WorkerThread
    public BookRecord getBookById(final Context context, long id) {
        BookRecord record = null;
        if (openHelper(context)) {
            try {
                record = ormLiteHelper.getBookRecordDao().queryForId(id);
            } catch (SQLException e) {
                record = null;
            }
        }
        releaseHelper();
        return record;
    }

    /**
     * Lists a book's bookmarks (recordKind BOOKMARK) or quotes (any other kind), ascending by
     * position. Returns null when the helper cannot open, no book has bookId, or the query fails.
     */
    @Nullable
    final List<?> queryRecords(final Context context, @NonNull int recordKind, long bookId) {
        boolean opened = openHelper(context);
        List<?> recordList = null;
        if (opened) {
            try {
                Dao recordDao = recordKind == RecordKind.BOOKMARK
                        ? ormLiteHelper.getBookmarkDao()
                        : ormLiteHelper.getQuoteDao();
                QueryBuilder recordQueryBuilder = recordDao.queryBuilder();
                BookRecord bookRecord = getBookById(context, bookId);
                if (bookRecord != null) {
                    recordQueryBuilder.where().eq("book_id", bookRecord);
                    recordQueryBuilder.orderBy("position", true);

                    recordList = recordQueryBuilder.query();
                }
            } catch (SQLException eSql) {
                recordList = null;
            }
        }
        releaseHelper();
        return recordList;
    }

    /**
     * Inserts the book only when findFileRecord finds no file record with the same name and size.
     * Otherwise nothing is inserted and the result is the one book using the matched file, or null
     * when none or several do. A book without a file record gives null without opening a helper.
     */
    @Nullable
    @WorkerThread
    protected BookRecord createBookRecord(Context context, @NonNull BookRecord bookRecord) {
        BookRecord returnedRecord = null;
        FileRecord fileRecord = bookRecord.getFile();
        if (fileRecord != null) {
            boolean opened = openHelper(context);
            if (opened) {
                try {
                    Dao<BookRecord, Long> bookRecordDao = ormLiteHelper.getBookRecordDao();

                    FileRecord existingFileRecord =
                            findFileRecord(context,
                                           fileRecord.getName(),
                                           fileRecord.getSize());
                    if (existingFileRecord != null) {
                        // Check whether a book with the same file already exists
                        List<BookRecord> booksWithTheSameFile =
                                bookRecordDao.queryForEq(
                                        "file",
                                        existingFileRecord.getId());
                        returnedRecord = booksWithTheSameFile != null
                                && booksWithTheSameFile.size() == 1
                                ? booksWithTheSameFile.get(0)
                                : null;
                    } else {
                        bookRecordDao.create(bookRecord);
                        returnedRecord = bookRecord;
                    }
                } catch (SQLException eSql) {
                    returnedRecord = null;
                }
            }
            releaseHelper();
        }
        return returnedRecord;
    }

    /**
     * Compares only base name and size, so a file with the same name and length in another folder
     * counts as imported; File.length() is 0 for a missing path, which then matches a stored
     * record of size 0.
     */
    @WorkerThread
    public boolean isFileAlreadyImported(final Context context,
                                         @NonNull final String fileAbsolutePath) {
        FileRecord existingRecord =
                createFileRecordForFile(new File(fileAbsolutePath));

        return findFileRecord(context,
                              existingRecord.getName(),
                              existingRecord.getSize()) != null;
    }

    /**
     * Matches file records by name and size with bound arguments and returns the first match; null
     * when none matches, the helper cannot open, or the query fails.
     */
    @Nullable
    @WorkerThread
    private FileRecord findFileRecord(final Context context,
                                      @NonNull String fileName, long fileSize) {
        boolean opened = openHelper(context);
        FileRecord returnedRecord = null;
        if (opened) {
            try {
                Dao<FileRecord, Long> fileRecordDao = ormLiteHelper.getFileRecordDao();
                // Check whether the file with the same name and size already exists
                HashMap<String, Object> searchFileParams = new HashMap<>();
                searchFileParams.put("name", new SelectArg(fileName));
                searchFileParams.put("size", new SelectArg(fileSize));

                List<FileRecord> foundFiles = fileRecordDao.queryForFieldValues(searchFileParams);
                returnedRecord = foundFiles != null && foundFiles.size() > 0
                        ? foundFiles.get(0)
                        : null;
            } catch (SQLException eSql) {
                // Do nothing
            }
        }
        releaseHelper();
        return returnedRecord;
    }

    /**
     * Hands the copy to ORMLiteHelper.backupDatabase with a temp folder under external storage and
     * returns its result; no helper is opened here.
     */
    @Nullable
    public String copyDBToExternalStorage(@NonNull final Context context) {
        return ORMLiteHelper.backupDatabase(context,
                                            new File(Environment.getExternalStorageDirectory(), "/temp/"));
    }

    /**
     * Same as copyDBToExternalStorage, but the target is an export folder inside the app's cache
     * directory.
     */
    @Nullable
    public String copyDBToCacheDirectory(@NonNull final Context context) {
        return ORMLiteHelper.backupDatabase(context,
                                            new File(context.getCacheDir(), "/export/"));
    }

    /**
     * updateBookPosition with no metadata version, so that column is never written from this path.
     */
    @WorkerThread
    private synchronized void updateReadState(final Context context,
                                              final long bookId,
                                              @Nullable final Integer lastReadPosition,
                                              @Nullable final Integer lastReadPageEndPosition,
                                              final long currentTimestamp) {
        updateBookPosition(context, bookId, lastReadPosition, lastReadPageEndPosition, currentTimestamp, null);
    }

    /**
     * Builds one UPDATE for the book id in which nullable arguments add their column only when set
     * and last_action_date is always written. Example: position 500, page end null and version
     * null set only position and last_action_date. SQL errors are swallowed.
     */
    @WorkerThread
    private synchronized void updateBookPosition(final Context context,
                                              final long bookId,
                                              @Nullable final Integer lastReadPosition,
                                              @Nullable final Integer lastReadPageEndPosition,
                                              final long currentTimestamp,
                                              @Nullable final Integer metadataVersion) {
        if (openHelper(context)) {
            try {
                UpdateBuilder<BookRecord, Long> updateBuilder =
                        ormLiteHelper.getBookRecordDao().updateBuilder();
                updateBuilder.where().idEq(bookId);

                if (lastReadPosition != null) {
                    updateBuilder.updateColumnValue("position", lastReadPosition);
                }
                if (lastReadPageEndPosition != null) {
                    updateBuilder.updateColumnValue("last_read_page_end_position", lastReadPageEndPosition);
                }
                updateBuilder.updateColumnValue("last_action_date", currentTimestamp);
                if (metadataVersion != null) {
                    updateBuilder.updateColumnValue("metadata_version", metadataVersion);
                }
                updateBuilder.update();
            } catch (SQLException eSql) {
                // Do nothing
            }
        }

        releaseHelper();
    }

    /**
     * Deletes only the file record row, leaving the file on disk alone; a count other than 1 and
     * SQL errors are not reported to the caller.
     */
    @WorkerThread
    protected void removeFile(final Context context, @NonNull final FileRecord fileRecord) {
        new StringBuilder("Deleting file record ")
                .append(fileRecord.getFullFilePath())
                .append("...");

        if (openHelper(context)) {
            try {
                Dao<FileRecord, Long> fileRecordDao = ormLiteHelper.getFileRecordDao();
                int deleted = fileRecordDao.delete(fileRecord);
                if (deleted != 1) {
                    new StringBuilder("Deleted file records count = ").append(deleted)
                            .append(" ( file id = ").append(fileRecord.getId())
                            .append(") for file: ").append(fileRecord.getFullFilePath());
                }
            } catch (SQLException sqle) {
                new StringBuilder("Failed to remove file record (id = ").append(fileRecord.getId())
                        .append(") for file: ").append(fileRecord.getFullFilePath());
            }
        }
        releaseHelper();
    }

    /**
     * Trims the name, then returns the first author with exactly that name or inserts a new one,
     * so " Ann " and "Ann" resolve to the same row. Null when the helper cannot open or the query
     * or insert fails.
     */
    @Nullable
    @WorkerThread
    private Author findOrCreateAuthor(final Context context, @Nullable String authorName) {
        if (authorName != null) {
            authorName = authorName.trim();
        }
        Author resultAuthor = null;
        boolean opened = openHelper(context);
        if (opened) {
            resultAuthor = new Author(authorName);
            try {
                Dao<Author, Long> authorDao = ormLiteHelper.getAuthorDao();

                QueryBuilder<Author, Long> queryBuilder = authorDao.queryBuilder();
                queryBuilder.where().eq("name", new SelectArg(authorName));

                List<Author> authorsWithName = queryBuilder.query();
                if (authorsWithName.size() == 0) {
                    authorDao.create(resultAuthor);
                } else {
                    resultAuthor = authorsWithName.get(0);
                }
            } catch (SQLException sqle) {
                resultAuthor = null;
            }
        }
        releaseHelper();
        return resultAuthor;
    }

    /**
     * Unlike findFileRecord, matches on name, location and extension but not size, so the same
     * cover path resolves to one record even after the file changed size. Inserts a new record
     * when none matches; null on failure.
     */
    @Nullable
    @WorkerThread
    private FileRecord findOrCreateFileRecord(final Context context,
                                              @NonNull File coverPageFile) {
        FileRecord coverPageFileRecord = null;
        boolean opened = openHelper(context);
        if (opened) {
            try {
                coverPageFileRecord = createFileRecordForFile(coverPageFile);

                // Check whether the cover page file already exists
                Dao<FileRecord, Long> fileRecordDao = ormLiteHelper.getFileRecordDao();
                HashMap<String, Object> searchCoverFileParams = new HashMap<>();
                searchCoverFileParams.put("name", new SelectArg(coverPageFileRecord.getName()));
                searchCoverFileParams.put("location", new SelectArg(coverPageFileRecord.getLocation()));
                searchCoverFileParams.put("extension", new SelectArg(coverPageFileRecord.getExtension()));

                List<FileRecord> foundCoverPages = fileRecordDao.queryForFieldValues(searchCoverFileParams);
                if (foundCoverPages == null || foundCoverPages.size() == 0) {
                    ormLiteHelper.getFileRecordDao().create(coverPageFileRecord);
                } else {
                    coverPageFileRecord = foundCoverPages.get(0);
                }
            } catch (SQLException eSql) {
                coverPageFileRecord = null;
            }
        }
        releaseHelper();
        return coverPageFileRecord;
    }

    /**
     * Inserts one link row, or returns null if the helper cannot open or the insert fails; it does
     * not check for an existing link, which addAuthorsForBook does beforehand.
     */
    @Nullable
    @WorkerThread
    private AuthorBookLink createAuthorBookLink(Context context, @NonNull Author author,
                                                @NonNull BookRecord bookRecord) {
        AuthorBookLink authorBookLink = null;
        boolean opened = openHelper(context);
        if (opened) {
            authorBookLink = new AuthorBookLink(author, bookRecord);
            try {
                ormLiteHelper.getAuthorBookLinkDao().create(authorBookLink);
            } catch (SQLException e) {
                authorBookLink = null;
            }
        }
        releaseHelper();
        return authorBookLink;
    }

    /**
     * WARNING: call {@code releaseHelper()} when done!
     */
    final boolean openHelper(@Nullable Context context) {
        // Replaces the shared field with whatever the holder gives for this context; false means
        // no helper, and most callers still call releaseHelper afterwards.
        ormLiteHelper = helperHolder.openAndReturnOrmLiteHelper(context);
        return ormLiteHelper != null;
    }

    /**
     * Rereads the field from the holder after the release, so after an inner open and release
     * pair, such as getBookById inside removeBook, the outer method's field holds what the holder
     * now reports.
     */
    final void releaseHelper() {
        helperHolder.releaseOrmLiteHelper();
        ormLiteHelper = helperHolder.getOrmLiteHelper();
    }

    /**
     * Finds the stored book for a path the way createBookRecord does: a file record with the same
     * base name and size and exactly one book using it; null otherwise, and nothing is created.
     */
    @Nullable
    public BookRecord getBookRecordByPath(@NonNull Context context, @NonNull String path) {
        FileRecord fileRecord = createFileRecordForFile(new File(path));
        FileRecord existingFileRecord = findFileRecord(context, fileRecord.getName(), fileRecord.getSize());
        BookRecord bookRecord = null;
        if (existingFileRecord != null) {
            if (openHelper(context)) {
                try {
                    List<BookRecord> booksWithForeignFileRecord = ormLiteHelper.getBookRecordDao().queryForEq("file", existingFileRecord.getId());
                    bookRecord = booksWithForeignFileRecord != null && booksWithForeignFileRecord.size() == 1
                            ? booksWithForeignFileRecord.get(0)
                            : null;
                } catch (SQLException e) {
                    // Do nothing
                }
            }
            releaseHelper();
        } // else do nothing
        return bookRecord;
    }

    /**
     * Splits a path into location, base name and extension, with the size taken from fileLength
     * rather than the disk. Example: "/sdcard/Books/novel.epub" gives location "/sdcard/Books/",
     * name "novel", extension "epub". Only the last dot counts, so "a.tar.gz" gives extension
     * "gz", and a leading-dot name such as ".hidden" keeps its full name with an empty extension.
     */
    @NonNull
    static FileRecord createFileRecord(@NonNull File file, long fileLength) {
        String fileName = file.getName();
        String filePath = file.getPath();
        String fileLocation = filePath.substring(0, filePath.lastIndexOf(fileName));
        int fileNameDotIndex = fileName.lastIndexOf(".");
        String fileExtension = fileNameDotIndex > 0 ? fileName.substring(fileNameDotIndex + 1) : "";
        String fileNameWithoutExtension = fileNameDotIndex > 0 ? fileName.substring(0, fileNameDotIndex) : fileName;

        return new FileRecord(fileNameWithoutExtension, fileExtension, fileLocation, fileLength);
    }

    /**
     * createFileRecord with the length read from disk; File.length() is 0 when the file does not
     * exist.
     */
    @NonNull
    static FileRecord createFileRecordForFile(@NonNull File file) {
        return createFileRecord(file, file.length());
    }

    /**
     * With a serverId, returns the books stored with that server_id; with null, every book whose
     * server_id is set. Null when the helper cannot open or the query fails.
     */
    @Nullable
    public List<BookRecord> getServerBookCopies(Context context, @Nullable Long serverId) {
        List<BookRecord> serverBooks = null;

        if (openHelper(context)) {
            try {
                Dao<BookRecord, Long> bookRecordDao = ormLiteHelper.getBookRecordDao();
                if (serverId != null) {
                    serverBooks = bookRecordDao.queryForEq("server_id", serverId);
                } else {
                    QueryBuilder<BookRecord, Long> queryBuilder = bookRecordDao.queryBuilder();
                    queryBuilder.where().isNotNull("server_id");
                    serverBooks = queryBuilder.query();
                }
            } catch (SQLException sqle) {
                serverBooks = null;
            }
        }
        releaseHelper();
        return serverBooks;
    }

    /**
     * Stores a downloaded book with serverId, sizing its file record by fileLength rather than the
     * file on disk, then links the authors. If createBookRecord finds a stored book with the same
     * name and size, that book is returned and the authors are added to it; null when the helper
     * cannot open or the insert fails.
     */
    @Nullable
    @WorkerThread
    public BookRecord addBookFromServer(final Context context, @NonNull File destinationFile, long fileLength,
                                        final long serverId, final @NonNull String title,
                                        @Nullable final List<String> authors) {
        BookRecord newRecord = null;
        if (openHelper(context)) {
            FileRecord fileRecord = createFileRecord(destinationFile, fileLength);
            newRecord = new BookRecord(title, fileRecord, null, System.currentTimeMillis(), serverId);
            newRecord = createBookRecord(context, newRecord);

            if (newRecord != null && authors != null && authors.size() > 0) {
                addAuthorsForBook(context, newRecord, authors);
            }
        }
        releaseHelper();
        return newRecord;
    }

    /**
     * Int codes passed as recordKind to queryRecords and removeRecordAsync; those methods test
     * only for BOOKMARK, so any other value selects quotes.
     */
    final static class RecordKind {
        public static final int BOOKMARK = 1;
        public static final int QUOTE = 2;

        private static final int[] VALUES = new int[]{BOOKMARK, QUOTE};

        protected RecordKind() {
        }
    }
}

/*
 * Extends the shared local storage with reading-stats persistence and with books downloaded from a
 * server. Each database method opens the ORMLite helper with openHelper, works through the
 * helper's DAOs, then calls releaseHelper; SQL errors are caught and turned into null or false.
 * The stats methods are synchronized on this instance, so only one of them uses the helper at a
 * time. In debug builds addBook first tries to read a server id from the name of a zedenc file
 * and, if that works, stores the book as a server book.
 */
package com.zalratec.books.data.db;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.zalratec.books.App;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

public class LocalStorage extends LocalStorageCommon implements IServerStatsLocalStorage {
    private static final String logTag = "LocalStorage";

    public LocalStorage(@NonNull Context context, @NonNull OrmLiteHelperHolder helperHolder) {
        super(context, helperHolder);
    }

    @Override
    @Nullable
    @WorkerThread
    public BookRecord addBook(Context context, @NonNull String rawFileName, @NonNull File bookFile) {
        FileRecord fileRecord = createFileRecordForFile(bookFile);

        if (App.isDebug()) {
            if (fileRecord.getExtension() != null && "zedenc".equals(fileRecord.getExtension()) && context != null) {
                BookRecord bookRecord = addBookFromFileName(context, fileRecord, bookFile, rawFileName);
                if (bookRecord != null) {
                    return bookRecord;
                }
            }
        }

        return super.addBook(context, rawFileName, bookFile);
    }

    @Nullable
    @WorkerThread
    public BookRecord addBookFromServer(Context context,
                                        @NonNull File file, @NonNull String fileExtension, long fileSize, long serverId,
                                        @NonNull String title, @Nullable List<String> authors) {
        // Stays null if the helper can't be opened or createBookRecord fails.
        BookRecord bookRecord = null;
        if (openHelper(context)) {
            FileRecord fileRecord = createFileRecord(file, fileSize);
            // The book gets no cover page and the current time as its last action date; the server
            // id is kept in BookRecord's own field.
            bookRecord = createBookRecord(context, new BookRecord(title, fileRecord, null,
                    System.currentTimeMillis(), serverId));
            // Authors are linked only once the book exists, since each link is a foreign key to
            // the book's row.
            if (bookRecord != null && authors != null && authors.size() > 0) {
                addAuthorsForBook(context, bookRecord, authors);
            }
        }

        releaseHelper();

        return bookRecord;
    }

    @Override
    @Nullable
    @WorkerThread
    public synchronized ReadStatsRecord saveReadStats(Context context, long bookId, long position,
                                                      long startTime, long endTime, @NonNull String fileHash) {
        ReadStatsRecord result = null;

        if (openHelper(context)) {
            ReadStatsRecord newRecord = new ReadStatsRecord(bookId, position, startTime,
                    endTime, fileHash);
            try {
                // create returns the number of rows inserted; only 1 counts as success, and then
                // the same object, now carrying its generated id, is returned.
                result = ormLiteHelper.getReadStatsDao().create(newRecord) == 1 ? newRecord : null;
            } catch (SQLException ex) {
                // the record is not saved, null is returned
            }
            releaseHelper();
        }

        return result;
    }

    @Override
    @WorkerThread
    public synchronized boolean removeReadStats(Context context, @Nullable Long readStatsRecordId) {
        boolean result = false;

        // A null id skips the database entirely and returns false.
        if (readStatsRecordId != null) {
            if (openHelper(context)) {
                try {
                    // deleteById returns the number of rows removed, so an unknown id gives 0 and
                    // therefore false.
                    result = ormLiteHelper.getReadStatsDao().deleteById(readStatsRecordId) == 1;
                } catch (SQLException ex) {
                    // the record is not removed, false is returned
                }
                releaseHelper();
            }
        }

        return result;
    }

    @Override
    @WorkerThread
    public synchronized boolean clearReadStatsData(Context context) {
        boolean result = false;

        if (openHelper(context)) {
            try {
                // A DeleteBuilder with no where clause deletes every row of the stats table.
                ormLiteHelper.getReadStatsDao().deleteBuilder().delete();
                result = true;
            } catch (SQLException ex) {
                // the table is not cleared, false is returned
            }
            releaseHelper();
        }

        return result;
    }

    @Override
    @Nullable
    @WorkerThread
    public synchronized List<ReadStatsRecord> getAllReadStatRecords(Context context) {
        List<ReadStatsRecord> result = null;
        if (openHelper(context)) {
            try {
                // A query builder with no conditions returns all rows; an empty table gives an
                // empty list rather than null.
                result = ormLiteHelper.getReadStatsDao().queryBuilder().query();
            } catch (SQLException ex) {
                // the records are not loaded, null is returned
            }
        }

        releaseHelper();

        return result;
    }

    @WorkerThread
    private BookRecord addBookFromFileName(@NonNull Context context, @NonNull FileRecord fileRecord,
                                           @NonNull File bookFile, @NonNull String originalFileName) {
        BookRecord bookRecord = null;
        if (App.isDebug()) {
            String fileName = fileRecord.getName();
            int indexOfExtensionStart = fileName.lastIndexOf(".");
            // The dot must be neither first nor last, so ".epub" and "novel." are rejected.
            if (indexOfExtensionStart > 0 && indexOfExtensionStart < fileName.length() - 1) {
                String fileExtension = fileName.substring(indexOfExtensionStart + 1);
                if (fileExtension.length() > 0) {
                    fileName = fileName.substring(0, indexOfExtensionStart);
                    int indexOfServerFileIdStart = fileName.lastIndexOf('_');
                    // The same rule applies to the underscore: "_42" and "novel_" yield no id.
                    if (indexOfServerFileIdStart > 0 && indexOfServerFileIdStart < fileName.length() - 1) {
                        String temp = fileName.substring(indexOfServerFileIdStart + 1);
                        try {
                            // Text that is not a number throws and leaves the result null.
                            long serverBookId = Long.parseLong(temp);
                            // Zero and negative ids, such as "-5", are treated as absent.
                            if (serverBookId > 0) {
                                bookRecord = addBookFromServer(context, bookFile, fileExtension,
                                        fileRecord.getSize(), serverBookId, originalFileName, null);
                            }
                        } catch (NumberFormatException ex) {
                            // the file name has no server book id, the book is added as a regular one
                        }
                    }
                }
            }
        }
        // Null tells addBook to add the book the regular way.
        return bookRecord;
    }
}

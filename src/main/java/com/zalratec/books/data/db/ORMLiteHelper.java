/*
 * Extends the common ORMLite helper with the reading-stats table and the schema upgrade steps for
 * the books, bookmarks and quotes tables. onCreate builds the stats table after the base tables.
 * Each upgradeToVersionN override brings an existing database to that schema version, mostly
 * through raw SQL, and checks tableHasColumn before some column additions. The stats DAO is
 * created on first request and cached.
 */
package com.zalratec.books.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.zalratec.books.data.preloadedbooks.PreloadedBookAutoUpdateManager;

import java.sql.SQLException;

public class ORMLiteHelper extends ORMLiteHelperCommon {
    private static final String logTag = "ORMLiteHelper";
    /**
     * Null until getReadStatsDao first runs.
     */
    private Dao<ReadStatsRecord, Long> readStatsDao;

    public ORMLiteHelper(Context context) {
        super(context);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // !!! Do not forget to modify this method if you add/delete/edit a table
        super.onCreate(database, connectionSource);
        try {
            // Does nothing if the table already exists; a failure is only logged, so onCreate
            // still completes.
            TableUtils.createTableIfNotExists(connectionSource, ReadStatsRecord.class);
        } catch (SQLException ex) {
            Log.e(logTag, "Failed to create tables", ex);
        }
    }

    @Override
    protected void upgradeToVersion9(@NonNull SQLiteDatabase database, @NonNull ConnectionSource connectionSource) {
        // SQLite rejects ADD COLUMN for a column that already exists, so the step is skipped when
        // the column is present.
        if (!tableHasColumn(database,
                BookRecordCommon.TABLE_NAME, BookRecordCommon.COLUMN_METADATA_VERSION)) {
            // set all existing books to use old versions (we don't know which one they use now)
            database.execSQL("ALTER TABLE " + BookRecordCommon.TABLE_NAME + " ADD COLUMN '" +
                    BookRecordCommon.COLUMN_METADATA_VERSION + "' BIGINT DEFAULT " +
                    BookRecordCommon.METADATA_LAST_VERSION);
            // The ALTER fills existing rows with the default 2; this overwrites every one of them
            // with 1, while rows inserted later still get 2.
            database.execSQL("UPDATE " + BookRecordCommon.TABLE_NAME + " SET " +
                    BookRecordCommon.COLUMN_METADATA_VERSION + " = " +
                    "1");
        }
    }

    @Override
    protected void upgradeToVersion7(SQLiteDatabase database, @NonNull ConnectionSource connectionSource) {
        try {
            if (!tableHasColumn(database,
                    BookRecordCommon.TABLE_NAME, BookRecordCommon.COLUMN_USE_BOOK_INFO_FROM_FILE)) {
                // Added as BOOLEAN defaulting to 1, matching the field's Java default of true; a
                // failure is logged and the upgrade carries on.
                database.execSQL("ALTER TABLE books ADD COLUMN '"
                        + BookRecordCommon.COLUMN_USE_BOOK_INFO_FROM_FILE
                        + "' BOOLEAN DEFAULT 1");
            }
        } catch (Exception ex) {
            Log.e(logTag, "Failed to add column", ex);
        }
        // The flag update and the title updates share one transaction, so they commit together at
        // endTransaction.
        database.beginTransaction();
        // Books that have a server id stop taking their info from the file.
        database.execSQL("UPDATE " + BookRecordCommon.TABLE_NAME +
                " SET " + BookRecordCommon.COLUMN_USE_BOOK_INFO_FROM_FILE + " = 0 " +
                "WHERE " + BookRecordCommon.COLUMN_SERVER_ID + " IS NOT NULL");
        PreloadedBookAutoUpdateManager preloadedBookAutoUpdateManager = new PreloadedBookAutoUpdateManager();
        // Each callback, with a file name and a new title, is applied through updateBookTitle
        // inside the open transaction.
        preloadedBookAutoUpdateManager.updateBookDetails(context,
                (context, fileName, newTitle) -> updateBookTitle(database, context, fileName, newTitle));
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Sets the title and clears the from-file flag for each book whose file row has the given
     * name, with title and name bound as parameters. The match ignores location and extension, so
     * a fileName of "guide" updates every book whose file is named "guide".
     */
    private static void updateBookTitle(SQLiteDatabase database, Context context, String fileName, String newTitle) {
        database.execSQL("UPDATE " + BookRecordCommon.TABLE_NAME +
                 " SET " + BookRecordCommon.COLUMN_TITLE + " = ?" +
                 ", " + BookRecordCommon.COLUMN_USE_BOOK_INFO_FROM_FILE + " = 0 " +
                " WHERE " + BookRecordCommon.COLUMN_FILE +
                " IN (SELECT + " + DBRecord.COLUMN_ID + " FROM " + FileRecord.TABLE_NAME +
                " WHERE " + FileRecord.COLUMN_NAME + " = ?)" + ";",
                new String[] {newTitle, fileName});
    }

    @Override
    protected void upgradeToVersion6(@NonNull SQLiteDatabase database, @NonNull ConnectionSource connectionSource) throws Exception {
        // The base step runs first, then the stats table is added if it is absent.
        super.upgradeToVersion6(database, connectionSource);
        TableUtils.createTableIfNotExists(connectionSource, ReadStatsRecord.class);
    }

    @Override
    protected void upgradeToVersion5(SQLiteDatabase database) throws Exception {
        // Deletes quotes whose book_id points to no existing book.
        database.execSQL("DELETE FROM quotes WHERE NOT EXISTS(SELECT * FROM books WHERE + " +
                "books.id = quotes.book_id)");
    }

    @Override
    protected void upgradeToVersion4(SQLiteDatabase database, ConnectionSource connectionSource) throws Exception {
        try {
            // The books table is rebuilt: renamed, recreated from the current BookRecord mapping,
            // refilled from the copy, and then the copy is dropped.
            database.execSQL(
                    "ALTER TABLE books RENAME TO books_copy");
            TableUtils.createTableIfNotExists(connectionSource, BookRecord.class);
            // Copies the columns shared by the old and new tables and sets max_read_position to 0
            // for every existing book.
            database.execSQL("INSERT INTO " + BookRecord.TABLE_NAME + "(" +
                    BookRecordCommon.COLUMN_ID + ", " +
                    BookRecordCommon.COLUMN_BOOK_READ_POSITION + ", " +
                    BookRecordCommon.COLUMN_LAST_ACTION_DATE + ", " +
                    BookRecordCommon.COLUMN_TITLE + ", " +
                    BookRecordCommon.COLUMN_FILE + ", " +
                    BookRecordCommon.COLUMN_COVER_PAGE + ", " +
                    BookRecord.COLUMN_SERVER_ID + ", " +
                    BookRecord.COLUMN_DECRYPTED_FILE_FORMAT + ", " +
                    BookRecordCommon.COLUMN_MAX_READ_POSITION + ") " +
                    "SELECT id, position, last_action_date, title, file, cover_page, server_id, " +
                    BookRecord.COLUMN_DECRYPTED_FILE_FORMAT + ", 0 " +
                    "FROM books_copy;");
            database.execSQL("DROP TABLE books_copy");
        } catch (SQLException ex) {
            Log.e(logTag, "Failed to upgrade books table", ex);
            // Rethrown after logging, so the caller sees the upgrade fail.
            throw ex;
        }
    }

    @Override
    protected void upgradeToVersion3(SQLiteDatabase database, ConnectionSource connectionSource)
    {
        // Three columns are added with no existence check; size is 0 for existing rows.
        database.execSQL("ALTER TABLE books ADD COLUMN '" + BookRecord.COLUMN_SERVER_ID + "' BIGINT");
        database.execSQL("ALTER TABLE books ADD COLUMN '" + BookRecord.COLUMN_DECRYPTED_FILE_FORMAT + "' VARCHAR");
        database.execSQL("ALTER TABLE books ADD COLUMN 'size' BIGINT DEFAULT 0");
    }

    @Override
    protected void upgradeToVersion2(ConnectionSource connectionSource) throws Exception {
        // Dropping and recreating the table loses every existing bookmark; with false, dropTable
        // throws on an error instead of ignoring it.
        TableUtils.dropTable(connectionSource, Bookmark.class, false);
        TableUtils.createTable(connectionSource, Bookmark.class);
    }

    /**
     * Creates the DAO on first use and returns the cached one after that; there is no locking
     * here, and in LocalStorage it is reached only from synchronized methods.
     */
    final Dao<ReadStatsRecord, Long> getReadStatsDao() throws SQLException {
        if (readStatsDao == null) {
            readStatsDao = getDao(ReadStatsRecord.class);
        }
        return readStatsDao;
    }
}

/*
 * Opens the app's SQLite database "books.db" at schema version 14 through ORMLite, creates its six
 * entity tables on first install, migrates older files step by step, hands out cached DAOs and
 * copies the database file for backup. For a fresh install onCreate builds every table at the
 * current layout, so no upgrade step runs. For an existing file onUpgrade calls each version step
 * from the stored version upward, in ascending order. The version steps are empty protected hooks
 * a subclass can override; the version 11 step here adds a column and uses tableHasColumn so it
 * can run more than once. Both tableHasColumn and backupDatabase are static and need no open
 * helper.
 */
package com.zalratec.books.data.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.zalratec.books.utils.StatisticsHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class ORMLiteHelperCommon extends OrmLiteSqliteOpenHelper {

    private static final String logTag = ORMLiteHelperCommon.class.getSimpleName();

    final Context context;

    private Dao<BookRecord, Long> bookRecordDao;
    private Dao<FileRecord, Long> fileRecordDao;
    private Dao<Bookmark, Long> bookmarkDao;
    private Dao<Quote, Long> quoteDao;

    private Dao<Author, Long> authorDao;
    private Dao<AuthorBookLink, Long> authorBookLinkDao;

    /**
     * The database name and version 14 given here must agree with the highest upgradeToVersionN
     * branch in onUpgrade: raising the version needs a matching new step, or existing installs get
     * no migration. The null argument is the cursor factory.
     */
    ORMLiteHelperCommon(Context context) {
        super(context, "books.db", null, 14);
        this.context = context;
    }

    /**
     * Tables are created one by one in the order listed. An SQLException is only logged, so tables
     * after the failing one are left uncreated and the caller sees no error.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, BookRecord.class);
            TableUtils.createTable(connectionSource, FileRecord.class);
            TableUtils.createTable(connectionSource, Author.class);
            TableUtils.createTable(connectionSource, AuthorBookLink.class);
            TableUtils.createTable(connectionSource, Quote.class);
            TableUtils.createTable(connectionSource, Bookmark.class);
        } catch (SQLException e) {
            Log.e(logTag, "Failed to create tables", e);
        }
    }

    /**
     * Each check is a plain "if", not an "else if", so steps accumulate: upgrading from 1 to 14
     * runs all thirteen steps from 2 to 14, while upgrading from 10 runs only steps 11 to 14. An
     * exception from any step stops the chain there. Later steps are skipped, and the error is
     * logged and reported through StatisticsHelper instead of being thrown.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            if (oldVersion < 2) {
                upgradeToVersion2(connectionSource);
            }
            if (oldVersion < 3) {
                upgradeToVersion3(database, connectionSource);
            }

            if (oldVersion < 4) {
                upgradeToVersion4(database, connectionSource);
            }

            if (oldVersion < 5) {
                upgradeToVersion5(database);
            }

            if (oldVersion < 6) {
                upgradeToVersion6(database, connectionSource);
            }

            if (oldVersion < 7) {
                upgradeToVersion7(database, connectionSource);
            }

            if (oldVersion < 8) {
                upgradeToVersion8(database, connectionSource);
            }

            if (oldVersion < 9) {
                upgradeToVersion9(database, connectionSource);
            }

            if (oldVersion < 10) {
                upgradeToVersion10(database, connectionSource);
            }

            if (oldVersion < 11) {
                upgradeToVersion11(database, connectionSource);
            }

            if (oldVersion < 12) {
                upgradeToVersion12(database, connectionSource);
            }

            if (oldVersion < 13) {
                upgradeToVersion13(database, connectionSource);
            }

            if (oldVersion < 14) {
                upgradeToVersion14(database, connectionSource);
            }

        } catch (Exception e) {
            String message = "Failed to upgrade: from " + oldVersion + " to " + newVersion;

            Log.e(logTag, message, e);

            StatisticsHelper statisticsHelper = new StatisticsHelper();
            statisticsHelper.logError("Ошибка обновления структуры базы данных", message + ": " + e.toString());
        }
    }

    /**
     * The version steps below do nothing in this class; they are hooks for a subclass to fill. A
     * step that declares "throws Exception" may fail into the catch block in onUpgrade.
     */
    protected void upgradeToVersion2(ConnectionSource connectionSource) throws Exception {
    }

    protected void upgradeToVersion3(SQLiteDatabase database, ConnectionSource connectionSource) {
    }

    protected void upgradeToVersion4(SQLiteDatabase database, ConnectionSource connectionSource) throws Exception {
    }

    protected void upgradeToVersion5(SQLiteDatabase database) throws Exception {

    }

    protected void upgradeToVersion6(SQLiteDatabase database, @NonNull ConnectionSource connectionSource) throws Exception {
    }

    protected void upgradeToVersion7(SQLiteDatabase database, @NonNull ConnectionSource connectionSource) {
    }

    protected void upgradeToVersion8(@NonNull SQLiteDatabase database, @NonNull ConnectionSource connectionSource) {
    }

    protected void upgradeToVersion9(@NonNull SQLiteDatabase database, @NonNull ConnectionSource connectionSource) {
    }

    protected void upgradeToVersion10(@NonNull SQLiteDatabase database, @NonNull ConnectionSource connectionSource) throws Exception {
    }

    /**
     * Checking the column first keeps the step repeatable. SQLite rejects ADD COLUMN for a name
     * that already exists, and that error would otherwise abort every later step. Existing rows
     * get 0 from the DEFAULT clause.
     */
    protected void upgradeToVersion11(@NonNull SQLiteDatabase database, @NonNull ConnectionSource connectionSource) throws Exception {
        // Столбец добавляется только если его ещё нет
        if (!tableHasColumn(database, "books", "last_read_page_end_position")) {
            database.execSQL("ALTER TABLE books ADD COLUMN 'last_read_page_end_position' INT DEFAULT 0");
        }
    }

    protected void upgradeToVersion12(@NonNull SQLiteDatabase database, @NonNull ConnectionSource connectionSource) {
    }

    protected void upgradeToVersion13(@NonNull SQLiteDatabase database, @NonNull ConnectionSource connectionSource) {
    }

    protected void upgradeToVersion14(@NonNull SQLiteDatabase database, @NonNull ConnectionSource connectionSource) throws Exception {
    }

    /**
     * Копирует базу данных книг в указанную папку.
     * @param context - экземпляр Context
     * @param targetPath - путь сохранения
     * @return путь к сохранённой копии или null, если копию сохранить не удалось
     */
    @Nullable
    static String backupDatabase(@NonNull Context context,
                                 @NonNull File targetPath) {
        // The result stays null unless the copy finishes, so null covers all of these cases: a
        // folder that cannot be created, a folder that cannot be written, a missing source file
        // and an I/O error.
        String backupFilePath = null;
        try {
            String targetDir = targetPath.getPath() + "/";
            if (targetPath.exists() || targetPath.mkdir()) {  // Если путь существует (или удалось его создать) и туда можно писать
                if (targetPath.canWrite()) {
                    // The name is "_v14_", then "sa" (the first two letters of the flavor string),
                    // then a ten-digit ddMMHHmmss timestamp, then "_books.db". Locale.UK keeps the
                    // digits Western. Backups made less than a second apart would get the same
                    // name.
                    String databaseBackupFileName = "_v14_" + "sampleflavor".substring(0, 2) +
                            "_" + new SimpleDateFormat("ddMMHHmmss", Locale.UK).format(System.currentTimeMillis()) + "_" +
                            "books.db";
                    String newBackupFilePath = targetDir + databaseBackupFileName;
                    File currentDatabasePath = context.getDatabasePath("books.db");
                    File backupDatabasePath = new File(newBackupFilePath);
                    // Если исходный путь существует
                    if (currentDatabasePath.exists()) {
                        // Nested try/finally blocks close the destination channel first and then
                        // the source, even when transferFrom throws. The whole file is copied from
                        // offset 0 for src.size() bytes.
                        FileChannel src = new FileInputStream(currentDatabasePath).getChannel();
                        try {
                            FileChannel dst = new FileOutputStream(backupDatabasePath).getChannel();
                            try {
                                dst.transferFrom(src, 0, src.size());  // Копируем файл
                            } finally {
                                dst.close();
                            }
                        } finally {
                            src.close();
                        }

                        new StringBuilder("The database has been successfully saved to ").append(backupDatabasePath.getPath());
                        // The path is returned only after both channels have closed without an
                        // exception.
                        backupFilePath = newBackupFilePath;
                    }
                }
            }
        } catch (RuntimeException rte) {
            throw rte;
        } catch (Exception exc) {
            // копию сохранить не удалось, возвращается null
        }
        return backupFilePath;
    }

    /**
     * Each DAO getter creates its DAO on the first call through ORMLite's getDao and keeps it in a
     * field, so later calls on the same helper return that same object.
     */
    final Dao<BookRecord, Long> getBookRecordDao() throws SQLException {
        if (bookRecordDao == null) {
            bookRecordDao = getDao(BookRecord.class);
        }
        return bookRecordDao;
    }

    final Dao<FileRecord, Long> getFileRecordDao() throws SQLException {
        if (fileRecordDao == null) {
            fileRecordDao = getDao(FileRecord.class);
        }
        return fileRecordDao;
    }

    final Dao<Author, Long> getAuthorDao() throws SQLException {
        if (authorDao == null) {
            authorDao = getDao(Author.class);
        }
        return authorDao;
    }

    final Dao<AuthorBookLink, Long> getAuthorBookLinkDao() throws SQLException {
        if (authorBookLinkDao == null) {
            authorBookLinkDao = getDao(AuthorBookLink.class);
        }
        return authorBookLinkDao;
    }

    final Dao<Bookmark, Long> getBookmarkDao() throws SQLException {
        if (bookmarkDao == null) {
            bookmarkDao = getDao(Bookmark.class);
        }
        return bookmarkDao;
    }

    final Dao<Quote, Long> getQuoteDao() throws SQLException {
        if (quoteDao == null) {
            quoteDao = getDao(Quote.class);
        }
        return quoteDao;
    }

    /**
     * "select * from" returns a cursor whose column names are known without reading any row, so
     * getColumnIndex can report presence and returns -1 when the name is missing. Any exception,
     * such as a table that does not exist, leaves the result false.
     */
    static boolean tableHasColumn(@NonNull SQLiteDatabase database, @NonNull String tableName, @NonNull String columnName) {
        boolean hasColumn = false;
        try {
            Cursor cursor = database.rawQuery("select * from " + tableName, null);
            if (cursor.getColumnIndex(columnName) != -1) {
                hasColumn = true;
            }
            cursor.close();
        } catch (Exception ex) {
            // оставляем hasColumn = false
        }
        return hasColumn;
    }
}

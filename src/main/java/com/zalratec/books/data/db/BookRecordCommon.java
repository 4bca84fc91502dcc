/*
 * Maps the books table shared with BookRecord: title, the content and cover FileRecords, reading
 * positions, last action date, metadata version, and a flag saying whether book info comes from
 * the file. The FileRecords are stored as foreign ids; ORMLite refreshes them on load and inserts
 * them on create when they have no id yet, so a book and its new file can be saved in one step.
 * Getters turn nullable columns into plain values, for example a missing metadata version reads as
 * 0.
 */
package com.zalratec.books.data.db;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = BookRecordCommon.TABLE_NAME)
public class BookRecordCommon extends DBRecord {
    /**
     * BookRecord's annotation also names this constant, so both classes map to the same table.
     */
    static final String TABLE_NAME = "books";

    static final String COLUMN_TITLE = "title";
    static final String COLUMN_FILE = "file";
    static final String COLUMN_COVER_PAGE = "cover_page";
    static final String COLUMN_BOOK_READ_POSITION = "position";
    static final String COLUMN_MAX_READ_POSITION = "max_read_position";
    static final String COLUMN_LAST_READ_PAGE_END_POSITION = "last_read_page_end_position";
    static final String COLUMN_SERVER_ID = "server_id";
    static final String COLUMN_LAST_ACTION_DATE = "last_action_date";
    static final String COLUMN_METADATA_VERSION = "metadata_version";
    static final String COLUMN_USE_BOOK_INFO_FROM_FILE = "use_book_info_from_file";

    /**
     * Column default for new rows; the version 9 upgrade sets rows that predate the column to 1.
     */
    public static final String METADATA_LAST_VERSION = "2";

    @DatabaseField(columnName = COLUMN_TITLE, canBeNull = false)
    private String title;

    /**
     * The unique index means one file can back at most one book.
     */
    @DatabaseField(columnName = COLUMN_FILE, uniqueIndex = true,
            canBeNull = false, foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true)
    private FileRecord file;

    @DatabaseField(columnName = COLUMN_COVER_PAGE, foreign = true,
            foreignAutoRefresh = true, foreignAutoCreate = true)
    private FileRecord coverPageFile;

    @DatabaseField(columnName = COLUMN_BOOK_READ_POSITION, defaultValue = "0")
    private int readPosition = 0;

    @DatabaseField(columnName = COLUMN_MAX_READ_POSITION, defaultValue = "0")
    private int maxReadPosition;

    @DatabaseField(columnName = COLUMN_LAST_READ_PAGE_END_POSITION, defaultValue = "0")
    private int lastReadPageEndPosition = 0;

    /**
     * Integer, so a record built in code holds null until it is read back; getMetadataVersion
     * turns that into 0.
     */
    @DatabaseField(columnName = COLUMN_METADATA_VERSION, defaultValue = METADATA_LAST_VERSION)
    private Integer metadataVersion;

    /**
     * The version 7 upgrade sets this to false for books that have a server id.
     */
    @DatabaseField(columnName = COLUMN_USE_BOOK_INFO_FROM_FILE, defaultValue = "true")
    private boolean useBookInfoFromFile = true;

    /**
     * Required in the table; each constructor with arguments sets it, so a record made with the
     * no-argument constructor needs setLastActionDate before it is saved.
     */
    @DatabaseField(columnName = COLUMN_LAST_ACTION_DATE, canBeNull = false)
    private Long lastActionDate;

    public BookRecordCommon() {
        super();
    }

    BookRecordCommon(@NonNull String title, @NonNull FileRecord file,
                     @Nullable FileRecord coverPageFile, long lastActionDate) {
        this.title = title;
        this.file = file;
        this.coverPageFile = coverPageFile;
        this.lastActionDate = lastActionDate;
    }

    /**
     * Same as the four-argument constructor; BookRecord stores the server id itself.
     */
    BookRecordCommon(@NonNull String title, @NonNull FileRecord file,
                     @Nullable FileRecord coverPageFile, long lastActionDate, long serverId) {
        this(title, file, coverPageFile, lastActionDate);
    }

    public void setReadPosition(int readPosition) {
        this.readPosition = readPosition;
    }

    public void setLastActionDate(long date) {
        this.lastActionDate = date;
    }

    public void setMaxReadPosition(int maxReadPosition) {
        this.maxReadPosition = maxReadPosition;
    }

    /**
     * Unboxes id directly, so call it only on a saved record; getRecordId returns -1 instead of
     * throwing.
     */
    public long getId() {
        return id;
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    public int getReadPosition() {
        return readPosition;
    }

    @Nullable
    public FileRecord getCoverPageFile() {
        return coverPageFile;
    }

    public FileRecord getFile() {
        return file;
    }

    public void setFile(@NonNull FileRecord file) {
        this.file = file;
    }

    @NonNull
    public String getFullFilePath() {
        // Empty string when no file is linked.
        return file != null ? file.getFullFilePath() : "";
    }

    @NonNull
    public Long getLastActionDate() {
        return lastActionDate;
    }

    public int getMaxReadPosition() {
        return maxReadPosition;
    }

    public boolean isUseBookInfoFromFile() {
        return useBookInfoFromFile;
    }

    /**
     * Package-private, so only classes in this package can change the flag.
     */
    void setUseBookInfoFromFile(boolean useBookInfoFromFile) {
        this.useBookInfoFromFile = useBookInfoFromFile;
    }

    public void setCoverPageFile(@Nullable FileRecord coverPageFile) {
        this.coverPageFile = coverPageFile;
    }

    /**
     * 0 stands for an unknown version, apart from the 1 set by the upgrade and the 2 given to new
     * rows.
     */
    public int getMetadataVersion() {
        return metadataVersion == null ? 0 : metadataVersion;
    }

    public int getLastReadPageEndPosition() {
        return lastReadPageEndPosition;
    }
}

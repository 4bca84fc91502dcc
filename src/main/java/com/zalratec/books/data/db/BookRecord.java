/*
 * Concrete mapping of the books table that adds the nullable server_id column, reported as -1 when
 * absent.
 */
package com.zalratec.books.data.db;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = BookRecordCommon.TABLE_NAME)
public class BookRecord extends BookRecordCommon {
    static final String COLUMN_SERVER_ID = "server_id";
    /**
     * Used by the schema upgrades in ORMLiteHelper; this class maps no field to this column.
     */
    static final String COLUMN_DECRYPTED_FILE_FORMAT = "decrypted_file_format";
    private static final int VALUE_NA = -1;

    @DatabaseField(columnName = COLUMN_SERVER_ID)
    private Long serverId;

    public BookRecord() {
        super();
    }

    public BookRecord(@NonNull String title, @NonNull FileRecord file, @Nullable FileRecord coverPageFile, long lastActionDate) {
        super(title, file, coverPageFile, lastActionDate);
    }

    /**
     * The superclass constructor ignores serverId, so it is stored here.
     */
    public BookRecord(@NonNull String title, @NonNull FileRecord file, @Nullable FileRecord coverPageFile, long lastActionDate, long serverId) {
        super(title, file, coverPageFile, lastActionDate, serverId);
        this.serverId = serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public long getServerId() {
        // Unboxing a null Long would throw, so a book with no server id reports -1.
        return serverId == null ? VALUE_NA : serverId;
    }


}

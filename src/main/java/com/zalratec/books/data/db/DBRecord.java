/*
 * Base for each mapped record, giving it a generated Long primary key in the column id.
 */
package com.zalratec.books.data.db;

import com.j256.ormlite.field.DatabaseField;

public abstract class DBRecord {
    public static final String COLUMN_ID = "id";

    @DatabaseField(columnName = COLUMN_ID, generatedId = true)
    protected Long id;

    /**
     * -1 for a record that has not been inserted yet.
     */
    public long getRecordId() {
        return id != null ? id : -1;
    }
}

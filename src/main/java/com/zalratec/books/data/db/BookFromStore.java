/*
 * Maps the books_from_store table, which holds the generated id from DBRecord plus a nullable
 * server id column.
 */
package com.zalratec.books.data.db;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "books_from_store")
public class BookFromStore extends DBRecord {
    @DatabaseField(columnName = "server_id")
    protected Long serverId;

    public BookFromStore() {
    }

    public BookFromStore(@NonNull Long serverId) {
        this.serverId = serverId;
    }

    /**
     * Null for a record built with the no-argument constructor and not yet given a server id, or
     * for a row whose column is empty.
     */
    @Nullable
    public Long getServerId() {
        return serverId;
    }

    public void setServerId(@NonNull Long serverId) {
        this.serverId = serverId;
    }
}

/*
 * Base for per-book records such as bookmarks, adding a required foreign key to the books table.
 */
package com.zalratec.books.data.db;

import com.j256.ormlite.field.DatabaseField;

public abstract class BookMetaDataRecord extends DBRecord {
    static final String COLUMN_BOOK = "book_id";

    /**
     * foreignAutoRefresh loads the full BookRecord whenever a subclass row is queried, and
     * canBeNull = false stops a row from being saved without a book.
     */
    @DatabaseField(columnName = COLUMN_BOOK, foreign = true,
            canBeNull = false, foreignAutoRefresh = true)
    protected BookRecord book;

    public BookRecord getBook() {
        return book;
    }

    public void setBook(BookRecord book) {
        this.book = book;
    }
}

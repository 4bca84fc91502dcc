/*
 * Maps the author_book join table for ORMLite, pairing one BookRecord with one Author through
 * foreign-key columns. The two columns form a unique combination, so a given author and book can
 * be linked at most once.
 */
package com.zalratec.books.data.db;

import android.support.annotation.NonNull;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "author_book")
public class AuthorBookLink extends DBRecord {
    // Column names
    public static final String COLUMN_BOOK_ID = "book_id";
    public static final String COLUMN_AUTHOR_ID = "author_id";

    /**
     * With foreign = true only the book's id is stored in this column; after a query the
     * BookRecord here carries just that id unless it is refreshed.
     */
    @DatabaseField(columnName = COLUMN_BOOK_ID, uniqueCombo = true, foreign = true)
    private BookRecord book;

    @DatabaseField(columnName = COLUMN_AUTHOR_ID, uniqueCombo = true, foreign = true)
    private Author author;

    public AuthorBookLink() {
        // for ormlite
    }

    public AuthorBookLink(Author author, BookRecord book) {
        this.author = author;
        this.book = book;
    }

    public Author getAuthor() {
        return author;
    }

    public BookRecord getBook() {
        return book;
    }

    public void setBook(@NonNull BookRecord book) {
        this.book = book;
    }

    public void setAuthor(@NonNull Author author) {
        this.author = author;
    }
}

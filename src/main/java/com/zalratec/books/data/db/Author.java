package com.zalratec.books.data.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A book author; books link to authors through AuthorBookLink. Names are unique.
 */
@DatabaseTable(tableName = "authors")
public class Author extends DBRecord {
    static final String COLUMN_NAME = "name";

    @DatabaseField(columnName = COLUMN_NAME, canBeNull = false, unique = true)
    private String name;

    public Author() {
        // for ormlite
    }

    public Author(String name) {
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}

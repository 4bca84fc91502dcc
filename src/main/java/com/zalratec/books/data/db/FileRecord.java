/*
 * Maps the files table: a file's name, directory, extension and size. Name, location and extension
 * are unique together, so the same path is stored once. getFullFilePath joins the three parts back
 * into a path.
 */
package com.zalratec.books.data.db;

import android.support.annotation.NonNull;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;

@DatabaseTable(tableName = FileRecord.TABLE_NAME)
public class FileRecord extends DBRecord {
    static final String TABLE_NAME = "files";

    static final String COLUMN_NAME = "name";
    static final String COLUMN_LOCATION = "location";
    static final String COLUMN_EXTENSION = "extension";
    static final String COLUMN_FILE_SIZE = "size";

    @DatabaseField(columnName = COLUMN_NAME, canBeNull = false, uniqueCombo = true)
    private String name;

    @DatabaseField(columnName = COLUMN_LOCATION, canBeNull = false, uniqueCombo = true)
    private String location;

    @DatabaseField(columnName = COLUMN_EXTENSION, canBeNull = false, uniqueCombo = true)
    private String extension;

    @DatabaseField(columnName = COLUMN_FILE_SIZE, canBeNull = false)
    private long size;

    public FileRecord() {
        // for ormlite
    }

    /**
     * The parameter order differs from the field order: extension comes before location.
     */
    public FileRecord(String rawName, String extension, String location, long size) {
        this.name = rawName;
        this.extension = extension;
        this.location = location;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(@NonNull String location) {
        this.location = location;
    }

    /**
     * Boxed id, null until the record is inserted.
     */
    public Long getId() {
        return id;
    }

    public String getExtension() {
        return extension;
    }

    public long getSize() {
        return size;
    }

    /**
     * Adds a separator only when the location lacks a trailing one, so location "/books" or
     * "/books/" with name "story" and extension "epub" both give "/books/story.epub".
     */
    public String getFullFilePath() {
        String fullPath = getLocation();
        if (!getLocation().endsWith(File.separator)) {
            fullPath += File.separator;
        }

        // An empty extension still leaves a trailing dot, as in "story.".
        fullPath += getName() + "." + getExtension();

        return fullPath;
    }
}

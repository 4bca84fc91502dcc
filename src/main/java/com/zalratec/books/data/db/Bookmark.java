/*
 * Maps the bookmarks table. Each row ties a book to an absolute position in its file, a chapter
 * name and the screen page number under the pagination in use when the bookmark was made.
 */
package com.zalratec.books.data.db;

import android.support.annotation.NonNull;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "bookmarks")
public class Bookmark extends BookMetaDataRecord {
    static final String COLUMN_POSITION = "position";

    @DatabaseField
    private String chapterName;

    /**
     * Required, as is pageNumber; an insert without either fails the not-null constraint.
     */
    @DatabaseField(columnName = COLUMN_POSITION, canBeNull = false)
    private Integer position; // absolute position in the book file

    @DatabaseField(canBeNull = false)
    private Integer pageNumber; // number on a screen in the current pagination

    public Bookmark() {
        // for ormlite
    }

    public Bookmark(@NonNull BookRecord book, int position, String chapterName,
                    int pageNumber) {
        this.book = book;
        this.position = position;
        this.chapterName = chapterName;
        this.pageNumber = pageNumber;
    }

    /**
     * Boxed id, null until the bookmark is saved, unlike getRecordId, which returns -1.
     */
    public Long getId() {
        return id;
    }

    public String getChapterName() {
        return chapterName;
    }

    public Integer getPosition() {
        return position;
    }

    public Integer getPageNumber() {
        return pageNumber;
    }

    /**
     * Only the position can change after creation; the chapter name and page number keep their
     * first values.
     */
    public void setPosition(int position) {
        this.position = position;
    }
}

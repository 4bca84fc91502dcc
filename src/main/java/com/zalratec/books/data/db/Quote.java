/*
 * ORMLite entity for a highlighted stretch of a book's text, stored in table "quotes", together
 * with the user's note on it. The book link and the id come from BookMetaDataRecord: the full
 * constructor sets the inherited book field, and getId reads the inherited id. The range is kept
 * as a start position and a length, and getEndPosition derives the end from them. The public
 * column constants let other code build queries on these columns.
 */
package com.zalratec.books.data.db;

import android.support.annotation.Nullable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Выделяемый текст
 */
@DatabaseTable(tableName = Quote.TABLE_NAME)
public class Quote extends BookMetaDataRecord {

    /**
     * Имя таблицы в базе данных
     */
    static final String TABLE_NAME = "quotes";

    /**
     * Позиция начала выделения
     */
    public static final String COLUMN_POSITION = "position";

    /**
     * Длина выделения
     */
    public static final String COLUMN_LENGTH = "length";

    /**
     * Выделенный текст
     */
    public static final String COLUMN_SELECTED_TEXT = "selected_text";

    /**
     * Комментарий пользователя
     */
    public static final String COLUMN_USER_COMMENT = "user_comment";

    /**
     * Позиция начала выделения
     */
    @DatabaseField(columnName = COLUMN_POSITION, canBeNull = false)
    private int position;

    /**
     * Длина выделения
     */
    @DatabaseField(columnName = COLUMN_LENGTH, canBeNull = false)
    private int length;

    /**
     * Выделенный текст
     */
    @DatabaseField(columnName = COLUMN_SELECTED_TEXT, canBeNull = false)
    private String selectedText;

    /**
     * Комментарий пользователя
     */
    @DatabaseField(columnName = COLUMN_USER_COMMENT, canBeNull = false)
    private String userComment;

    /**
     * ORMLite needs a no-argument constructor to build instances when it reads rows.
     */
    public Quote() {}

    public Quote(BookRecord book, int position, int length, String text, String comment) {
        this.book = book;
        this.position = position;
        this.length = length;
        this.selectedText = text;
        this.userComment = comment;
    }

    public Long getId() {
        return id;
    }

    public int getPosition() {
        return this.position;
    }

    public int getLength() {
        return this.length;
    }

    /**
     * The end is exclusive and computed as start plus length: position 120 with length 30 gives
     * 150. The int sum is not range-checked.
     */
    public int getEndPosition() {
        return this.getPosition() + this.getLength();
    }

    public String getSelectedText() {
        return this.selectedText;
    }

    public String getUserComment() { return this.userComment; }

    public void setPosition(int position) { this.position = position; }

    public void setLength(int length) {
        this.length = length;
    }

    public void setUserComment(@Nullable String comment) { this.userComment = comment; }

    /**
     * Проверка наличия комментария пользователя
     */
    public boolean hasUserComment() {
        // A null comment and an empty string both count as having no comment.
        return this.userComment != null && !this.userComment.isEmpty();
    }

}

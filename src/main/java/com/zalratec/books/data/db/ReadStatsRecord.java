/*
 * ORMLite entity for table "read_statistics_offline": each row records a reading position and the
 * largest position reached in one book, with a timestamp and a descriptive tag for statistics. The
 * book is referred to by its numeric id, not by an ORMLite foreign object. The fields are public,
 * so other code reads and writes them directly.
 */
package com.zalratec.books.data.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Entity класс для сохранения текущей позиции чтения книги
 */
@DatabaseTable(tableName = "read_statistics_offline")
public class ReadStatsRecord {

    /**
     * The id is generated by the database when the row is inserted, so it stays null until the
     * record is created through a DAO.
     */
    @DatabaseField(generatedId = true)
    public Long id;

    /**
     * ID книги из {@link BookRecord};
     */
    @DatabaseField(columnName = "book_id", canBeNull = false)
    public Long bookId;

    /**
     * Позиция чтения в книге.
     */
    @DatabaseField(columnName = "position", canBeNull = false)
    public Long position;

    /**
     * Максимальная позиция чтения в книге.
     */
    @DatabaseField(columnName = "max_position", canBeNull = false)
    public Long maxPosition;

    /**
     * Отметка времени.
     */
    @DatabaseField(columnName = "timestamp", canBeNull = false)
    public Long timestamp;

    /**
     * Описание книги для статистики.
     */
    @DatabaseField(columnName = "statistics_book_description", canBeNull = false)
    public String bookInfoTag;

    /**
     * The public no-argument constructor is needed by ORMLite to build records from rows.
     */
    public ReadStatsRecord() {
    }

    /**
     * This constructor is package-private, so only code in this package can fill every column in
     * one call. Every column is non-null, so passing a null here makes the insert fail.
     */
    ReadStatsRecord(Long bookId, Long position, Long maxPosition, Long timestamp, String bookInfo) {
        this.bookId = bookId;
        this.position = position;
        this.maxPosition = maxPosition;
        this.timestamp = timestamp;
        this.bookInfoTag = bookInfo;
    }

    /**
     * This string is meant for logging and debugging, with the text tag quoted.
     */
    @Override
    public String toString() {
        return "ReadStatsRecord{" +
                "id=" + id +
                ", bookId=" + bookId +
                ", position=" + position +
                ", maxPosition=" + maxPosition +
                ", timestamp=" + timestamp +
                ", bookInfoTag='" + bookInfoTag + '\'' +
                '}';
    }
}

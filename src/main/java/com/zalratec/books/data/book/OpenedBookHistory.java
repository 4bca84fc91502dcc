package com.zalratec.books.data.book;

/**
 * The books the user opened, the last read one first.
 */
public interface OpenedBookHistory {
    /**
     * @return the id of the last read book, or -1 when there is none
     */
    long getLastReadBook();

    void addLastReadBook(long bookId);

    void removeBookFromHistory(long bookId);

    /**
     * Drops the books that are no longer in the library.
     */
    void validateLastReadBooksHistory();
}

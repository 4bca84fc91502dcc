/*
 * Names the ways a list of books can be sorted.
 */
package com.zalratec.books.data.book;

public enum BookListSortMode {
    BY_DATE_DESC,
    BY_DATE_ASC,
    BY_TITLE_ASC,
    BY_TITLE_DESC,
    BY_AUTHOR_ASC
}

/*
 * Immutable pair of a visited page's read position and page number, the element type of the
 * navigation history stack.
 */
package com.zalratec.books.data.book;

public class NavigationHistoryPageInfo {
    private final int readPosition;
    private final int pageNumber;

    NavigationHistoryPageInfo(int readPosition, int pageNumber) {
        this.readPosition = readPosition;
        this.pageNumber = pageNumber;
    }

    public int getReadPosition() {
        return readPosition;
    }

    public int getPageNumber() {
        return pageNumber;
    }
}

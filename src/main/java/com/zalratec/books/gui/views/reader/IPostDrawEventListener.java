/*
 * Called at the end of every BookViewer.onDraw, with or without a book.
 */
package com.zalratec.books.gui.views.reader;

public interface IPostDrawEventListener {
    void onViewRedrawn();
}

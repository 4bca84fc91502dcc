package com.zalratec.books.gui.views.reader;

import android.support.annotation.Nullable;

import com.zalratec.books.data.book.Book;
import com.zalratec.books.gui.views.IPageRenderListener;

/**
 * Interface to manage page content reader properties such as page drawing
 * and updating them.
 */
public interface IBookViewerControl extends IPageRenderListener {
    /**
     * Set new book for the View. Use this method to update to new content.
     * @param book - book to set
     */
    void setBook(@Nullable Book book);

    /**
     * Used to clear all unused engine entities such as pages caches.
     */
    void free();
}

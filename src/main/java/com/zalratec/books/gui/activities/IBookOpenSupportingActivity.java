package com.zalratec.books.gui.activities;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.zalratec.books.data.book.BookInfo;

/**
 * Contract for screens that can open a book in the reader, such as AboutBookActivity.
 */
public interface IBookOpenSupportingActivity {

    /**
     * Both the book info and the path to its source file must be non-null.
     */
    void openReader(@NonNull BookInfo bookInfo, @NonNull String sourceFilePath);

    /**
     * Method which will be called before opening reading activity
     * so we can pass to reader cover image view
     * to show it when animation before opening/closing book is running.
     *
     * @param bookCoverImageView cover image view view clicked so we should remember it's position
     *                           to know where to start from/close when animation starts
     */
    void cacheClickedCoverImageLocation(@Nullable ImageView bookCoverImageView);
}

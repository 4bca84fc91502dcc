package com.zalratec.books.interactors.actions;

import android.support.annotation.NonNull;

import com.zalratec.books.data.book.BookInfo;

/**
 * Tells whether a book's file can be read now and whether the app holds the permissions needed
 * to read book files.
 */
public interface IBookAccessibilityChecker {
    boolean isBookDataCanBeRead(@NonNull BookInfo bookInfo);

    boolean areOpenBookPermissionsGranted();
}

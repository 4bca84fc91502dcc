/*
 * Answers two readiness questions before a book is opened: whether the book's path names a
 * readable regular file, and whether READ_EXTERNAL_STORAGE is granted to the context held since
 * construction.
 */
package com.zalratec.books.interactors.actions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.zalratec.books.data.book.BookInfo;

import java.io.File;

/**
 * A book can be read when its file exists and is readable; opening books needs the storage read
 * permission.
 */
public class BookFileAccessibilityChecker implements IBookAccessibilityChecker {
    @NonNull
    private final Context context;

    public BookFileAccessibilityChecker(@NonNull Context context) {
        this.context = context;
    }

    @Override
    public boolean isBookDataCanBeRead(@NonNull BookInfo bookInfo) {
        File file = new File(bookInfo.getFilePath());
        // isFile is false for directories and missing paths, and canRead then checks this process
        // may read the file, so both must hold.
        return file.isFile() && file.canRead();
    }

    @Override
    public boolean areOpenBookPermissionsGranted() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
}

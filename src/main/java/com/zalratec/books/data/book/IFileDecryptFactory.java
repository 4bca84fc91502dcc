package com.zalratec.books.data.book;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obrovex.engbook.forpublic.AlFileDecrypt;

/**
 * Makes the decryptor the book engine reads a book's file through; null when the file is not
 * encrypted.
 */
public interface IFileDecryptFactory {
    @Nullable
    AlFileDecrypt createFileDecryptForBook(@NonNull BookInfo bookInfo);
}

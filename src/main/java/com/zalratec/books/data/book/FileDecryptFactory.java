/*
 * Chooses a decryptor per book: books with a server id get a FileDecrypt that uses the book's file
 * format as the output extension, and all others get null.
 */
package com.zalratec.books.data.book;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obrovex.engbook.forpublic.AlFileDecrypt;

public class FileDecryptFactory implements IFileDecryptFactory {
    @Nullable
    @Override
    public AlFileDecrypt createFileDecryptForBook(@NonNull BookInfo bookInfo) {
        return bookInfo.hasServerId() ? new FileDecrypt(bookInfo.getFileFormat()) : null;
    }
}

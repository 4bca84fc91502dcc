/*
 * Converts an API BookItem into a BookInfo through the inherited two-argument conversion, passing
 * null as the second argument.
 */
package com.zalratec.books.data.book;

import android.support.annotation.NonNull;

import com.zalratec.books.api.model.BookItem;

public class DataTransformer extends DataTransformerCommon {
    @NonNull
    public BookInfo bookInfoFromBookItem(@NonNull final BookItem bookItem) {
        return bookInfoFromBookItem(bookItem, null);
    }
}

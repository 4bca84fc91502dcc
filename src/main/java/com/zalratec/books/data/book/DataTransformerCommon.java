/*
 * Converts API book items into BookInfo objects, optionally numbering each one with a zero-padded
 * sequence number. booksFromBookItems walks the list and hands each item to bookInfoFromBookItem,
 * which builds the authors list and fills in a cover fallback. When a starting number is supplied,
 * extra entries are packed into the authors list: the number, the id, non-creator authors and
 * formats. Without a starting number, only creator authors appear.
 */
package com.zalratec.books.data.book;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalratec.books.api.model.BookItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class DataTransformerCommon {
    private static final String logTag = DataTransformerCommon.class.getSimpleName();

    @NonNull
    public List<BookInfo> booksFromBookItems(@Nullable List<BookItem> src, @Nullable Integer
            startingGlobalNumberNumber) {
        // Capacity matches the input size; a null source yields an empty list, never null.
        List<BookInfo> res = new ArrayList<>(src == null ? 0 : src.size());
        if (src != null) {
            final int size = src.size();

            for (int i = 0; i < size; i++) {
                BookItem bookItem = src.get(i);
                new StringBuilder("bookItem: ").append(bookItem.toString());
                String globalNumber;
                if (startingGlobalNumberNumber != null) {
                    // Numbering is one-based relative to the start: a start of 10 at index 0 gives
                    // "0011". %04d only pads, so values above 9999 print with more digits.
                    globalNumber = String.format(Locale.US, "%04d",
                            (i + startingGlobalNumberNumber + 1));
                } else {
                    globalNumber = null;
                }

                res.add(bookInfoFromBookItem(bookItem, globalNumber));
            }
        }

        return res;
    }

    @NonNull
    protected BookInfo bookInfoFromBookItem(@NonNull BookItem bookItem, @Nullable String
            globalIndex) {
        // Every BookInfo is built with the fixed ".zedenc" value as its last constructor argument.
        BookInfo result = new BookInfo(bookItem.title, bookItem.id, bookItem.cover, ".zedenc");
        List<String> authorsList = new ArrayList<>();
        boolean hasGlobalNumber = globalIndex != null;
        // A non-null index switches on the extended entries, which go first: the index, then "id"
        // plus the id, so id 42 gives "id42".
        if (hasGlobalNumber) {
            authorsList.add(globalIndex);
            authorsList.add("id" + String.valueOf(bookItem.id));
        }

        if (bookItem.authors != null && bookItem.authors.size() > 0) {
            for (BookItem.Author author : bookItem.authors) {
                // Creator authors are always listed; other authors only appear with a global
                // index, prefixed "~|".
                if (author.isBookCreator()) {
                    authorsList.add(author.toString());
                } else if (hasGlobalNumber) {
                    authorsList.add("~|" + author.toString());
                }
            }
        }

        // Formats are joined with a trailing space inside "~[...]", so formats a and b give "~[a b
        // ]".
        if( hasGlobalNumber && bookItem.formats != null ){
            StringBuilder builder = new StringBuilder();
            builder.append("~[");
            for( String i : bookItem.formats ){
                builder.append( i );
                builder.append( " " );
            }
            builder.append("]");
            authorsList.add(builder.toString() );
        }

        result.setAuthors(authorsList);

        // Falls back to coverPreview when the constructed BookInfo exposes no cover URL.
        if (result.getCoverPageUrl() == null) {
            result.setCoverPageUrl( bookItem.coverPreview );
        }

        return result;
    }
}

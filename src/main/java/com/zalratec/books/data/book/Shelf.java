/*
 * Shelf of BookInfo items built on GenericShelf. Each constructor only forwards to the matching
 * superclass constructor, including a copy form that accepts any GenericShelf.
 */
package com.zalratec.books.data.book;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalratec.books.api.model.GenericShelf;

import java.util.List;

public class Shelf extends GenericShelf<BookInfo> {
    public Shelf() {
        super();
    }

    public Shelf(long id, @Nullable String title, @Nullable List<BookInfo> books) {
        super(id, title, books);
    }

    public Shelf(long id, @Nullable String title, @Nullable String subtitle, @Nullable List<BookInfo>
            books) {
        super(id, title, subtitle, books);
    }

    public Shelf(@NonNull GenericShelf src) {
        super(src);
    }
}

/*
 * Shelf record from the server whose books are BookItem entries. Each constructor passes its
 * arguments unchanged to GenericShelf.
 */
package com.zalratec.books.api.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;
import java.util.List;

/**
 * Shelf item returned from the server
 *
 */
public class ShelfItem extends GenericShelf<BookItem> implements Serializable {
    public ShelfItem() {

    }

    public ShelfItem(long id, @Nullable String title, @Nullable List<BookItem> books) {
        super(id, title, books);
    }

    public ShelfItem(long id, @Nullable String title,
                     @Nullable String picture, @Nullable List<BookItem> books) {
        super(id, title, picture, books);
    }

    /**
     * Copies id, title and picture from any shelf but leaves books null.
     */
    public ShelfItem(@NonNull GenericShelf shelf) {
        super(shelf.id, shelf.title, shelf.picture, /*books*/null);
    }
}

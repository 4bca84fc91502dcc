/*
 * Server shelf record with id, title, picture and a nullable books list. The element type of that
 * list is a type parameter, so the same shape serves different book types.
 */
package com.zalratec.books.api.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("unused")
public class GenericShelf<BookType extends Serializable> implements Serializable {
    @SerializedName(value="ID")
    public long id;
    @SerializedName(value="TITLE")
    public String title;
    @SerializedName(value="PICTURE")
    public String picture;
    @SerializedName(value="BOOKS")
    @Nullable
    public List<BookType> books;

    public GenericShelf() {

    }

    public GenericShelf(long id, @Nullable String title, @Nullable List<BookType> books) {
        this.id = id;
        this.title = title;
        this.books = books;
    }

    public GenericShelf(long id, @Nullable String title,
                        @Nullable String picture, @Nullable List<BookType> books) {
        this.id = id;
        this.title = title;
        this.picture = picture;
        this.books = books;
    }

    /**
     * Copies id, title and picture from another shelf of any book type but always leaves books
     * null.
     */
    public GenericShelf(@NonNull GenericShelf shelf) {
        this(shelf.id, shelf.title, shelf.picture, /*books*/null);
    }
}

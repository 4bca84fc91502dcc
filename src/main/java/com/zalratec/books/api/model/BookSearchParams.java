/*
 * Request body for a book search, serialized by Gson as a FILTER object holding TITLE and AUTHOR.
 * The constructor takes author before title.
 */
package com.zalratec.books.api.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class BookSearchParams {
    @SerializedName("FILTER")
    public Filter filter;

    static class Filter {
        @SerializedName("TITLE")
        String title;
        @SerializedName("AUTHOR")
        String author;

        public Filter(String author, String title) {
            this.title = title;
            this.author = author;
        }
    }

    public BookSearchParams(String author, String title) {
        filter = new Filter(author, title);
    }
}

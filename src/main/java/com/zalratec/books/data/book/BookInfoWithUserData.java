/*
 * Extends a BookInfo copy with the book's quotes and bookmarks, which are transient, so they are
 * lost on serialization. The count getters report 0 while either list is null.
 */
package com.zalratec.books.data.book;

import android.support.annotation.NonNull;

import com.zalratec.books.data.db.Bookmark;
import com.zalratec.books.data.db.Quote;

import java.util.List;

import javax.annotation.Nonnegative;

public class BookInfoWithUserData extends BookInfo {
    private transient List<Quote> quotes;
    private transient List<Bookmark> bookmarks;

    public BookInfoWithUserData(@NonNull BookInfo bookInfo) {
        super(bookInfo);
    }

    public List<Quote> getQuotes() {
        return quotes;
    }

    public void setQuotes(List<Quote> quotes) {
        this.quotes = quotes;
    }

    public List<Bookmark> getBookmarks() {
        return bookmarks;
    }

    public void setBookmarks(List<Bookmark> bookmarks) {
        this.bookmarks = bookmarks;
    }

    @Nonnegative
    public int getQuotesCount() {
        return quotes == null ? 0 : quotes.size();
    }

    @Nonnegative
    public int getBookmarksCount() {
        return bookmarks == null ? 0 : bookmarks.size();
    }
}

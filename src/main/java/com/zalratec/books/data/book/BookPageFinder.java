/*
 * Turns a search query that looks like a page number into a search hit at the start of that page,
 * placed ahead of the other results. initBookParams must be called first with the open book. Until
 * then, or after it is called with null, addPageAsSearchResultToListIfPageExists returns the list
 * unchanged.
 */
package com.zalratec.books.data.book;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.obrovex.engbook.bookobj.AlBookEng;
import com.obrovex.engbook.forpublic.AlOneSearchResult;

import java.util.ArrayList;
import java.util.List;

public class BookPageFinder {
    private static final String TAG = BookManager.class.getSimpleName();

    private AlBookEng bookEngine;
    private int bookSize;


    /**
     * Both fields are reset first, so passing null turns off page lookup instead of keeping the
     * previous book.
     */
    public void initBookParams(@Nullable final Book book) {
        bookEngine = null;
        bookSize = -1;

        if (book != null) {
            bookEngine = book.getBookEngine();
            bookSize = book.getSize();
        }
    }

    public List<TextSearchResult> addPageAsSearchResultToListIfPageExists(@NonNull final String str,
                                                                          @Nullable List<TextSearchResult> searchResultList) {
        boolean booksParamsInited = bookEngine != null && bookSize >= 0;

        if (booksParamsInited && isPossiblePageNumber(str)) {
            final int pageNumber = parsePageNumber(str);
            final int position = bookEngine.getPositionOfPage(pageNumber);
            if (position >= 0) {
                if (searchResultList == null) {
                    searchResultList = new ArrayList<>();
                }

                // The hit covers 150 characters from the page start, cut at the book size. For
                // example, a page starting at 1000 in a book of size 1100 gives the text from 1000
                // to 1100.
                final int ALL_LEN = 150;

                final AlOneSearchResult result = new AlOneSearchResult();
                result.pos_start = position;
                result.pos_end = result.pos_start + ALL_LEN;

                result.context = bookEngine.getTextByPosition(result.pos_start, Math.min(result.pos_end, bookSize), false);

                // Inserted at index 0 so the page hit comes first. A new list is created only when
                // a hit exists.
                searchResultList.add(0, new TextSearchResult(result));
            }
        }

        return searchResultList;
    }

    public boolean isPossiblePageNumber(@NonNull final String str) {
        // Accepts only digits with no leading zero, so "0", "07" and "-3" are rejected.
        return !TextUtils.isEmpty(str) && str.matches("[1-9][0-9]*");
    }

    /**
     * A digit string too large for an int throws NumberFormatException and becomes 0.
     */
    private static int parsePageNumber(@NonNull final String str) {
        int pageNumber;
        try {
            pageNumber = Integer.parseInt(str);
        } catch (final NumberFormatException e) {
            e.getMessage();
            pageNumber = 0;
        }

        return pageNumber;
    }
}

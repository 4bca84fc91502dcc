/*
 * Wraps an engine search hit, copying its context and match bounds and deriving a page number and
 * the position where the context text begins.
 */
package com.zalratec.books.data.book;

import android.support.annotation.NonNull;

import com.obrovex.engbook.forpublic.AlOneSearchResult;

public class TextSearchResult extends AlOneSearchResult {
    public static final char CHAR_MATCH_START = (char) 22;
    public static final char CHAR_MATCH_END = (char) 23;

    private int pageNumber = 0;
    private int contextStartPos = 0;

    TextSearchResult(@NonNull AlOneSearchResult src) {
        context = src.context;
        pos_start = src.pos_start;
        pos_end = src.pos_end;

        // Assumes 500 positions per page, one-based: pos_start 1234 gives page 3.
        pageNumber = (pos_start / 500) + 1;

        final int markerStartPos = context.indexOf(CHAR_MATCH_START);
        // The marker's index in the context is the match's offset within it: pos_start 1234 with
        // the marker at index 30 gives 1204. Without a marker, the match start is used.
        contextStartPos = markerStartPos >= 0 ? pos_start - markerStartPos : pos_start;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getContextStartPos() {
        return contextStartPos;
    }
}

package com.zalratec.books.gui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.zalratec.books.data.book.BookInfo;

/**
 * Builds the fragment of one contents tab. The fragment gets only the book id in its arguments
 * and looks the book up again, so it can be rebuilt after recreation.
 */
public class BookNavigationSectionFactory {

    @NonNull
    public Fragment createFragment(@NonNull BookNavigationSectionFragment.SectionType sectionType,
                                   @NonNull BookInfo bookInfo) {
        final BookNavigationSectionFragment fragment;
        switch (sectionType) {
            case ST_CHAPTERS:
                fragment = new ChapterListFragment();
                break;
            case ST_BOOKMARKS:
                fragment = new BookmarkListFragment();
                break;
            case ST_QUOTES:
            default:
                fragment = new QuoteListFragment();
                break;
        }

        final Bundle args = new Bundle();
        args.putLong(BookNavigationSectionFragment.ARG_LONG_BOOK_ID, bookInfo.getId());
        fragment.setArguments(args);
        return fragment;
    }
}

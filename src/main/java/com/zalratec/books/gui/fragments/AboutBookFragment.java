/*
 * Variant of the about-book screen that runs an authorization check before opening a book. When
 * blockActionForNonAuthorized returns true, the open is stored as postponed action 0 with the
 * book's server id. executePostponedAction later ignores its arguments, runs the presenter's
 * open-book path again and returns true.
 */
package com.zalratec.books.gui.fragments;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalratec.books.data.book.BookInfoWithUserData;

public class AboutBookFragment extends AboutBookFragmentCommon {

    @Override
    public void openBook(@NonNull BookInfoWithUserData bookInfoWithUserData,
            @NonNull String openDetails) {
        if (getActivity() == null) {
            return;
        }

        if (!blockActionForNonAuthorized(bookInfoWithUserData, "О книге")) {
            super.openBook(bookInfoWithUserData, openDetails);
        } else {
            setPostponedActionDetails(0, bookInfoWithUserData.getServerId());
        }
    }

    @Override
    protected boolean executePostponedAction(int lastExecutedActionIndex, long bookServerId,
            boolean asPublic, @Nullable Boolean withSync) {
        presenter2.onOpenBookClicked();

        return true;
    }
}

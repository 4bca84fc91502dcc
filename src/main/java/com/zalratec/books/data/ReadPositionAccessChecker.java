/*
 * Decides whether a reader may move to a given book position, granting access locally where it can
 * and otherwise deferring to the injected access controller.
 */
package com.zalratec.books.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalratec.books.data.book.Book;
import com.zalratec.books.gui.views.reader.IReadPositionAccessController;

public class ReadPositionAccessChecker {

    private final IReadPositionAccessController accessController;

    public ReadPositionAccessChecker(@NonNull final IReadPositionAccessController accessController) {
        this.accessController = accessController;
    }

    /**
     * A null accessAllowed counts as not allowed, and the controller is consulted only when both
     * earlier checks fail.
     */
    public boolean isBookPositionAccessible(@NonNull final Book book,
                                            final int newPosition,
                                            @Nullable final Boolean accessAllowed) {
        // Books without server ID and explicitly allowed positions are always
        // accessible; otherwise the access controller decides.
        return !book.getBookInfo().hasServerId() ||
                accessAllowed != null && accessAllowed ||
                accessController.isBookPositionAccessible(book, newPosition);
    }
}

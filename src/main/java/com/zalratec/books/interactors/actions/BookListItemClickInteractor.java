/*
 * Routes a tap on a book in the list through the shared click logic: in multi-select mode the tap
 * toggles the book's selection, otherwise the delegate opens the book.
 */
package com.zalratec.books.interactors.actions;

import android.support.annotation.NonNull;

import com.zalratec.books.data.book.BookInfo;

/**
 * Класс-интерактор для обработки событий нажатий на элемент книги в списке книг.
 */
public class BookListItemClickInteractor extends BookListItemClickInteractorCommon {

    public BookListItemClickInteractor(@NonNull BookListMultiSelectInteractor multiSelectInteractor,
                                       @NonNull IBookActionsDelegate bookActionsDelegate) {
        super(multiSelectInteractor, bookActionsDelegate);
    }

    /**
     * Overriding as public lets callers outside this package reach the package-private base
     * method.
     */
    @Override
    public void onBookItemClick(@NonNull BookInfo bookInfo) {
        super.onBookItemClick(bookInfo);
    }
}

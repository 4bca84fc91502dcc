package com.zalratec.books.interactors.actions;

import android.support.annotation.NonNull;

import com.zalratec.books.data.book.BookInfo;

/**
 * Класс-интерактор для обработки событий нажатий на элемент книги в списке книг.
 *
 * Обрабатывает два возможных случая для события нажатия на книгу в списке книг:
 * - когда включен режим выделения элементов для групповых действий
 * - когда выключен режим выделения элементов для групповых действий.
 */
public class BookListItemClickInteractorCommon {

    @NonNull
    final BookListMultiSelectInteractor multiSelectInteractor;

    private final IBookActionsDelegate bookActionsDelegate;

    /**
     * Конструктор класс-интерактора.
     *
     * @param multiSelectInteractor Интерактор для групповых выделений.
     * @param bookActionsDelegate   Делегат для реализации фактических действий.
     */
    BookListItemClickInteractorCommon(@NonNull BookListMultiSelectInteractor multiSelectInteractor,
                             @NonNull IBookActionsDelegate bookActionsDelegate) {
        this.multiSelectInteractor = multiSelectInteractor;
        this.bookActionsDelegate = bookActionsDelegate;
    }

    /**
     * Метод, вызываемый при нажатии на элемент книги в списке книг.
     */
    void onBookItemClick(@NonNull BookInfo bookInfo) {
        // In selection mode a tap toggles the book's selection instead of opening it.
        if (multiSelectInteractor.isMultiSelectModeEnabled()) {
            multiSelectInteractor.toggleBookSelectedState(bookInfo);
        } else {
            bookActionsDelegate.openBook(bookInfo);
        }
    }

    /**
     * Метод, вызываемый при долгом нажатии на элемент книги в списке книг.
     */
    public void onBookItemLongClicked(@NonNull BookInfo bookInfo) {
        // A long click first turns selection mode on, so the click that follows selects the
        // pressed book. If the mode is already on, a long click acts like a tap. Turning the mode
        // on notifies the listener, and the toggle notifies it again.
        if (!multiSelectInteractor.isMultiSelectModeEnabled()) {
            multiSelectInteractor.toggleMultiSelectModeEnabled();
        }

        onBookItemClick(bookInfo);
    }
}

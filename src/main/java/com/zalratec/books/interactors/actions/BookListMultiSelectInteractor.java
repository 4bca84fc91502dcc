package com.zalratec.books.interactors.actions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalratec.books.data.book.BookInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * Класс-интерактор для управления выбором элементов среди {@link BookInfo}.
 *
 * Изначально режим выбора деактивирован, тогда метод {@link #isMultiSelectModeEnabled()} возвращает
 * {@code false}. Клиент должен позвать метод
 * {@link #toggleMultiSelectModeEnabled()}, чтобы перейти в режим выбора.
 *
 * <p class="note">
 *     После {@link #clearSelection()} клиент должен вызвать {@link #refreshView()}, чтобы
 *     обновить внешнее отображение.
 * </p>
 */
public class BookListMultiSelectInteractor {
    private boolean multiSelectModeEnabled = false;
    /**
     * Holds only ids of books with a persistent id. The same set instance goes to the listener and
     * to getSelectedBookIds callers, so later changes are visible to them.
     */
    private final Set<Long> selectedBookIds = new HashSet<>();

    private final BookListMultiSelectListener listener;

    public interface BookListMultiSelectListener {
        /**
         * Метод для обновления внешнего отображения при изменении режима выделения.
         *
         * @param multiSelectModeEnabled {@code true}, если групповое выделение включено или
         *                               {@code false} в противном случае.
         * @param selectedBookIds Идентификаторы {@link BookInfo} выделенных книг.
         */
        void onBookListSelectionChanged(boolean multiSelectModeEnabled,
                                        @NonNull Set<Long> selectedBookIds);
    }

    /**
     * Конструктор интерактора для создания класса-интерактора, с указанием слушателя.
     *
     * @param listener {@link BookListMultiSelectListener} для уведомления об изменении режима выделения.
     */
    public BookListMultiSelectInteractor(@NonNull BookListMultiSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Возвращает признак активности режима выделения.
     *
     * @return {@code false} по умолчанию в случае, если режим выделения еще не включали, и
     *         {@code true} — если режим выделения активен.
     */
    public boolean isMultiSelectModeEnabled() {
        return multiSelectModeEnabled;
    }

    /**
     * Переключает режим выделения из текущего состояния в противоположное.
     */
    public void toggleMultiSelectModeEnabled() {
        setMultiSelectModeEnabled(!multiSelectModeEnabled);
    }

    /**
     * Если режим выделения в данный момент включен, то выключает его. Если режим выделения уже
     * выключен, ничего не делает.
     */
    public void cancelMultiSelectMode() {
        // The guard avoids a redundant listener notification when the mode is already off.
        if (multiSelectModeEnabled) {
            setMultiSelectModeEnabled(false);
        }
    }

    /**
     * Переключает в противоположное состояние выделения для элемента книги.
     * <p class="note">
     *     Если книга не имеет постоянного идентификатора {@link BookInfo#getId()}, то она не будет выбрана.
     * </p>
     *
     * @param bookInfo Книга, для которой нужно переключить состояние выделения.
     */
    public void toggleBookSelectedState(@NonNull BookInfo bookInfo) {
        // Books without a persistent id are ignored and no refresh is sent. The mode is not
        // checked, so callers decide when toggling applies.
        if (!bookInfo.hasPersistentId()) {
            return;
        }

        Long id = bookInfo.getId();

        if (selectedBookIds.contains(id)) {
            selectedBookIds.remove(id);
        } else {
            selectedBookIds.add(id);
        }

        refreshView();
    }

    /**
     * Возвращает текущее количество выделенных книг.
     */
    public int getSelectedBooksCount() {
        return selectedBookIds.size();
    }

    /**
     * Возвращает набор идентификаторов выделенных книг. Всегда {@link NonNull non-null}.
     */
    @NonNull
    public Set<Long> getSelectedBookIds() {
        return selectedBookIds;
    }

    /**
     * Обрабатывает изменение состояния флажка «Выбрать всё».
     *
     * @param checked       Если {@code true}, то выделить все книги, добавляя значение
     *                      {@link BookInfo#getId()} для каждой, или снять выделение всех книг,
     *                      если {@code false}.
     * @param bookInfos     Список данных о книгах ({@link BookInfo} items).
     */
    public void onSelectAllCheckedStateUpdated(boolean checked, @Nullable Iterable<BookInfo> bookInfos) {
        // Checking adds to the existing selection rather than replacing it. A null list leaves the
        // selection unchanged but still refreshes. Unchecking clears every id, including books not
        // in bookInfos.
        if (checked) {
            if (bookInfos != null) {
                // Проходим по текущему списку книг, добавляя выделение для каждой.
                for (BookInfo bookInfo : bookInfos) {
                    if (bookInfo.hasPersistentId()) {
                        selectedBookIds.add(bookInfo.getId());
                    }
                }
            }
        } else {
            selectedBookIds.clear();
        }

        refreshView();
    }

    /**
     *  Удаляет выделение всех книг, сохраняя текущее значение признака
     *  {@link #isMultiSelectModeEnabled()}.
     */
    public void clearSelection() {
        // Unlike the other mutators, this does not notify the listener.
        selectedBookIds.clear();
    }

    /**
     * Уведомляет слушателя о текущем состоянии выделения книг.
     */
    public void refreshView() {
        listener.onBookListSelectionChanged(multiSelectModeEnabled, selectedBookIds);
    }

    /**
     * Устанавливает признак активности режима выделения групповых действий над книгами.
     *
     * @param multiSelectModeEnabled {@code true}, если мультивыделение включено, или {@code false}
     *                               в противном случае.
     */
    private void setMultiSelectModeEnabled(boolean multiSelectModeEnabled) {
        // Switching the mode off always drops the selection. Switching it on keeps any ids already
        // selected. The listener is notified either way.
        this.multiSelectModeEnabled = multiSelectModeEnabled;

        // Если мы отключили режим выделения, удаляем все текущие выделения книг.
        if (!this.multiSelectModeEnabled) {
            clearSelection();
        }

        refreshView();
    }
}

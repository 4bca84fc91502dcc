package com.zalratec.books.interactors.actions;

import android.content.Context;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.data.book.BookManager;
import com.zalratec.books.data.book.OpenedBookHistory;
import com.zalratec.books.utils.StatisticsHelper;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Класс-интерактор для удаления книг. Обрабатывает событие удаления книг.
 */
@MainThread
public class DeleteBookInteractorCommon {
    private static final String TAG = "DeleteBookInteractorCommon";

    final BookManager bookManager;
    final StatisticsHelper statisticsHelper;

    private OpenedBookHistory openedBookHistory;

    /**
     * Коллбэки для мониторинга удаления книг для обновления UI.
     */
    public interface IBookDeleteCallbacks {
        /**
         * Вызывается перед удалением {@code bookDeleting}.
         *
         * @param bookDeleting Удаляемая книга.
         */
        void beforeBookDeleted(@NonNull BookInfo bookDeleting);

        /**
         * Вызывается после удаления {@code bookDeleted}.
         *
         * @param bookDeleted Удаленная книга.
         * @param query        Искомая фраза, или {@code null}, если ничего не искали.
         */
        void afterBookDeleted(@NonNull BookInfo bookDeleted, @Nullable String query);

        /**
         * Вызывается перед удалением книг.
         *
         * @param books Позиции удаляемых книг в списке.
         */
        void beforeBooksRemoved(@NonNull Set<Integer> books);

        /**
         * Вызывается после удаления {@code booksToDelete}.
         *
         * @param adaptersPositionToDelete Список удаляемых позиций.
         * @param booksToDelete            Список удаленных книг.
         */
        void afterBooksRemoved(@NonNull Set<Integer> adaptersPositionToDelete, @NonNull Set<BookInfo> booksToDelete);
    }

    private final Context context;

    private IBookDeleteCallbacks callbacks;

    /**
     * Конструктор интерактора {@code DeleteBookInteractorCommon}.
     *
     * @param context Контекст.
     * @param bookManager Менеджер книг.
     * @param statisticsHelper Помощник для сбора статистики удаления книг.
     * @param openedBookHistory История открытых книг.
     * @param callbacks Обработчики для связи с основным классом.
     */
    DeleteBookInteractorCommon(@NonNull Context context,
                                       @NonNull BookManager bookManager,
                                       @NonNull StatisticsHelper statisticsHelper,
                                       @NonNull OpenedBookHistory openedBookHistory,
                                       @NonNull IBookDeleteCallbacks callbacks) {
        // Shares field setup with the private constructor, then sets callbacks. Callbacks can be
        // replaced later, and every use checks them for null.
        this(context,
                bookManager,
                statisticsHelper,
                openedBookHistory);
        this.callbacks = callbacks;
    }

    private DeleteBookInteractorCommon(@NonNull Context context,
                                       @NonNull BookManager bookManager,
                                       @NonNull StatisticsHelper statisticsHelper,
                                       @NonNull OpenedBookHistory openedBookHistory) {
        this.bookManager = bookManager;
        this.statisticsHelper = statisticsHelper;
        this.openedBookHistory = openedBookHistory;

        this.context = context;
    }

    /**
     * Удаляет выбранные книги, находящиеся в текущем списке книг.
     *
     * @param selectedBookIds Идентификаторы книг, которые нужно удалить (<em>не индексы</em>!).
     * @param bookList        Список книг в текущей папке.
     *                         <p class="warning">
     *                             Обратите внимание, что любой уже находящийся в нем объект будет
     *                             удален, если его идентификатор находится в {@code selectedBookIds}!
     *                         </p>
     * @param searchPhrase     Искомая фраза, или {@code null}, если поиска нет.
     */
    public void deleteSelectedBooks(@NonNull Set<Long> selectedBookIds,
                                    List<BookInfo> bookList,
                                    @Nullable String searchPhrase) {
        // A null list deletes nothing even when ids are selected. searchPhrase is not used on this
        // path.
        if (bookList != null) {
            final Set<Integer> positions = new HashSet<>();
            final Set<BookInfo> bookToRemove = new HashSet<>();

            // Positions are collected in a full pass before any removal, so they are indices into
            // the unmodified list. For example, [A, B, C] with A and C selected gives {0, 2}.
            for (int position = 0; position < bookList.size(); position++) {
                BookInfo book = bookList.get(position);

                // Books without a persistent id are never deleted here.
                if (book.hasPersistentId() && selectedBookIds.contains(book.getId())) {
                    positions.add(position);
                    bookToRemove.add(book);
                }
            }

            removeBooks(bookList, positions, bookToRemove);
        }
    }

    /**
     * Если ровно одна книга выбрана, то возвращает книгу, иначе null.
     *
     * @param selectedBookIds Идентификаторы выбранных книг.
     */
    @Nullable
    public BookInfo getBookFromSelectionIfOnlySingleBookIsSelected(@NonNull Set<Long> selectedBookIds) {
        BookInfo bookToOpenFromStats = null;

        if (selectedBookIds.size() == 1) {
            Iterator<Long> iter = selectedBookIds.iterator();
            if (iter.hasNext()) {
                Long selectedBookId = iter.next();
                // Looked up in the cache only, so the result can be null even when exactly one id
                // is selected.
                bookToOpenFromStats = bookManager.getCachedBookById(selectedBookId);
            }
        }

        return bookToOpenFromStats;
    }

    /**
     * Удаляет книги с указанными позициями.
     *
     * @param bookList             Текущий список книг, из которого надо удалить книги. Если {@code null},
     *                             ничего не будет удалено из списка.
     * @param adaptersPositionToDelete Позиции в адаптере для удаления.
     * @param booksToDelete            Книги для удаления.
     */
    private void removeBooks(@Nullable List<BookInfo> bookList,
                             @NonNull Set<Integer> adaptersPositionToDelete,
                             @NonNull Set<BookInfo> booksToDelete) {
        // Removal from the list uses BookInfo equality. The caller's list is changed in place
        // before the async removal starts.
        for (BookInfo book : booksToDelete) {
            statisticsHelper.logRemoveBookEvent(book);
            if (bookList != null) {
                bookList.remove(book);
            }
        }

        if (callbacks != null) {
            callbacks.beforeBooksRemoved(adaptersPositionToDelete);
        }

        // afterBooksRemoved comes from this completion callback.
        bookManager.removeBooksAsync(
                context,
                booksToDelete,
                () -> notifyBooksRemoved(adaptersPositionToDelete, booksToDelete));

        // Логгируем удаление
        statisticsHelper.logMultiDeleteEvent(booksToDelete.size());
    }

    /**
     * Удаляет книгу {@code bookToDelete}.
     *
     * @param bookToDelete Удаляемая книга.
     * @param searchPhrase Искомая фраза, или {@code null}, если поиска нет.
     */
    public void deleteBook(@NonNull BookInfo bookToDelete, @Nullable String searchPhrase) {
        if (callbacks != null) {
            callbacks.beforeBookDeleted(bookToDelete);
        }

        // The history entry is removed straight away, without waiting for the async removal.
        bookManager.removeBookAsync(context, bookToDelete, () -> onBookDeleted(searchPhrase, bookToDelete));
        openedBookHistory.removeBookFromHistory(bookToDelete.getId());

        // Логгируем удаление
        statisticsHelper.logRemoveBookEvent(bookToDelete);
    }

    private void onBookDeleted(String searchPhrase, BookInfo bookToDelete) {
        // An empty phrase counts as no search.
        if (searchPhrase != null && searchPhrase.length() > 0) {
            statisticsHelper.logActionInSearchResults("Удаление");
        }

        if (callbacks != null) {
            callbacks.afterBookDeleted(bookToDelete, searchPhrase);
        }
    }

    /**
     * Passing null silences every delete notification.
     */
    protected void setDeleteCallbacks(IBookDeleteCallbacks deleteCallbacks) {
        this.callbacks = deleteCallbacks;
    }

    /**
     * The raw Sets are passed through from removeBooks as they are.
     */
    private void notifyBooksRemoved(Set adaptersPositionToDelete, Set booksToDelete) {
        if (callbacks != null) {
            callbacks.afterBooksRemoved(adaptersPositionToDelete, booksToDelete);
        }
    }
}

package com.zalratec.books.interactors.actions;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.CallSuper;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;

import com.obrovex.engbook.forpublic.EngBookMyType;
import com.zalratec.books.R;
import com.zalratec.books.data.book.Book;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.data.book.BookManager;
import com.zalratec.books.data.book.OpenedBookHistory;
import com.zalratec.books.data.book.enginemigration.MigrationObjectsFactory;
import com.zalratec.books.data.book.enginemigration.OldEngineMetadataUpdater;
import com.zalratec.books.gui.misc.PdfReaderAppController;
import com.zalratec.books.gui.views.ViewLocation;
import com.zalratec.books.mvp.presenters.MainPresenterCommon;
import com.zalratec.books.utils.SystemUtils;
import com.zalratec.books.utils.funnelstatistics.IFunnelStatisticsCollector;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Класс-интерактор для открытия книг для чтения.
 */
public class BookOpenInteractorCommon {
    /**
     * Коллбэк-методы интерактора открытия книг.
     */
    public interface IBookOpenInteractorCallback {
        /**
         * Показывает фрагмент открытия книги.
         *
         * @param bookInfo Данные о книге.
         * @param cachedLocation Кэшированное расположение обложки книги, или {@code null}.
         * @param cachedCoverDrawable Кэшированное изображение обложки книги, или {@code null}.
         */
        void showOpeningBookFragment(@NonNull BookInfo bookInfo,
                                     @Nullable ViewLocation cachedLocation,
                                     @Nullable Drawable cachedCoverDrawable);

        /**
         * Показывает или скрывает экран загрузки книги.
         *
         * @param visible Признак видимости экрана загрузки.
         * @param animated Признак анимации для перехода.
         */
        void setLoadingScreenVisibility(boolean visible, boolean animated);

        /**
         * Запрашивает у пользователя разрешение на открытие книги.
         */
        void requestReadExternalStoragePermissionsToOpenBook();

        /**
         * Скрывает фрагмент открытия книги.
         */
        void hideOpeningBookFragment();

        /**
         * Показывает сообщение пользователю.
         *
         * @param messageId Идентификатор строки (string resource id), отображаемой пользователю.
         * @param force Признак принудительного отображения сообщения вне зависимости от прочих условий.
         */
        void showMessage(@StringRes int messageId, boolean force);

        /**
         * Показывает сообщение пользователю.
         *
         * @param message Строка, отображаемая пользователю.
         * @param force Признак принудительного отображения сообщения вне зависимости от прочих условий.
         */
        void showMessage(@NonNull String message, boolean force);

        /**
         * Открывает экран читалки.
         */
        void openReaderScreen(String statsTag);

        /**
         * Открывает книгу в приложении для чтения PDF.
         */
        void openBookInPdfApp(@NonNull BookInfo bookInfo);

        /**
         * Вызывается, когда книга уже открыта и готова к чтению.
         */
        void onBookOpened();

        /**
         * Вызывается, когда данные открытой книги сохранены в БД.
         */
        void onOpenedBookDataSavedToDB(@NonNull Book openedBook);

        /**
         * Вызывается, когда что-то пошло не так во время получения свойств книги.
         */
        void onLoadBookPropertiesException(@NonNull BookInfo bookInfo, @NonNull Throwable e);
    }

    private static final String TAG = MainPresenterCommon.class.getSimpleName();

    /**
     * Минимальная пауза между началом открытия книги и открытием экрана читалки.
     */
    long openReaderDelayMs = 1000;
    /**
     * Время начала открытия книги.
     */
    private long lastOpenTimeMillis = 0;
    /**
     * Тег для сбора статистики (откуда была открыта книга).
     */
    String openBookStatsTag = "Книги";

    /**
     * Used by the next non-PDF openBook and then cleared, so a cover cached for one click is not
     * reused later.
     */
    @Nullable private Drawable cachedCoverDrawable;
    @Nullable private ViewLocation cachedCoverLocation;

    /**
     * Фабрика объектов миграции со старого движка.
     */
    private MigrationObjectsFactory migrationFactory;

    /**
     * Книга, ожидающая получения разрешений на чтение.
     */
    @Nullable
    private BookInfo pendingBook;

    /**
     * Обновление метаданных книги, сохраненных старым движком.
     */
    @Nullable
    private OldEngineMetadataUpdater metadataUpdater;

    /**
     * Callback-интерфейс для коммуникации с хостом.
     */
    private final IBookOpenInteractorCallback interactorCallback;

    final SystemUtils systemUtils = new SystemUtils();

    private final Context context;
    private final BookManager bookManager;
    private final IFunnelStatisticsCollector funnelStatisticsCollector;
    private final OpenedBookHistory openedBookHistory;

    /**
     * Конструктор интерактора.
     *
     * @param context Контекст.
     * @param bookManager Менеджер книг.
     * @param funnelStatisticsCollector Сборщик статистики открытия книги.
     * @param openedBookHistory Хранилище открытых книг.
     * @param interactorCallback Коллбэки для коммуникации с хостом.
     */
    BookOpenInteractorCommon(@NonNull Context context,
                             @NonNull BookManager bookManager,
                             @NonNull IFunnelStatisticsCollector funnelStatisticsCollector,
                             @NonNull OpenedBookHistory openedBookHistory,
                             @NonNull IBookOpenInteractorCallback interactorCallback) {
        this.context = context;
        this.bookManager = bookManager;
        this.funnelStatisticsCollector = funnelStatisticsCollector;
        this.openedBookHistory = openedBookHistory;
        this.interactorCallback = interactorCallback;
    }

    /**
     * Открывает книгу {@code bookInfo} с проверкой на доступность файла книги. Если приложению
     * не хватает разрешений на открытие файла, запросит их у пользователя.
     *
     * @param bookInfo Данные о книге для открытия.
     * @param fileAccessibilityChecker Объект-экземпляр для проверки правил доступа к файлу.
     */
    public void openBookWithPermissionCheck(@NonNull BookInfo bookInfo,
                                            @NonNull IBookAccessibilityChecker fileAccessibilityChecker) {
        // There are three outcomes. A readable book opens now. An unreadable book with missing
        // permissions is remembered and permissions are requested. If permissions are granted but
        // the book is still unreadable, an error naming the file path is shown and nothing is
        // requested.
        if (fileAccessibilityChecker.isBookDataCanBeRead(bookInfo)) {
            openBook(bookInfo);
        } else if (!fileAccessibilityChecker.areOpenBookPermissionsGranted()) {
            // В нашем случае разрешений на открытие книги у приложения не хватает, запрашиваем их.
            // Позже будем вызывать метод openBook
            pendingBook = bookInfo;

            // Only the latest book is remembered; a second request before the result replaces it.
            interactorCallback.requestReadExternalStoragePermissionsToOpenBook();
        } else {
            interactorCallback.showMessage(context.getString(R.string.err_failed_to_open_book, bookInfo.getFilePath()), false);
        }
    }

    /**
     * Вызывается, когда движок открыл книгу. Синхронизирует данные книги.
     */
    public void onBookOpened() {
        bookManager.synchronizeBookDetailsAsync(context, this::onBookDetailsSynchronized);
    }

    /**
     * success is a nullable Boolean, and null counts as failure. The properties exception is
     * reported whatever success is, as long as a current book exists.
     */
    private void onBookDetailsSynchronized(Boolean success, Exception exception) {
        Book book = bookManager.getCurrentBook();
        if (success != null && success &&
                book != null) {
            funnelStatisticsCollector.onBookOpen(book.getBookInfo());
            book.setFunnelStatisticsCollector(funnelStatisticsCollector);

            // Сбрасываем кэш списка книг.
            bookManager.clearBookListCache();

            // The host hears about the save even when the engine reports the book as not opened.
            interactorCallback.onOpenedBookDataSavedToDB(book);

            // The reader is reached only through onBookOpenedSuccessfully. Both failure branches
            // hide the loading screen with animation and show the engine error.
            if (book.isOpened()) {
                onBookOpenedSuccessfully(context, book);
            } else {
                interactorCallback.setLoadingScreenVisibility(false, true);
                interactorCallback.showMessage(R.string.err_failed_to_open_book_book_engine_exception, false);
            }
        } else {
            new StringBuilder().append("open FAILED: ").append(book).append("; isOpened? ").append(book != null && book.isOpened()).append("; success = ").append(String.valueOf(success));
            interactorCallback.setLoadingScreenVisibility(false, true);
            interactorCallback.showMessage(R.string.err_failed_to_open_book_book_engine_exception, false);
        }

        // Сообщаем об исключении при загрузке свойств книги
        if (exception != null && book != null) {
            interactorCallback.onLoadBookPropertiesException(book.getBookInfo(), exception);
        }
    }

    /**
     * Этот метод <em>должен</em> вызываться для финализации последующих действий
     * результатов запроса разрешения из {@link #openBookWithPermissionCheck(BookInfo, IBookAccessibilityChecker)}.
     *
     * @param success Признак результата запроса, {@code false} в случае
     *                отказа в доступе к данным книг в устройстве.
     */
    public void onRequestPermissionsResult(boolean success) {
        if (success) {
            BookInfo pendingBook = this.pendingBook;
            if (pendingBook != null) {
                // The no-argument Handler binds to the calling thread's Looper, so this must run
                // on a thread that has one. Posting lets this callback return before the open
                // starts.
                new Handler().post(() -> reopenPendingBook(pendingBook));
                // Cleared at once so a repeated success result does not open the book twice. The
                // local copy keeps the book for the posted task.
                this.pendingBook = null;
            }
        } else {
            // On denial pendingBook stays set, and the message is forced.
            interactorCallback.showMessage(R.string.msg_request_read_sd_denied_book_open, true);
        }
    }

    /**
     * Skips the accessibility check because permissions were just granted.
     */
    private void reopenPendingBook(BookInfo book) {
        // Открываем сразу же, без проверки доступа, так как разрешения уже получены.
        openBook(book);
    }

    /**
     * Вызывается при возврате из читалки.
     *
     * @param didBookOpenerContainer Если {@code false}, экран загрузки скрывается.
     */
    @CallSuper
    public void onReturnFromReader(boolean didBookOpenerContainer) {
        funnelStatisticsCollector.onReturnToLibrary();

        // While a subclass is still waiting, the loading screen and opening fragment stay as they
        // are.
        if (isReadyToOpenReader()) {
            if (!didBookOpenerContainer) {
                interactorCallback.setLoadingScreenVisibility(false, false);
            }

            interactorCallback.hideOpeningBookFragment();
        }
    }

    /**
     * Always hides the loading screen without animation, whatever the PDF app returned.
     */
    public void onReturnFromPdfReader(@NonNull Context context, int requestCode, @Nullable Intent data) {
        new PdfReaderAppController(context).onActivityResult(context, requestCode, data);
        interactorCallback.setLoadingScreenVisibility(false, false);
    }

    public void openPdfReader(@NonNull FragmentActivity activity,
                              int requestCode,
                              BookInfo bookInfo) {
        boolean opened = false;
        // Activity.isDestroyed exists only from API 17, so older versions check isFinishing alone.
        // A null book or a closing activity leaves opened false, which hides the loading screen.
        if (bookInfo != null &&
                !activity.isFinishing() &&
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed())) {
            PdfReaderAppController pdfReaderAppController = new PdfReaderAppController(activity);
            opened = pdfReaderAppController.openInPdfApp(
                    activity,
                    requestCode,
                    bookInfo.getFilePath(),
                    bookInfo.getFileExtension(),
                    null,
                    bookInfo.getId());
            if (opened) {
                // Last-action time and history are updated only when the external app accepted the
                // file.
                bookManager.saveLastActionDateTimeAsync(context, bookInfo.getId(), System.currentTimeMillis(), null);
                openedBookHistory.addLastReadBook(bookInfo.getId());
            }
        }

        // The loading screen stays visible only if the PDF app was launched.
        interactorCallback.setLoadingScreenVisibility(opened, true);
    }

    /**
     * Кэширует изображение обложки нажатой книги и ее расположение, чтобы передать их
     * во фрагмент открытия книги.
     *
     * @param drawable Изображение обложки книги на экране.
     * @param location Расположение обложки книги.
     */
    public void cacheClickedCoverImageParameters(@Nullable Drawable drawable,
                                                 @Nullable ViewLocation location) {
        cachedCoverDrawable = drawable;
        cachedCoverLocation = location;
    }

    /**
     * Applies to the next reader screen only; scheduleReaderScreen resets it.
     */
    public void setOpenBookFromStatsTag(@NonNull String tag) {
        openBookStatsTag = tag;
    }

    public void processBookEngineEvent(EngBookMyType.TAL_NOTIFY_ID engNotifyId,
                                       EngBookMyType.TAL_NOTIFY_RESULT engResultCode) {
        // Every engine event goes to the book manager first. Only OPENBOOK is acted on here, and
        // result codes other than OK, ERROR and EXCEPT change nothing.
        bookManager.engBookGetMessage(engNotifyId, engResultCode);

        if (engNotifyId == EngBookMyType.TAL_NOTIFY_ID.OPENBOOK) {
            if (engResultCode == EngBookMyType.TAL_NOTIFY_RESULT.OK) {
                onBookOpened();
            } else if (engResultCode == EngBookMyType.TAL_NOTIFY_RESULT.ERROR) {
                interactorCallback.hideOpeningBookFragment();
                interactorCallback.setLoadingScreenVisibility(false, true);
                interactorCallback.showMessage(R.string.err_failed_to_open_book_engine_error, false);
            } else if (engResultCode == EngBookMyType.TAL_NOTIFY_RESULT.EXCEPT) {
                interactorCallback.hideOpeningBookFragment();
                interactorCallback.setLoadingScreenVisibility(false, true);
                interactorCallback.showMessage(R.string.err_failed_to_open_book_book_engine_exception, false);

                // Only EXCEPT closes the book in the engine; ERROR just resets the UI.
                bookManager.getBookEngine().closeBook();
            }
        }
    }

    /**
     * Открывает книгу {@code bookInfo}, если это возможно.
     *
     * <p class="note">
     * Перед открытием нужно проверить доступность файла {@code BookInfo} с помощью
     * {@link #openBookWithPermissionCheck(BookInfo bookInfo, IBookAccessibilityChecker fileAccessibilityChecker)}.
     * </p>
     *
     * @param bookInfo Данные книги.
     */
    @CallSuper
    public void openBook(@NonNull BookInfo bookInfo) {
        // Start time for the minimum delay in scheduleReaderScreen. It is also set on the PDF and
        // already-open paths.
        lastOpenTimeMillis = System.currentTimeMillis();

        // Read before the position is saved, so the same-book check below sees the book that was
        // current before this call.
        Book currentBook = bookManager.getCurrentBook();

        // Перед тем, как открыть книгу, сохраняем позицию чтения текущей книги.
        bookManager.saveCurrentBookReadPositionAsync(context);

        // Сбрасываем кэш списка книг.
        bookManager.clearBookListCache();

        // Книга может открыться средствами другого приложения для чтения
        if (bookInfo.isForPdfApp()) {
            File file = new File(bookInfo.getFilePath());
            // A missing or unreadable file gives an error with its path, and the PDF app is not
            // asked.
            if (file.isFile() && file.exists() && file.canRead()) {
                interactorCallback.openBookInPdfApp(bookInfo);
            } else {
                interactorCallback.showMessage(context.getString(R.string.err_failed_to_open_book,
                        bookInfo.getFilePath()), false);
            }
        } else {
            interactorCallback.setLoadingScreenVisibility(false, false);
            interactorCallback.showOpeningBookFragment(bookInfo, cachedCoverLocation, cachedCoverDrawable);

            // Cleared after one use so the next open without a fresh click gets no cover.
            cachedCoverLocation = null;
            cachedCoverDrawable = null;

            // Если эта книга уже открыта как текущая, повторно ее не открываем.
            if (currentBook != null && currentBook.getBookInfo().getId() == bookInfo.getId() &&
                    currentBook.isOpened()) {
                // The engine is not asked again; the host is told directly that the book is open.
                interactorCallback.onBookOpened();
            } else {
                @Nullable String filePath = bookInfo.getFilePath();
                try {
                    // A non-null result does not yet mean the book is ready. The reader follows
                    // only through onBookOpened.
                    Book result = bookManager.openBook(bookInfo);
                    // A null result just hides the loading screen and reports an unknown error.
                    if (result == null) {
                        interactorCallback.showMessage(R.string.err_failed_to_open_book_unknown_error, false);
                        interactorCallback.setLoadingScreenVisibility(false, true);
                    }
                } catch (FileNotFoundException exc) {
                    interactorCallback.setLoadingScreenVisibility(false, true);
                    // Lets a subclass drop its pending state so a later open is not blocked.
                    onOpenFailed();
                    interactorCallback.showMessage(context.getString(R.string.err_failed_to_open_book, filePath), false);
                }
            }
        }
    }

    /**
     * Метод, вызываемый при завершении обновления метаданных.
     */
    private void onMetadataUpdateFinished() {
        // Runs either directly or as the updater's completion callback.
        metadataUpdater = null;
        scheduleReaderScreen();
    }

    /**
     * Открывает экран читалки, выдерживая минимальную паузу с момента начала открытия книги.
     */
    @MainThread
    @CallSuper
    void scheduleReaderScreen() {
        // Captured now, so a tag set for a later open before the delayed call fires does not
        // change this one.
        final String statsTag = this.openBookStatsTag;
        final long currentTimeMillis = System.currentTimeMillis();
        final long elapsedMillis = currentTimeMillis - lastOpenTimeMillis;
        // With the 1000 ms default, a call 300 ms after openBook opens the reader after another
        // 700 ms. A call at 1200 ms opens it at once.
        if (elapsedMillis > openReaderDelayMs) {
            interactorCallback.openReaderScreen(statsTag);
        } else {
            systemUtils.executeInMainThreadDelayed(() -> openReaderScreenWithTag(statsTag), openReaderDelayMs - elapsedMillis);
        }

        // Reset after every scheduling, so the next open uses the default tag unless a new one is
        // set.
        this.openBookStatsTag = "Книги";
    }

    private void openReaderScreenWithTag(String tag) {
        interactorCallback.openReaderScreen(tag);
    }

    /**
     * Вызывается, когда книга успешно открыта. При необходимости обновляет метаданные книги,
     * сохраненные старым движком, после чего открывает экран читалки.
     */
    @CallSuper
    public void onBookOpenedSuccessfully(@NonNull Context appContext, @NonNull Book book) {
        // Created lazily with the first context passed and reused for later books.
        if (migrationFactory == null) {
            migrationFactory = new MigrationObjectsFactory(appContext, bookManager);
        }

        // A new updater is created for each opened book. onMetadataUpdateFinished clears it.
        metadataUpdater = migrationFactory.createOldEngineMetadataUpdater(book);
        if (metadataUpdater.shouldUpdateMetadata()) {
            metadataUpdater.update(() -> onMetadataUpdateFinished());
        } else {
            onMetadataUpdateFinished();
        }
    }

    /**
     * Base hooks that never wait; BookOpenInteractor overrides them to gate the reader on its
     * pending state.
     */
    boolean isReadyToOpenReader() {
        return true;
    }

    /**
     * Empty in the base class. A subclass resets its open-tracking state here.
     */
    @CallSuper
    void onOpenFailed() {
    }
}

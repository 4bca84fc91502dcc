/*
 * Coordinates the main screen's ways of opening a book: an intent that launches or reaches the
 * activity, a URL downloaded through OpenWebBookHelper, and a file picked by hand from the
 * downloads folder. Storage permission is checked before each, through a pending
 * DynamicPermissionsHelper that onRequestPermissionsResult consumes once. Two flags,
 * shouldReopenBookOnAppStart and localScanRequestPending, carry state across lifecycle callbacks:
 * intent handling decides whether the last-read book is reopened and whether onActivityStart
 * offers a local-files import. Once the opened book is saved, onOpenedBookDataSavedToDB logs
 * statistics according to which helper, web or intent, is still set, then clears it. Search-panel
 * callbacks are forwarded to the library presenter found in the presenter store.
 */
package com.zalratec.books.mvp.presenters;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.UiThread;
import android.util.Log;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpFacade;
import com.arellomobile.mvp.PresenterStore;
import com.obrovex.engbook.forpublic.EngBookMyType;
import com.zalratec.books.R;
import com.zalratec.books.data.ICompletionResultListener;
import com.zalratec.books.data.UserSettings;
import com.zalratec.books.data.book.Book;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.data.book.BookManager;
import com.zalratec.books.data.book.OpenedBookHistory;
import com.zalratec.books.gui.misc.IncomingFileIntentHandler;
import com.zalratec.books.gui.misc.OpenWebBookHelper;
import com.zalratec.books.gui.views.ViewLocation;
import com.zalratec.books.gui.views.viewcontroller.SearchPanelController;
import com.zalratec.books.interactors.actions.BookOpenInteractorCommon;
import com.zalratec.books.interactors.actions.BookOpenInteractorFactory;
import com.zalratec.books.mvp.views.IMainView;
import com.zalratec.books.utils.DynamicPermissionsHelper;
import com.zalratec.books.utils.StatisticsHelper;
import com.zalratec.books.utils.files.FileChooser;
import com.zalratec.books.utils.funnelstatistics.IFunnelStatisticsCollector;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

import javax.inject.Inject;

@InjectViewState
public abstract class MainPresenterCommon extends BookOpenPresenter<IMainView> implements SearchPanelController.ISearchPanelDelegate,
        BookOpenInteractorCommon.IBookOpenInteractorCallback, IBookOpenSupportingPresenter, DynamicPermissionsHelper.IPermissionHelperActivity {

    private static final String logTag = "MainPresenterCommon";
    /**
     * Weak cache of the library presenter, so the presenter store keeps ownership of its lifetime;
     * getLibraryPresenter refills it whenever it is null or cleared.
     */
    private WeakReference<LibraryPresenter> libraryPresenterRef;
    /**
     * The same chooser starts the selection in chooseSingleFileFromDownloads and parses its
     * activity result in onDownloadedFileSelectedManually.
     */
    final FileChooser fileChooser = new FileChooser();
    @Nullable
    private ICompletionResultListener<String> downloadCompletionListener;
    /**
     * Set only when a download starts with shouldSaveUrl true, that is from
     * processBookUrlWithPermissionCheck. It is cleared when the download fails or after it is
     * logged in onOpenedBookDataSavedToDB.
     */
    private String pendingDownloadUrl;
    /**
     * Compared by identity in tryHandleIncomingIntent, so the same Intent object is never handled
     * twice through that path.
     */
    private Intent lastHandledIntent;
    @Inject
    Context context2;
    @Inject
    UserSettings userSettings;
    @Inject
    BookManager bookManager2;
    @Inject
    StatisticsHelper statisticsHelper;
    @Inject
    IFunnelStatisticsCollector funnelStatisticsCollector;
    @Inject
    OpenedBookHistory openedBookHistory;
    @Inject
    BookOpenInteractorFactory bookOpenInteractorFactory2;
    /**
     * Starts true, so a first launch without an open-with intent tries to reopen the last read
     * book. openBookFromIntent clears it; onBackPressed and onNewIntent set it again.
     */
    protected boolean shouldReopenBookOnAppStart = true;
    /**
     * Set once a download or an intent import starts opening a book. Statistics in
     * onOpenedBookDataSavedToDB run only while it is true, and that method resets it.
     */
    private boolean isOpeningBook;
    /**
     * Holds the helper whose permission request is in flight. Each new request replaces it, and
     * onRequestPermissionsResult hands the result to it once and then drops it.
     */
    private DynamicPermissionsHelper pendingPermissionHelper;
    /**
     * Non-null from the start of a web download until the opened book's data is saved, or until a
     * PDF-app book is opened. attachView and detachView use it to reattach and detach the
     * downloader from the activity.
     */
    private OpenWebBookHelper openWebBookHelper;
    /**
     * A new instance is created for each open-with intent. It is dropped on permission denial or
     * after statistics are logged, and its presence picks the source label used in logging.
     */
    IncomingFileIntentHandler incomingFileIntentHandler;
    /**
     * Cached on first use by getDownloadsFolder.
     */
    private String downloadsFolder;
    // Период ожидания в мс.
    long pollIntervalMs = 1000L;
    // Интент, ожидающий обработки.
    @Nullable
    private Intent pendingIntent;
    /**
     * While true, onActivityStart may show the local-files import request. It is only shown when
     * the stored last-shown time is 0.
     */
    boolean localScanRequestPending = true;


    @Override
    public void attachView(IMainView view) {
        // A download started under an earlier activity instance resumes against the newly attached
        // activity.
        if (openWebBookHelper != null && view instanceof Activity) {
            openWebBookHelper.resumeDownloading((Activity) view);
        }
        super.attachView(view);
    }

    @Override
    public void detachView(IMainView view) {
        // Releases the downloader's registration with the departing activity before the view is
        // detached.
        if (openWebBookHelper != null && view instanceof Activity) {
            openWebBookHelper.unregisterReceiver((Activity) view);
        }
        super.detachView(view);
    }

    public void onActivityCreate(@NonNull Activity activity, boolean isStateRestoring) {
        // On a fresh creation, but not on state restore, the library screen is opened, the screen
        // is logged, and the launch intent is kept for processing.
        if (!isStateRestoring) {
            getViewState().openLibraryScreen();
            statisticsHelper.logCurrentScreen("\u041a\u043d\u0438\u0433\u0438");
            // Skips intents replayed from the recent-apps list. For example, flags containing
            // FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY make the masked value equal the flag, so
            // pendingIntent stays null and no stale book request is repeated.
            if (activity.getIntent() != null && (activity.getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)
                    != Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) {
                pendingIntent = activity.getIntent();
            }
        }

        // Runs on restore as well. With a null intent, openBookFromIntent falls back to reopening
        // the last book, but that reopen is gated by shouldReopenBookOnAppStart, which the first
        // pass already cleared.
        processPendingIntent(activity);
    }

    private void processPendingIntent(@NonNull Activity activity) {
        // Take-and-clear, so a stored intent is processed at most once even if creation callbacks
        // repeat.
        final Intent intent = pendingIntent;
        pendingIntent = null;
        openBookFromIntent(activity, intent);
    }

    public void onActivityDestroy() {

    }

    public void onActivityStart() {
        // Example: on first start the flag is true and the stored time is 0, so the request is
        // shown and the flag is cleared. Later starts skip it until back press, dialog dismissal,
        // an engine error or a failed reopen sets the flag again.
        if (localScanRequestPending && userSettings.loadLastLocalScanRequestShownTime() == 0) {
            localScanRequestPending = false;
            getViewState().showImportLocalFilesRequest();
        }
    }

    @Override
    public void onReturnFromReader(boolean isFirstOpeningByUser) {
        super.onReturnFromReader(isFirstOpeningByUser);
        // Returning after the user's first opening of a book suppresses the import request; any
        // other return re-arms it.
        localScanRequestPending = !isFirstOpeningByUser;
    }

    public void processBookUrlWithPermissionCheck(@NonNull final Activity activity, @NonNull final String url,
            @Nullable final String bookName) {
        // Asks for both read and write storage access and forces the explanation message. The
        // loading screen is shown before the check so it also covers the permission dialog.
        pendingPermissionHelper = new DynamicPermissionsHelper(activity,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                activity.getString(R.string.msg_request_read_sd_explanation_open_book));
        pendingPermissionHelper.setForceShowExplanationMessage(true);
        getViewState().setLoadingScreenVisibility(true, false);

        if (!pendingPermissionHelper.checkPermissionsAreGranted(activity)) {
            // Request code 3 ties the system result back to this helper through
            // onRequestPermissionsResult. On denial the loading screen is hidden and a long
            // message is shown.
            pendingPermissionHelper.requestMissingPermissions(activity,
                    3, new DynamicPermissionsHelper.IPermissionRequestResultListener() {
                        @Override
                        public final void onAllPermissionsGranted() {
                            // Posting to a Handler bound to the calling thread's Looper defers the
                            // download until the permission-result dispatch has returned.
                            new Handler().post(() -> openBook(activity, url, bookName));
                        }

                        private void openBook(final Activity activity, final String url, final String bookName) {
                            // shouldSaveUrl is true here, so the URL is kept for the
                            // download-source statistics.
                            openBookFromWeb2(activity, url, bookName, true);
                        }

                        @Override
                        public void onAnyPermissionDenied(boolean isNeverAskAgainChecked) {
                            getViewState().setLoadingScreenVisibility(false, true);
                            getViewState().showMessage(R.string.msg_request_read_sd_denied_book_open,
                                    true);
                        }
                    });
        } else {
            openBookFromWeb2(activity, url, bookName, true);
        }
    }

    public void chooseSingleFileFromDownloads(@NonNull final Activity activity, final int requestCode) {
        // The hint is shown before the chooser opens, and the chooser is filtered by the MIME
        // types from resources. The result must come back through onDownloadedFileSelectedManually
        // with the same request code.
        getViewState().showMessage(R.string.msg_choose_downloaded_file_manually, false);
        final String[] mimeTypes = context2.getResources().getStringArray(R.array.file_formats_choose_filter);
        fileChooser.selectSingleFile(activity, null, mimeTypes, requestCode);
    }

    public void onDownloadedFileSelectedManually(@NonNull final Activity activity, final int requestCode,
            final int resultCode, Intent data) {
        getViewState().setLoadingScreenVisibility(true, false);
        final ArrayList<String> selectedFiles = fileChooser.getFilesListFromActivityResult(requestCode, resultCode, data);
        // Only the first selected file is imported, and only with read permission. A cancelled
        // pick, an empty list, a null first entry or missing permission all end in the else
        // branch, which hides the loading screen.
        if (selectedFiles != null && bookManager2 != null && !selectedFiles.isEmpty() && selectedFiles.get(0) != null
                && DynamicPermissionsHelper.checkPermissionIsGranted(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // The import callback goes to openImportedBook, which opens the new book or reports
            // that adding it failed.
            incomingFileIntentHandler.importLocalFile(context2, bookManager2, selectedFiles.get(0),
                    newlyAddedBookInfo -> openImportedBook(newlyAddedBookInfo));
        } else {
            getViewState().setLoadingScreenVisibility(false, true);
        }
    }

    /**
     * Заменяет onActivityCreate() в случае, когда Activity уже была создана.
     */
    public void onNewIntent(@NonNull final Activity activity, final @Nullable Intent intent) {
        Log.d(logTag, "intent = " + intent);

        if (intent != null) {
            // Open-with intents go straight to the handler and skip the identity check on
            // lastHandledIntent. Any other intent re-arms reopening and goes through
            // openBookFromIntent, where tryHandleIncomingIntent returns false, so the last read
            // book is reopened if it is still readable.
            if (IncomingFileIntentHandler.checkIfOpenWithEvent(intent)) {
                handleOpenWithIntent(activity, intent);
            } else {
                pendingIntent = intent;
                shouldReopenBookOnAppStart = true;
                processPendingIntent(activity);
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults,
            boolean isFirstPermissionRequest) {
        // An empty permissions array is ignored and the helper stays pending. Otherwise the result
        // is forwarded once and the helper is dropped, so a repeated result does nothing.
        if (pendingPermissionHelper != null && permissions.length != 0) {
            pendingPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults,
                    isFirstPermissionRequest);
            pendingPermissionHelper = null;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only this exact combination of request code 10000, a cancel result and null data reaches
        // onGotSubscriptionResult; everything else is ignored here.
        if (requestCode == 10000 && resultCode == Activity.RESULT_CANCELED && data == null) {
            // Отмена без данных засчитывается как отказ от подписки.
            onGotSubscriptionResult(false);
        }
    }

    public void onShouldShowDialogBookEngineError(@NonNull Intent intent) {
        // Missing extras give error code -1 and null strings, which are passed to the dialog
        // unchanged.
        final int errorCode = intent.getIntExtra("error_code", -1);
        final String exception = intent.getStringExtra("msg_exception");
        final String currentPath = intent.getStringExtra("book_path");
        getViewState().showSendEngineErrorDialog(errorCode, exception, currentPath);
    }

    public void onBackPressed() {
        // Re-arms both flags, so the next creation may reopen the last book and the next start may
        // offer the import again.
        shouldReopenBookOnAppStart = true;
        localScanRequestPending = true;
    }

    public void onImportFromDownloadsDialogDismissed() {
        localScanRequestPending = true;
    }

    @UiThread
    public void onShowSearchPanelClicked() {
        statisticsHelper.logCurrentScreen("\u041f\u043e\u0438\u0441\u043a \u043f\u043e \u0431\u0438\u0431\u043b\u0438\u043e\u0442\u0435\u043a\u0435");
        getViewState().showSearchTextInputView();
    }

    @Override
    final void openBook2(@NonNull final BookInfo bookInfo) {
        // Marks the web download as finished. For a book meant for the PDF app the helper is
        // dropped, so the statistics in onOpenedBookDataSavedToDB do not attribute it to the web
        // download.
        if (openWebBookHelper != null) {
            openWebBookHelper.setDownloadingProcessComplete();
            if (bookInfo.isForPdfApp()) {
                openWebBookHelper = null;
            }
        }
        super.openBook2(bookInfo);
    }

    public void processBookEngineEvent(@NonNull Activity activity, EngBookMyType.TAL_NOTIFY_ID notifyId,
            EngBookMyType.TAL_NOTIFY_RESULT notifyResult) {
        // Engine errors and exceptions re-arm the import request.
        if (notifyResult == EngBookMyType.TAL_NOTIFY_RESULT.ERROR || notifyResult == EngBookMyType.TAL_NOTIFY_RESULT.EXCEPT) {
            localScanRequestPending = true;
        }

        // A successful OPENBOOK only detaches the downloader's receiver. The helper reference
        // stays so the later statistics can still read its result.
        if (notifyId == EngBookMyType.TAL_NOTIFY_ID.OPENBOOK && notifyResult == EngBookMyType.TAL_NOTIFY_RESULT.OK
                && openWebBookHelper != null) {
            // Скрываем диалог с прогрессом скачивания, если присутствует.
            openWebBookHelper.unregisterReceiver(activity);

        }
    }

    private void openBookFromIntent(@NonNull Activity activity, @Nullable final Intent intent) {
        // Открытие книги из интента.
        if (tryHandleIncomingIntent(activity, intent)) {
            shouldReopenBookOnAppStart = false;
            localScanRequestPending = false;
        } else {
            localScanRequestPending = !tryReopenLastBook(activity);
            shouldReopenBookOnAppStart = false;
        }
    }

    protected boolean openLastReadBook(@NonNull Activity activity) {
        // -1 means there is no history. The stored book must still exist in the library and be
        // readable according to the inherited bookAccessibilityChecker, or nothing opens and false
        // is returned.
        long lastReadBookId = openedBookHistory.getLastReadBook();
        if (lastReadBookId != -1) {
            BookInfo bookInfo = bookManager2.getBookById(activity, lastReadBookId);
            if (bookInfo != null && bookAccessibilityChecker.isBookDataCanBeRead(bookInfo)) {
                getViewState().openBook(bookInfo);
                return true;
            }
        }
        return false;
    }

    private boolean tryHandleIncomingIntent(@NonNull Activity activity,
            @Nullable Intent intent) {
        boolean result = false;
        // Only open-with intents count, and the same Intent instance is handled at most once. Any
        // other intent returns false so the caller falls back to reopening.
        if (intent != null && IncomingFileIntentHandler.checkIfOpenWithEvent(intent) && intent != lastHandledIntent) {
            result = handleOpenWithIntent(activity, intent);
            lastHandledIntent = intent;
        }
        return result;
    }

    private boolean tryReopenLastBook(@NonNull Activity activity) {
        if (shouldReopenBookOnAppStart) {
            return openLastReadBook(activity);
        } else {
            return false;
        }
    }

    /**
     * Synchronized on the presenter. It returns true for any open-with intent, even when a promo
     * is shown instead or permission is later denied, and it always clears
     * shouldReopenBookOnAppStart in that case.
     */
    private synchronized boolean handleOpenWithIntent(@NonNull Activity activity, @NonNull Intent intent) {
        if (IncomingFileIntentHandler.checkIfOpenWithEvent(intent)) {
            // Если файл из intent предназначен для PDF-приложения, показать промо.
            boolean hasPdfForPdfAppOnly = new IncomingFileIntentHandler().hasFileIntendedForPdfApp(activity, intent);
            if (hasPdfForPdfAppOnly) {
                getViewState().showPromo(intent);
            } else {
                // Сбросить кэшированные параметры обложки.
                cacheClickedCoverImageParameters(null, null);

                pendingPermissionHelper = new DynamicPermissionsHelper(activity,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        activity.getString(R.string.msg_request_read_sd_explanation_open_book));
                pendingPermissionHelper.setForceShowExplanationMessage(true);
                // The handler is created and primed before the permission check, so
                // processIncomingFile can use it once permission arrives. Request code 4 marks
                // this flow's permission result.
                incomingFileIntentHandler = new IncomingFileIntentHandler();
                incomingFileIntentHandler.beforeProcessingIntent(activity, intent);

                if (!pendingPermissionHelper.checkPermissionsAreGranted(activity)) {
                    pendingPermissionHelper.requestMissingPermissions(activity,
                            4,
                            new DynamicPermissionsHelper.IPermissionRequestResultListener() {
                                @Override
                                public void onAllPermissionsGranted() {
                                    // После получения разрешений начинаем читать файл из intent.
                                    processIncomingFile(activity, intent);
                                }

                                @Override
                                public void onAnyPermissionDenied(boolean isNeverAskAgainChecked) {
                                    getViewState().showMessage(R.string.msg_request_read_sd_denied_intent_open,
                                            true);
                                    // Dropping the handler keeps the statistics from attributing a
                                    // later open to this intent.
                                    incomingFileIntentHandler = null;
                                }
                            });
                } else {
                    // Есть разрешения, начинаем читать файл из intent.
                    processIncomingFile(activity, intent);
                }
            }
            shouldReopenBookOnAppStart = false;
            return true;
        }

        return false;
    }

    final void processIncomingFile(@NonNull final Activity activity, @Nullable final Intent intent) {
        // Read permission is checked again because this runs after a permission callback; without
        // it the method does nothing.
        final boolean isPermissionGranted = DynamicPermissionsHelper.checkPermissionIsGranted(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        if (isPermissionGranted) {
            IncomingFileIntentHandler.IIntentFileProcessCallback processCallback = new IncomingFileIntentHandler.IIntentFileProcessCallback() {
                @Override
                public void onError(@StringRes int resId) {
                    getViewState().setLoadingScreenVisibility(false, false);
                    getViewState().showMessage(resId, false);
                }

                @Override
                public void onContentDataBeingCopied() {
                    getViewState().setLoadingScreenVisibility(true, false);
                }

                @Override
                public final void openBookFromWeb(@NonNull String url) {
                    openBookFromWeb2(activity, url, null, false);
                }

                @Override
                public void openReader(@NonNull BookInfo bookInfo) {
                    openBook2(bookInfo);
                }

                @Override
                public void onAlreadyImportedFromOtherPath(@NonNull BookInfo bookInfo,
                        @NonNull String filePath) {
                    getViewState().onShowOpenAlreadyImportedBookDialog(bookInfo);
                }

                @Override
                public final void onFileOpenedFromChromeDownloadNotification() {
                    getViewState().onFileOpenedFromChromeDownloadNotification();
                }
            };
            // The target directory is the public external directory named by the downloads-folder
            // resource string.
            final File downloadDirectory = Environment.getExternalStoragePublicDirectory(
                    getDownloadsFolder(context2));
            // The boolean result says whether a book started opening, and it also drives the
            // statistics gate in onOpenedBookDataSavedToDB.
            isOpeningBook = incomingFileIntentHandler.processIntent(activity, intent, processCallback,
                    bookManager2, downloadDirectory.getPath());

            if (isOpeningBook) {
                // Книжка начинает открываться, больше ничего загружать не нужно.
                shouldReopenBookOnAppStart = false;
            }
        }
    }

    private void openBookFromWeb2(@NonNull final Activity activity, final @NonNull String url,
            final @Nullable String bookNameToShow, boolean shouldSaveUrl) {
        Log.d(logTag, "url = " + url + "; name = " + bookNameToShow);
        // Set before the download starts, so statistics run once the downloaded book is saved.
        isOpeningBook = true;

        if (shouldSaveUrl) {
            pendingDownloadUrl = url;
        }

        getViewState().setLoadingScreenVisibility(true, false);

        OpenWebBookHelper.IDownloadBookCallbackListener callbackListener = new OpenWebBookHelper.IDownloadBookCallbackListener() {
            @Override
            public final void setLoadingProgress(int progress) {
                getViewState().showLoadingProgress(progress);
            }

            @Override
            public void onDownloadComplete(@Nullable String downloadedFilePath, boolean isLoadedSuccessfully) {
                onDownloadFinished(downloadedFilePath, isLoadedSuccessfully);
            }
        };
        final String downloadsFolderPath = getDownloadsFolder(context2);
        // Each call replaces any earlier helper with a new one bound to this call's callback.
        openWebBookHelper = new OpenWebBookHelper(downloadsFolderPath, callbackListener);
        if (!openWebBookHelper.openBookFromWeb(activity, url, bookNameToShow)) {
            // If the helper cannot start, failure is reported at once. Because
            // isLoadedSuccessfully is false, the failure branch runs whatever name is passed.
            onDownloadFinished(bookNameToShow, false);
        }
    }

    @NonNull
    private String getDownloadsFolder(@NonNull final Context applicationContext) {
        // Resolved once from resources and then reused for the presenter's lifetime.
        if (downloadsFolder == null) {
            downloadsFolder = applicationContext.getString(R.string.downloads_default_destination_folder);
        }
        return downloadsFolder;
    }

    private void onDownloadFinished(@Nullable String downloadedFilePath, boolean isLoadedSuccessfully) {
        // A failure shows a message, hides the loading screen with the success flag and forgets
        // the saved URL. On success the file is added to the library and opened, then the optional
        // listener gets the path; nothing happens when bookManager2 is null.
        if (downloadedFilePath == null || !isLoadedSuccessfully) {
            getViewState().showMessage(R.string.err_failed_to_download_file, false);
            getViewState().setLoadingScreenVisibility(false, true);
            pendingDownloadUrl = null;
        } else if (bookManager2 != null) {
            BookInfo bookInfo = bookManager2.addFileToLibrary(context2, downloadedFilePath);
            openImportedBook(bookInfo);

            if (downloadCompletionListener != null) {
                downloadCompletionListener.onComplete(downloadedFilePath);
            }
        }

        // Whatever the outcome, receivers are removed from every attached activity view, but the
        // helper itself is kept for statistics.
        if (openWebBookHelper != null) {
            for (final IMainView view : getAttachedViews()) {
                if (view instanceof Activity) {
                    openWebBookHelper.unregisterReceiver((Activity) view);
                }
            }
        }
    }

    private void openImportedBook(@Nullable BookInfo newlyAddedBookInfo) {
        // A null result means the file could not be added to the library.
        if (newlyAddedBookInfo != null) {
            getViewState().openBook(newlyAddedBookInfo);
        } else {
            getViewState().showMessage(R.string.err_failed_to_add_to_library_downloaded_file, false);
            getViewState().setLoadingScreenVisibility(false, true);
        }
    }

    @Override
    public void onCancelSearchTextInputModeClicked() {
        getViewState().hideSearchTextInputView();
    }

    @Override
    public void onClearSearchQueryClicked(@NonNull String query) {
        // Search callbacks are dropped silently while no library presenter is registered in the
        // store.
        LibraryPresenter presenter = getLibraryPresenter();
        if (presenter != null) {
            presenter.onClearSearchQueryClicked(query);
        }
    }

    @Override
    public void onSearchTextInputModeCancelled(@NonNull String searchQuery) {
        LibraryPresenter presenter = getLibraryPresenter();
        if (presenter != null) {
            presenter.onSearchTextInputModeCancelled(searchQuery);
        }
    }

    @Override
    public void onTextSearched(@NonNull final String query) {
        LibraryPresenter presenter = getLibraryPresenter();
        if (presenter != null) {
            presenter.onTextSearched(query);
        }
    }

    /**
     * A lookup that finds nothing is cached as an empty weak reference, and the next call tries
     * the store again because get() returns null.
     */
    @Nullable
    private LibraryPresenter getLibraryPresenter() {
        LibraryPresenter presenter;
        if (libraryPresenterRef != null) {
            presenter = libraryPresenterRef.get();
        } else {
            presenter = null;
        }
        if (presenter == null) {
            PresenterStore presenterStore = MvpFacade.getInstance().getPresenterStore();
            final String presenterTag = LibraryPresenter.getPresenterTag();
            presenter = (LibraryPresenter) presenterStore.get(presenterTag);
            libraryPresenterRef = new WeakReference<>(presenter);
        }
        return presenter;
    }

    // ============================================================================================
    // BEGIN IBookOpenSupportingPresenter
    // ============================================================================================

    @Override
    public void setPendingPermissionHelper(@Nullable DynamicPermissionsHelper pendingPermissionHelper) {
        this.pendingPermissionHelper = pendingPermissionHelper;
    }

    @Override
    public void showMessage(@StringRes int messageResId, boolean isLongMessage) {
        getViewState().showMessage(messageResId, isLongMessage);
    }

    @Override
    public void showMessage(@NonNull String message, boolean isLongMessage) {
        getViewState().showMessage(message, isLongMessage);
    }

    @Override
    public void setLoadingScreenVisibility(boolean isVisible, boolean isLoadedSuccessfully) {
        getViewState().setLoadingScreenVisibility(isVisible, isLoadedSuccessfully);
    }

    @Override
    public void onLoadBookPropertiesException(@NonNull BookInfo bookInfo, @NonNull Throwable e) {
        // The stack trace is flattened to text for the same dialog used for engine errors, with
        // the fixed code 200.
        String exceptionInfo = Arrays.toString(e.getStackTrace());
        getViewState().showSendEngineErrorDialog(200,
                exceptionInfo, bookInfo.getFilePath());
    }

    @Override
    public void hideOpeningBookFragment() {
        getViewState().hideOpeningBookFragment();
    }

    @Override
    public void openBookInPdfApp(@NonNull BookInfo bookInfo) {
        getViewState().openBookInPdfApp(bookInfo);
    }

    @Override
    public void onBookOpened() {
        getViewState().onBookOpened();
    }

    @Override
    public void openReaderScreen(@NonNull String bookFilePath) {
        getViewState().openReaderScreen(bookFilePath);
    }

    @Override
    public void showOpeningBookFragment(@NonNull BookInfo bookInfo, @Nullable ViewLocation coverImageLocation, @Nullable Drawable coverImageDrawable) {
        // Opening a book suppresses the local-files import request.
        localScanRequestPending = false;
        getViewState().showOpeningBookFragment(bookInfo, coverImageLocation, coverImageDrawable);
    }

    @Override
    public void requestReadExternalStoragePermissionsToOpenBook() {
        // Request code 2 marks permission requests made for opening a book from the library.
        getViewState().requestReadExternalStoragePermissions(2,
                context2.getString(R.string.msg_request_read_sd_explanation_open_book));
    }

    // ============================================================================================
    // END IBookOpenSupportingPresenter
    // ============================================================================================

    @Override
    public void onOpenedBookDataSavedToDB(@NonNull Book bookInfo) {
        // The base class handles the save first. A web download logs import and opening only if it
        // succeeded; an intent import always logs opening and logs import only if a new record was
        // added; with neither helper set, nothing is logged.
        super.onOpenedBookDataSavedToDB(bookInfo);
        // Collect statistics.
        if (isOpeningBook) {
            boolean shouldAddOpenBookLog;
            boolean isImportBookLog;

            if (openWebBookHelper != null) {
                // Загрузка через встроенный браузер.
                isImportBookLog = openWebBookHelper.isLoadedSuccessfully();
                // Clearing the helper here ends the download's lifecycle, and later saves fall
                // into the other branches.
                openWebBookHelper = null;
                shouldAddOpenBookLog = isImportBookLog;
            } else if (incomingFileIntentHandler != null) {
                // Загрузка через приложение, с которого пришел intent с данными.
                isImportBookLog = incomingFileIntentHandler.isNewBookRecordAdded();
                shouldAddOpenBookLog = true;
            } else {
                isImportBookLog = false;
                shouldAddOpenBookLog = false;
            }

            String logReadSource;
            // Обнуляем обработчик интента только после получения модели книги.
            if (incomingFileIntentHandler != null) {
                incomingFileIntentHandler = null;
                // The source label follows the intent handler alone. For example, with only the
                // web helper set, the second label is used and the saved URL is then logged by
                // logEmbeddedBrowserDownloadSource.
                logReadSource = "\u041e\u0442\u043a\u0440\u044b\u0442\u043e \u0438\u0437 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0439";
            } else {
                logReadSource = "\u0412\u0441\u0442\u0440\u043e\u0435\u043d\u043d\u044b\u0439 \u0431\u0440\u0430\u0443\u0437\u0435\u0440";
            }

            BookInfo bookInfo1 = bookInfo.getBookInfo();

            if (isImportBookLog) {
                statisticsHelper.logJustImportedBookDetails(bookInfo1);
            }

            if (shouldAddOpenBookLog) {
                statisticsHelper.logBookOpenReadEvent(bookInfo1, logReadSource);
            }

            // The saved URL is logged only with the label used when no intent handler is set, and
            // then cleared so it is not logged twice.
            if (pendingDownloadUrl != null
                    && logReadSource.equals("\u0412\u0441\u0442\u0440\u043e\u0435\u043d\u043d\u044b\u0439 \u0431\u0440\u0430\u0443\u0437\u0435\u0440")) {
                // Загрузка была произведена во встроенном браузере.
                statisticsHelper.logEmbeddedBrowserDownloadSource(pendingDownloadUrl, bookInfo1);
                pendingDownloadUrl = null;
            }
            // Reset, so later saves of the same or other books log nothing until a new open
            // starts.
            isOpeningBook = false;
        }
    }
}

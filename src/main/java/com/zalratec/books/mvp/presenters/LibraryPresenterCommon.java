package com.zalratec.books.mvp.presenters;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CallSuper;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.zalratec.books.R;
import com.zalratec.books.api.CachedServerBooks;
import com.zalratec.books.api.ErrorInfo;
import com.zalratec.books.api.IServerDataResultListener;
import com.zalratec.books.api.ServerSearchBookInteractor;
import com.zalratec.books.data.ICompletionResultListener;
import com.zalratec.books.data.UserSettings;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.data.book.BookListSortMode;
import com.zalratec.books.data.book.BookManager;
import com.zalratec.books.data.book.OpenedBookHistory;
import com.zalratec.books.gui.views.viewcontroller.BookPaginatorViewController;
import com.zalratec.books.gui.views.viewcontroller.SearchPanelController;
import com.zalratec.books.gui.views.viewcontroller.SortListPanelController;
import com.zalratec.books.interactors.actions.BookListItemClickInteractor;
import com.zalratec.books.interactors.actions.BookListMultiSelectInteractor;
import com.zalratec.books.interactors.actions.DeleteBookInteractor;
import com.zalratec.books.interactors.actions.DeleteBookInteractorCommon;
import com.zalratec.books.interactors.actions.IBookActionsDelegate;
import com.zalratec.books.mvp.views.ILibraryView;
import com.zalratec.books.utils.DynamicPermissionsHelper;
import com.zalratec.books.utils.StatisticsHelper;
import com.zalratec.books.utils.SystemUtils;
import com.zalratec.books.utils.files.FileChooser;
import com.zalratec.books.utils.files.LocalFilesManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnegative;
import javax.inject.Inject;

/**
 * This abstract class declares members and functionality common to the library presenters
 * (for different UI implementations).
 */
@InjectViewState
public abstract class LibraryPresenterCommon extends MvpPresenter<ILibraryView>
        implements BookPaginatorViewController.IScrollToBottomListener,
        SearchPanelController.ISearchPanelDelegate, SortListPanelController.ISortListPanelDelegate,
        BookListMultiSelectInteractor.BookListMultiSelectListener,
        DeleteBookInteractorCommon.IBookDeleteCallbacks, IBookActionsDelegate {
    private static final String TAG = "LibraryPresenterCommon";

    @Inject
    Context context;

    @Inject
    protected BookManager bookManager;

    @Inject
    StatisticsHelper statisticsHelper;

    @Inject
    protected UserSettings userSettings;

    @Inject
    CachedServerBooks cachedServerBooks;

    @Inject
    protected OpenedBookHistory openedBookHistory;

    @Inject
    protected ServerSearchBookInteractor serverSearchInteractor;

    /**
     * Set in loadBookList when a load starts. Cleared once local results are shown or the server
     * merge finishes. onScrolledToTheBottom checks it so no page is requested while a load is
     * running.
     */
    protected AtomicBoolean isLoadingBookList = new AtomicBoolean(false);

    private boolean isImportingFiles = false;

    @Nullable
    private FileChooser fileChooser;

    private boolean isProcessingFiles = false;

    @NonNull
    BookListSortMode sortMode = BookListSortMode.BY_DATE_DESC;
    String searchQuery = "";
    /**
     * Holds the search text still waiting to be logged until its results are known. Null or empty
     * means nothing is pending.
     */
    @Nullable
    private String queryToLog = null;
    /**
     * Together with lastSortMode, records the parameters of the last started load so that
     * identical non-forced loads can be skipped.
     */
    @Nullable
    String lastSearchQuery;

    private BookListSortMode lastSortMode;
    /**
     * Stays -1 until updateBookList gets a non-null list. Search query logging is skipped while it
     * is negative.
     */
    private int lastSearchResultCount = -1;
    int selectedTabIndex = 0;

    /**
     * Null until the first database load. Counts and checks elsewhere treat null as zero books.
     */
    @Nullable
    protected List<BookInfo> localBooksCache = null;
    /**
     * Final; its contents are replaced on each load and then extended with server pages. It is the
     * list passed to the view.
     */
    protected final List<BookInfo> searchedBooksCache = new ArrayList<>();

    private boolean showSearchBarInEmptyList = false;

    final BookListMultiSelectInteractor multiSelectInteractor;

    final BookListItemClickInteractor bookListItemClickInteractor;

    boolean isSearchMode = false;

    private LocalFilesManager localFilesManager;

    /**
     * Only the delayed floating button refresh is posted here. refreshFloatingButtonState removes
     * all callbacks and messages from this handler, so anything else posted to it could be
     * silently dropped.
     */
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    final SystemUtils systemUtils = new SystemUtils();

    /**
     * bookListItemClickInteractor needs multiSelectInteractor, so it must be created second.
     */
    public LibraryPresenterCommon() {
        multiSelectInteractor = new BookListMultiSelectInteractor(this);
        bookListItemClickInteractor = new BookListItemClickInteractor(this.multiSelectInteractor, this);
    }

    /**
     * Returns the tag of this presenter.
     *
     * @return Presenter tag.
     */
    @NonNull
    public static String getPresenterTag() {
        return "library";
    }

    @CallSuper
    public void onCreate() {
        showSearchBarInEmptyList = context.getResources().getBoolean(R.bool.show_search_bar_in_empty_book_list_screen);

        // The saved mode is loaded before refreshSortModes so that the view highlights it.
        this.sortMode = this.userSettings.loadBookListSortMode();
        refreshSortModes();
    }

    @MainThread
    public void onStart() {
        // Not forced: the load is skipped if the query and sort mode match the last load and
        // bookManager already has a list.
        loadBookList(sortMode, searchQuery, false);
    }

    /**
     * Returns {@code true} if the list of books is being loaded.
     *
     * @return {@code true} if books are being loaded.
     */
    public boolean isLoadingBookList() {
        return isLoadingBookList.get();
    }

    /**
     * Returns the interactor used to delete books.
     *
     * @return A book delete interactor object.
     */
    @NonNull
    abstract DeleteBookInteractor getDeleteBookInteractor();

    /**
     * Called after the delete operation is complete. Removes the specified book from the local books
     * cache if it is present there.
     *
     * @param removedBookInfo book to remove from the book list cache.
     */
    void onBookRemoved(@NonNull BookInfo removedBookInfo, @Nullable String searchQuery) {
        if (this.localBooksCache != null) {
            final Iterator<BookInfo> it = this.localBooksCache.iterator();
            while (it.hasNext()) {
                final BookInfo bookInfo = it.next();
                // Books are matched by ID, and only the first match is removed.
                if (bookInfo.getId() == removedBookInfo.getId()) {
                    it.remove();
                    break;
                }
            }
        }
    }

    /**
     * Starts a search for book files stored locally on the device. Requires the user to grant
     * file reading permissions to continue. Books detected in the files will be added to the library.
     *
     * @param activity current activity, will trigger permission request if needed.
     */
    public void scanLocalFilesAfterPermissionCheck(@NonNull Activity activity) {
        final DynamicPermissionsHelper permissionsHelper = new DynamicPermissionsHelper(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                activity.getString(R.string.msg_request_read_sd_explanation_init));
        // The activity must implement IPermissionHelperActivity, otherwise the cast below throws
        // ClassCastException.
        if (!permissionsHelper.checkPermissionsAreGranted(activity)) {
            ((DynamicPermissionsHelper.IPermissionHelperActivity) activity).setPendingPermissionHelper(permissionsHelper);
            DynamicPermissionsHelper.IPermissionRequestResultListener listener = new DynamicPermissionsHelper.IPermissionRequestResultListener() {
                @Override
                public void onAllPermissionsGranted() {
                    startLocalFilesSearch(activity);
                }

                @Override
                public void onAnyPermissionDenied(final boolean isPermanentlyDenied) {
                    if (isPermanentlyDenied) {
                        getViewState().showMessage(R.string.msg_request_read_sd_denied_intent_open, true);
                    } else {
                        getViewState().showMessage(R.string.msg_request_read_sd_denied_init, true);
                    }
                    // A denial clears the processing panel and loading indicator.
                    setProcessingState(false);
                }
            };
            permissionsHelper.requestMissingPermissions(activity, 1, listener);
        } else {
            startLocalFilesSearch(activity);
        }
    }

    /**
     * Opens the file picker to let the user choose local book files. Requires the user to grant
     * file reading and writing permissions to continue.
     *
     * @param activity current activity, will trigger permission request if needed.
     */
    public void chooseLocalBooksWithPermissionCheck(@NonNull Activity activity) {
        final DynamicPermissionsHelper permissionsHelper = new DynamicPermissionsHelper(activity,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                activity.getString(R.string.msg_request_read_sd_explanation_init));
        // The file picker needs both read and write permission. Unlike the scan path, a denial
        // here does not change the processing state.
        if (!permissionsHelper.checkPermissionsAreGranted(activity)) {
            ((DynamicPermissionsHelper.IPermissionHelperActivity) activity).setPendingPermissionHelper(permissionsHelper);
            DynamicPermissionsHelper.IPermissionRequestResultListener listener = new DynamicPermissionsHelper.IPermissionRequestResultListener() {
                @Override
                public void onAllPermissionsGranted() {
                    openLocalFilePicker();
                }

                @Override
                public void onAnyPermissionDenied(final boolean isPermanentlyDenied) {
                    if (isPermanentlyDenied) {
                        getViewState().showMessage(R.string.msg_request_read_sd_denied_intent_open, true);
                    } else {
                        getViewState().showMessage(R.string.msg_request_read_sd_denied_init, true);
                    }
                }
            };
            permissionsHelper.requestMissingPermissions(activity, 1, listener);
        } else {
            openLocalFilePicker();
        }
    }

    /**
     * Starts importing of the selected files and shows the processing panel.
     *
     * @param activity    current activity.
     * @param requestCode request code of the activity result.
     * @param resultCode  result code of the activity result.
     * @param data        data sent in the {@link Activity#onActivityResult} call.
     */
    @MainThread
    public void processSelectedFiles(@NonNull final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        if (this.fileChooser == null) {
            this.fileChooser = new FileChooser();
        }
        // A null result means nothing was chosen, and the else branch resets both processing
        // flags.
        final ArrayList<String> listFiles = this.fileChooser.getFilesListFromActivityResult(requestCode, resultCode, data);
        final Context appContext = activity.getApplicationContext();
        if (listFiles != null && this.bookManager != null) {
            setProcessingState(true);
            if (DynamicPermissionsHelper.checkPermissionIsGranted(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                final ICompletionResultListener<Integer> resultListener = importedBooksCount -> {
                    showImportResult(appContext, importedBooksCount);
                };
                // While this flag is set, edit mode cannot be toggled and updateBookList keeps the
                // loading indicator visible.
                this.isImportingFiles = true;
                setEmptyListPanelVisibility(null, false);

                // Cancel any previous search:
                if (this.localFilesManager != null) {
                    this.localFilesManager.cancel();
                }

                this.localFilesManager = createLocalFilesManager();
                this.localFilesManager.addSelectedFiles(appContext, this.bookManager, listFiles,
                        appContext.getResources().getStringArray(R.array.file_formats_choose_filter), resultListener);
                return;
            }
        } else {
            this.isProcessingFiles = false;
            this.isImportingFiles = false;
        }
    }

    /**
     * A factory method for creating a implementation-specific objects to parse books stored
     * locally on Android device. Such objects can add new books from different sources (
     * files picked by user or Download folder scan)
     *
     * @return An implementation-specific object to conduct scan of books stored on local Android
     * device.
     */
    protected abstract LocalFilesManager createLocalFilesManager();

    private void showImportResult(final Context appContext, final Integer importedBooksCount) {
        final String resultMessage;
        // Null and zero both produce the "no books" message. Null is still passed on, and
        // onBooksImportComplete treats it as an error.
        if (importedBooksCount == null || importedBooksCount == 0) {
            resultMessage = appContext.getString(R.string.msg_no_books_have_been_added);
        } else {
            // The count is passed twice: once to pick the plural form and once as the format
            // argument. For example, 3 picks the form for 3 and inserts "3".
            resultMessage = appContext.getResources().getQuantityString(
                    R.plurals.msg_some_books_have_been_added, importedBooksCount, importedBooksCount);
        }
        onBooksImportComplete(importedBooksCount, resultMessage);
    }

    /**
     * Returns {@code true} if books can be searched on the server.
     *
     * @return {@code true} if book search on the server is allowed.
     */
    protected abstract boolean isAllowedSearchBooksOnServer();

    /**
     * Returns {@code true} if the book list is in edit (multi-select) mode.
     *
     * @return {@code true} if multi-select mode is enabled.
     */
    public boolean isInEditMode() {
        return this.multiSelectInteractor.isMultiSelectModeEnabled();
    }

    public boolean isInSearchMode() {
        return isSearchMode;
    }

    /**
     * Called to refresh action list in app bar.
     */
    public void onOptionsMenuCreated() {
        refreshMultiSelectState();
        refreshEditModeButton();
    }

    /**
     * Called when user requests to toggle edit mode of the book list.
     */
    public void onToggleEditModeClicked() {
        // Edit mode toggles only when no import is running and at least one loaded book exists.
        if (!this.isImportingFiles && this.localBooksCache != null && this.localBooksCache.size() > 0) {
            this.multiSelectInteractor.toggleMultiSelectModeEnabled();
        }
    }

    /**
     * Called when user cancels multi select mode.
     */
    public void onCancelEditModeClicked() {
        this.multiSelectInteractor.cancelMultiSelectMode();
    }

    /**
     * Called when Back is clicked to possible exit edit (multi-select) mode.
     * Return {@code true} if this click was consumed to exit edit mode.
     *
     * @return {@code true} if Back is consumed to cancel edit mode, {@code false} otherwise.
     */
    public boolean onBackButtonClicked() {
        if (this.multiSelectInteractor.isMultiSelectModeEnabled()) {
            this.multiSelectInteractor.toggleMultiSelectModeEnabled();
            return true;
        }
        return false;
    }

    /**
     * Called when user request to delete currently selected books.
     */
    public void onMultiDeleteClicked() {
        final int selectedBooksCount = this.multiSelectInteractor.getSelectedBooksCount();
        if (selectedBooksCount > 0) {
            // If exactly one book is selected, the single-book delete dialog is shown instead of
            // the multi-delete confirmation.
            final BookInfo bookForDeleting = getDeleteBookInteractor().getBookFromSelectionIfOnlySingleBookIsSelected(this.multiSelectInteractor.getSelectedBookIds());
            if (bookForDeleting != null) {
                // Show the book delete dialog instead of multi-delete confirmation dialog if
                // only one book has been selected:
                runOnMainThread(() -> showSingleBookDeleteDialog(bookForDeleting));
            } else {
                runOnMainThread(() -> showMultiDeleteConfirmation(selectedBooksCount));
            }
        }
    }

    private void showSingleBookDeleteDialog(final BookInfo bookForDeleting) {
        getViewState().showDeleteBookConfirmationDialog(bookForDeleting);
    }

    private void showMultiDeleteConfirmation(final int selectedBooksCount) {
        getViewState().showMultiDeleteConfirmationDialog(selectedBooksCount);
    }

    /**
     * Called when users confirms delete action for selected books.
     */
    public void onDeleteSelectedBooksActionConfirmed() {
        // Deletion starts with the current selection first. Only after that is edit mode left and
        // the empty panel and last read book refreshed.
        deleteSelectedBooks(this.searchQuery);
        onCancelEditModeClicked();
        updateEmptyListPanelIfNeeded();
        refreshLastReadBook();
    }

    public void onOpenLastReadBookClicked(@Nullable Activity activity, @NonNull BookInfo bookToOpen) {
        // Clearing queryToLog to an empty string keeps onBooksLoadedFromDB from logging a search
        // query.
        this.searchQuery = "";
        this.queryToLog = "";
        onBookItemClick(activity, bookToOpen);
    }

    private void showBookDeleteDialog(final BookInfo bookForDeleting) {
        getViewState().showDeleteBookConfirmationDialog(bookForDeleting);
    }

    public void onDeleteBookClicked(@NonNull BookInfo bookInfo) {
        runOnMainThread(() -> showBookDeleteDialog(bookInfo));
    }

    /**
     * Called when the user confirms the deletion of a single book.
     */
    public void deleteBook(@NonNull BookInfo bookInfo) {
        getDeleteBookInteractor().deleteBook(bookInfo, this.searchQuery);
    }

    /**
     * Called when user chooses "About book" in the book's context menu.
     */
    public void onAboutBookClicked(@NonNull BookInfo bookInfo) {
        getViewState().openAboutBookScreenForBook(bookInfo);
    }

    /**
     * Called when user makes a long tap on a book item.
     *
     * @param bookInfo info about the selected book
     */
    public void onBookItemLongClick(@NonNull BookInfo bookInfo) {
        this.bookListItemClickInteractor.onBookItemLongClicked(bookInfo);
    }

    /**
     * Called when user want to open the specified book for reading. Responds by opening
     * the book view screen for the specified book.
     *
     * @param activity current activity, used for opening the book view.
     * @param bookInfo information about the open book.
     */
    public abstract void onBookItemClick(@Nullable Activity activity, @NonNull BookInfo bookInfo);

    /**
     * Called when user checks or unchecks the "select all" checkbox. Updates selection status
     * of all books in the current list.
     *
     * @param isSelected The updated checkbox state.
     */
    public void onSelectAllCheckedStateUpdated(boolean isSelected) {
        this.multiSelectInteractor.onSelectAllCheckedStateUpdated(isSelected, this.localBooksCache);
    }

    public boolean isImportingFiles() {
        return isImportingFiles;
    }

    /**
     * Clears the cache of search results.
     */
    public void clearSearchCache() {
        if (this.serverSearchInteractor != null) {
            this.serverSearchInteractor.clearCache();
        }
    }

    @NonNull
    public String getSearchQuery() {
        // Returns an empty string in place of null.
        return this.searchQuery == null ? "" : searchQuery;
    }

    public void resetSearchQueryToLog() {
        this.queryToLog = null;
    }

    private void exitSearchModeOnTouchOutside() {
        getViewState().exitSearchTextInputMode();
    }

    /**
     * Called when user touches the screen outside of the text edit panel.
     */
    public void onTouchedOutsideSearchEditText() {
        runOnMainThread(this::exitSearchModeOnTouchOutside);
    }

    private void exitSearchModeOnContextMenu() {
        getViewState().exitSearchTextInputMode();
    }

    public void afterBookContextMenuShown() {
        runOnMainThread(this::exitSearchModeOnContextMenu);
        runOnMainThread(this::notifyBookContextMenuShown);
    }

    private void notifyBookContextMenuShown() {
        getViewState().afterBookContextMenuShown();
    }

    /**
     * Invoked when user chooses a tab.
     *
     * @param position The position of the selected tab.
     */
    public void onTabSelected(int position) {
        this.selectedTabIndex = position;
        refreshSortModes();
        refreshEditModeButton();
        refreshSearchIcon();
    }

    private void toggleSortSettingsPanel() {
        getViewState().toggleSortSettingsPanelVisibility();
    }

    /**
     * Invoked when user request to make sort options panel visible.
     */
    public void onShowSortSettingsButtonClicked() {
        runOnMainThread(this::toggleSortSettingsPanel);
    }

    public int getSelectedTabIndex() {
        return this.selectedTabIndex;
    }

    /**
     * Handles the signal from UI about the search panel being opened.
     */
    public void onShowSearchPanelClicked() {
        setSearchMode(true, "");
    }

    private void exitSearchModeOnScroll() {
        getViewState().exitSearchTextInputMode();
    }

    /**
     * Handles the signal from UI about book list scrolling being started.
     */
    public void onBookListScrollStarted() {
        runOnMainThread(this::exitSearchModeOnScroll);
    }

    private void setSearchMode(boolean searchModeEnabled, @NonNull String enteredSearchText) {
        // When search mode is turned off, the floating button refresh is posted 100 ms later. Any
        // call to refreshFloatingButtonState in the meantime clears every pending message on
        // mainThreadHandler, so it drops that delayed refresh.
        this.isSearchMode = searchModeEnabled;
        if (searchModeEnabled) {
            refreshFloatingButtonState();
        } else {
            // Update floating button state after a delay:
            this.mainThreadHandler.postDelayed(this::refreshFloatingButtonState, 100);

            // Empty entered text neither logs anything nor changes queryToLog.
            if (enteredSearchText.length() > 0) {
                // If the entered text is already the current query, its results are known and it
                // is logged now, but only when a result count exists. Otherwise it is kept in
                // queryToLog and logged in onBooksLoadedFromDB.
                if (enteredSearchText.equals(getSearchQuery())) {
                    // The entered text is the current query: log it together with whether
                    // any results were found:
                    if (lastSearchResultCount >= 0) {
                        this.statisticsHelper.logBookListSearchQuery(searchQuery, lastSearchResultCount > 0);
                    }
                    this.queryToLog = null;
                } else {
                    this.queryToLog = enteredSearchText;
                }
            }
        }

        refreshLastReadBlockState();
    }

    @Override
    public void onCancelSearchTextInputModeClicked() {
    }

    /**
     * Invoked when the list of files and/or book records is ready to be shown.
     *
     * @param localBooks   The list of books currently available for display.
     * @param searchString Current search string for the book list.
     */
    protected synchronized void onLocalBooksFetched(@Nullable List<BookInfo> localBooks, @Nullable String searchString) {
        // The server path is taken only when server search is allowed, the query is non-empty and
        // an interactor exists. In every other case the local results are shown right away.
        if (isAllowedSearchBooksOnServer() && searchString != null && searchString.length() > 0
                && this.serverSearchInteractor != null) {
            // Searching for a non-empty query string on server; local and server results
            // are merged once the server response is received:
            final IServerDataResultListener<List<BookInfo>> onServerResponseSearchListener = (data, errorInfo) -> handleServerSearchResults(localBooks, searchString, data, errorInfo);

            // 20 is the server page size. If no request is started, the listener runs right away
            // with null data and no error. This shows only the local results and still clears the
            // loading flag.
            if (!this.serverSearchInteractor.searchBooks(searchString, 20, onServerResponseSearchListener)) {
                // No server request has been started, so show the local results only:
                onServerResponseSearchListener.onComplete(null, null);
            }
        } else {
            updateCacheWithLocalBooks(localBooks);

            // A null list does not count as empty here, so the empty-list panel stays hidden when
            // the result is null.
            final boolean isBookListEmpty = localBooks != null && localBooks.isEmpty();

            // The flag must be cleared before updateBookList, because updateBookList reads it to
            // decide whether the loading indicator stays visible.
            this.isLoadingBookList.set(false);
            updateBookList(this.searchedBooksCache);
            setEmptyListPanelVisibility(searchString, isBookListEmpty);
        }
    }

    /**
     * Replaces the contents of the search results cache with the provided list of local books
     * and puts these books into the server books cache.
     *
     * @param localBooks list of local books, may be {@code null}
     */
    protected void updateCacheWithLocalBooks(@Nullable final List<BookInfo> localBooks) {
        this.searchedBooksCache.clear();
        if (localBooks != null) {
            for (BookInfo localBook : localBooks) {
                this.cachedServerBooks.putBookInfo(localBook);
                this.searchedBooksCache.add(localBook);
            }
        }
    }

    private void handleServerSearchResults(final List<BookInfo> localSearchResult, final String searchString,
                                           @Nullable List<BookInfo> data, @Nullable ErrorInfo errorInfo) {
        updateCacheWithLocalBooks(localSearchResult);

        if (data != null) {
            // Remove items which are present in both local and server results (the local item is
            // preferred and will be kept):
            for (BookInfo existingBook : this.searchedBooksCache) {
                // Only local books with a persistent ID are checked against the server results.
                // Other local books never cause a server book to be dropped.
                if (existingBook.hasPersistentId()) {
                    for (final BookInfo requestedBook : data) {
                        // When server IDs match, the local entry is kept but takes the cover URL
                        // from the server entry.
                        if (requestedBook.getServerId() == existingBook.getServerId()) {
                            // The same book was found on server. The local variant is preferred
                            // over the version received from server:
                            existingBook.setCoverPageUrl(requestedBook.getCoverPageUrl());
                            // Removing from data while iterating over data is only valid because
                            // the loop breaks right after the removal. Iterating further would
                            // throw ConcurrentModificationException. It also means at most one
                            // server book is dropped per local book.
                            removeRequestedBook(data, requestedBook);
                            break;
                        } else {
                            // A server book is also treated as a duplicate if any local book has
                            // the same title and the same authors info length:
                            final int authorsInfoLength = requestedBook.getAuthorsInfo().length();
                            boolean isSameBook = false;
                            if (localSearchResult != null && localSearchResult.size() > 0) {
                                for (final BookInfo localBook : localSearchResult) {
                                    final int localAuthorsInfoLength = localBook.getAuthorsInfo().length();
                                    if (requestedBook.getTitle().equals(localBook.getTitle())
                                            && localAuthorsInfoLength == authorsInfoLength) {
                                        isSameBook = true;
                                        break;
                                    }
                                }
                            }
                            if (isSameBook) {
                                // The local variant is preferred over the version received from server:
                                existingBook.setCoverPageUrl(requestedBook.getCoverPageUrl());
                                removeRequestedBook(data, requestedBook);
                                break;
                            }
                        }
                    }
                }
            }

            // Server books that were not dropped are appended after the local ones, so local
            // results always come first in the merged list.
            this.searchedBooksCache.addAll(data);
            this.cachedServerBooks.putBookInfoList(data);
        }

        this.isLoadingBookList.set(false);
        updateBookList(this.searchedBooksCache);

        setEmptyListPanelVisibility(searchString, this.searchedBooksCache.isEmpty());

        if (errorInfo != null) {
            Log.w(TAG, "Error while searching via BooksAPI: " + errorInfo);
            runOnMainThread(() -> getViewState().onError(errorInfo));
        }
    }

    private void removeRequestedBook(@NonNull final List<BookInfo> requestedBooks, @NonNull final BookInfo requestedBook) {
        // Removes the first element equal to the given book.
        requestedBooks.remove(requestedBook);
    }

    /**
     * Starts searching for specified book amongst server books.
     *
     * @param searchQuery search query to be passed to server.
     */
    private synchronized void searchBooksOnServer(@NonNull final String searchQuery) {
        if (isAllowedSearchBooksOnServer() && this.serverSearchInteractor != null) {
            final IServerDataResultListener<List<BookInfo>> onServerResponseSearchListener = (data, errorInfo) -> onServerSearchPageLoaded(data, errorInfo);

            // Search the book list with request to server:
            final boolean searchStarted = this.serverSearchInteractor.searchBooks(
                    searchQuery, 20, onServerResponseSearchListener);
            // The footer progress indicator is shown only if a request was actually started.
            // onServerSearchPageLoaded hides it again.
            if (searchStarted) {
                getViewState().showFooterProgressIndicator(true);
            }
        }
    }

    private void onServerSearchPageLoaded(final List<BookInfo> data, final ErrorInfo errorInfo) {
        getViewState().showFooterProgressIndicator(false);
        // An error wins over any data. With no error, the page is appended to searchedBooksCache
        // and the view is told only how many items were added.
        if (errorInfo != null) {
            // Error occurred, notify the listener about error:
            getViewState().onError(errorInfo);
        } else if (data != null) {
            // Data received successfully:
            this.searchedBooksCache.addAll(data);
            getViewState().onMoreItemsLoaded(data.size());
        } else {
            // No data or error received, report error:
            getViewState().onError(new ErrorInfo("Error: data == null!", -1));
        }
    }

    /**
     * Deletes all currently selected items from file system and removes their records from DB.
     *
     * @param searchText The filter string currently applied to book list.
     */
    @MainThread
    protected void deleteSelectedBooks(@Nullable final String searchText) {
        final DeleteBookInteractor deleteInteractor = getDeleteBookInteractor();
        final Set<Long> selectedBookIds = this.multiSelectInteractor.getSelectedBookIds();
        deleteInteractor.deleteSelectedBooks(selectedBookIds, this.localBooksCache, searchText);
    }

    /**
     * Controls visibility of the panel which displayed when book list cache is empty.
     *
     * @param searchQuery        current search query.
     * @param shouldShowPanel    {@code true} if panel should be displayed.
     */
    protected void setEmptyListPanelVisibility(@Nullable final String searchQuery, final boolean shouldShowPanel) {
        // This is computed from the given query, not from the isSearchMode field.
        final boolean isSearchMode = searchQuery != null && searchQuery.length() > 0;
        runOnMainThread(() -> showEmptyListPanel(shouldShowPanel, isSearchMode));

        refreshFloatingButtonState();

        refreshSearchIcon();
    }

    private void showEmptyListPanel(boolean shouldShowPanel, boolean isSearchMode) {
        getViewState().setEmptyListPanelVisibility(shouldShowPanel, isSearchMode);
    }

    private void exitSearchModeOnOpenBook() {
        getViewState().exitSearchTextInputMode();
    }

    protected void openBook(@NonNull final BookInfo bookInfo, @NonNull final String currentSearchQuery,
                            @NonNull final BookListSortMode currentSortMode) {
        // Ensure search mode is exited:
        runOnMainThread(this::exitSearchModeOnOpenBook);

        // Actually open the book:
        runOnMainThread(() -> openBookView(bookInfo));

        if (currentSearchQuery.length() > 0) {
            // The book was among search results
            this.statisticsHelper.logBookOpenReadEvent(bookInfo, "Поиск");
            this.statisticsHelper.logActionInSearchResults("Чтение книги");
            this.statisticsHelper.logSearchQueryWithBookInfo(bookInfo, currentSearchQuery);
        } else {
            this.statisticsHelper.logBookOpenFromLibraryEvent(bookInfo, currentSortMode);
        }

        this.bookManager.clearBookListCache();
    }

    private void openBookView(final BookInfo bookToOpen) {
        getViewState().openBook(bookToOpen);
    }

    private void updateEmptyListPanelIfNeeded() {
        // A null or empty local cache shows the empty panel for the last loaded query.
        if ((this.localBooksCache == null) || (this.localBooksCache.size() == 0)) {
            setEmptyListPanelVisibility(lastSearchQuery, true);
        }
    }

    /**
     * Called when the book list has been scrolled to the bottom. Requests more search results
     * from the server if a search is active.
     */
    @Override
    public void onScrolledToTheBottom(final int visibleItemsCount) {
        // Paging happens only while a search query is active.
        if (!this.searchQuery.isEmpty()) {
            final String currentQuery = this.searchQuery;
            // More results may be available if the query differs from the last server query or the
            // last server request returned a full page:
            final int requestSkipValue;
            // More pages exist if the server's last query differs from the current one or the last
            // request found exactly a full page of 20. For example, if the last request found 13
            // books, no further page is requested.
            if (this.serverSearchInteractor != null && currentQuery != null
                    && (!currentQuery.equals(this.serverSearchInteractor.getLastSearchQuery()) || this.serverSearchInteractor.getLastRequestFoundBooksCount() == 20)) {
                requestSkipValue = 20;
            } else {
                requestSkipValue = 0;
            }
            // No page is requested while a list load is already running.
            if ((requestSkipValue > 0) && !this.isLoadingBookList()) {
                // Load more search results from server if not already loading any other data:
                searchBooksOnServer(this.searchQuery);
            }
        }
    }

    @Override
    public boolean canDownloadMore(int booksCount) {
        // More items are offered only with a network connection and at least one book already
        // listed.
        return this.systemUtils.isNetworkConnected(this.context) && booksCount > 0;
    }

    void refreshEditModeButton() {
        // The edit button should be visible if a book exists, or search bar is permanently
        // visible, and the first tab is selected:
        final boolean shouldShowEditButton = ((getLocalBooksCount() > 0) || this.showSearchBarInEmptyList)
                && (this.selectedTabIndex == 0);
        runOnMainThread(() -> updateEditModeButtonVisibility(shouldShowEditButton));
    }

    private void updateEditModeButtonVisibility(boolean shouldShowEditButton) {
        getViewState().updateEditModeButtonVisibility(shouldShowEditButton);
    }

    private void refreshSortModes() {
        runOnMainThread(this::updateSortListModes);
    }

    private void updateSortListModes() {
        // The enum ordinal is used as the index into the sort modes array resource, so the enum
        // order must match the array order.
        getViewState().updateSortListModes(R.array.book_list_sort_modes, sortMode.ordinal());
    }

    private int getLocalBooksCount() {
        return (this.localBooksCache == null) ? 0 : this.localBooksCache.size();
    }

    /**
     * Sets the specified list of books in the book list.
     *
     * @param bookInfoList Books to be shown in the book list.
     */
    final void updateBookList(@Nullable List<BookInfo> bookInfoList) {
        // -1 marks a null list, so search result logging is skipped until a real count exists.
        this.lastSearchResultCount = (bookInfoList == null) ? -1 : bookInfoList.size();

        // Computed now, so the posted task uses the state at call time.
        boolean isLoading = this.isImportingFiles() || this.isLoadingBookList.get();

        runOnMainThread(() -> setLoadingIndicatorVisibility(isLoading));
        runOnMainThread(() -> notifyBookListLoaded(bookInfoList));

        // The selection is cleared every time the list is replaced.
        this.multiSelectInteractor.clearSelection();
        refreshMultiSelectState();
    }

    private void setLoadingIndicatorVisibility(final boolean isLoading) {
        getViewState().setIsLoadingIndicatorVisibility(isLoading);
    }

    private void notifyBookListLoaded(final List<BookInfo> bookInfoList) {
        getViewState().onBookListLoaded(bookInfoList);
    }

    /**
     * Removes the specified book items ({@code BookInfo} objects) from the cache.
     *
     * @param bookInfoList list of {@code BookInfo} items to be removed.
     */
    abstract void removeBooksFromCache(@NonNull final Set<BookInfo> bookInfoList);

    @NonNull
    String[] getFileFormatsFilter() {
        return context.getResources().getStringArray(R.array.file_formats_choose_filter);
    }

    @MainThread
    private void loadBookList(@Nullable final BookListSortMode sortMode, @Nullable final String query, boolean forceLoad) {
        // This locks the same monitor as the synchronized methods, so loads do not interleave with
        // sort mode or query changes.
        synchronized (LibraryPresenterCommon.this) {
            if (this.bookManager != null) {
                final String currentScreenName;
                if (query != null && query.length() > 0) {
                    currentScreenName = "Результаты поиска";
                } else {
                    currentScreenName = "Книги";
                }
                // The current screen is logged only on forced loads. Plain onStart reloads do not
                // log it.
                if (forceLoad) {
                    this.statisticsHelper.logCurrentScreen(currentScreenName);
                }

                runOnMainThread(() -> updateCurrentScreenName(currentScreenName));

                final List<BookInfo> bookInfoList = this.bookManager.getBooks();
                // Load the book list if it has not been loaded yet or it is requested explicitly:
                final boolean shouldUseCache = (!forceLoad) && (areEqualNullSafe(query, this.lastSearchQuery)
                        && areEqualNullSafe(sortMode, this.lastSortMode));
                // A load also starts when bookManager has no book list yet, even if the parameters
                // are unchanged.
                if (forceLoad || (bookInfoList == null) || !shouldUseCache) {
                    this.isLoadingBookList.set(true);
                    runOnMainThread(this::showLoadingIndicator); // Show progress bar

                    setEmptyListPanelVisibility(query, false);

                    // Save the last search query to allow checking later on if another request is needed:
                    this.lastSearchQuery = query;
                    this.lastSortMode = sortMode;

                    // Load book list from DB asynchronously:
                    this.bookManager.getBookListAsync(context, sortMode, query, (bookList) -> {
                        onBooksLoaded(query, bookList);
                    });
                }
            }
        }
    }

    private void showLoadingIndicator() {
        getViewState().setIsLoadingIndicatorVisibility(true);
    }

    private void onBooksLoaded(final String query, final List<BookInfo> bookList) {
        onBooksLoadedFromDB(bookList, query);
    }

    private void reloadBookList() {
        loadBookList(this.sortMode, this.searchQuery, true);
    }

    private void updateCurrentScreenName(final String currentScreenName) {
        getViewState().updateCurrentScreenName(currentScreenName);
    }

    private static boolean areEqualNullSafe(@Nullable final Object object1, @Nullable final Object object2) {
        if (object1 == null && object2 == null) {
            return true;
        } else if (object1 != null && object2 != null) {
            return object1.equals(object2);
        } else {
            return false;
        }
    }

    /**
     * Should be called when list of local books is ready for display.
     *
     * @param bookInfoList Valid list of local books.
     */
    protected void onBooksLoadedFromDB(@Nullable List<BookInfo> bookInfoList, @Nullable final String searchQuery) {
        // The selection is reset every time a new list arrives from the database.
        this.multiSelectInteractor.clearSelection();
        this.localBooksCache = bookInfoList;

        // History is validated before refreshLastReadBook reads the last read book from it.
        this.openedBookHistory.validateLastReadBooksHistory();

        refreshLastReadBook();

        refreshEditModeButton();
        onLocalBooksFetched(bookInfoList, searchQuery);

        refreshFloatingButtonState();

        refreshSearchIcon();

        // Unlike onLocalBooksFetched, a null list counts as empty here.
        final boolean isListEmptyUnderCurrentFilter = bookInfoList == null || bookInfoList.size() == 0;

        // Log the pending search query once its results are known:
        final String currentSearchQuery = getSearchQuery();
        // The pending query is logged only once, and only when the loaded list belongs to that
        // same query. It is then cleared.
        if (currentSearchQuery.equals(this.queryToLog) && this.queryToLog.length() > 0) {
            this.statisticsHelper.logBookListSearchQuery(this.queryToLog, !isListEmptyUnderCurrentFilter);
            resetSearchQueryToLog();
        }
    }

    private void refreshLastReadBook() {
        // Update last-read book location:
        long lastReadBookId = this.openedBookHistory.getLastReadBook();
        // -1 means there is no last read book. The cached lookup may also return null, and both
        // cases pass null on.
        BookInfo lastReadBook = lastReadBookId != -1 ? this.bookManager.getCachedBookById(lastReadBookId) : null;
        refreshContinueReading(lastReadBook);
    }

    private void openLocalFilePicker() {
        // The picker does not open while files are being processed. Each opening uses a fresh
        // FileChooser.
        if (this.isProcessingFiles) {
            runOnMainThread(this::showWaitWhileImportingMessage);
        } else {
            this.fileChooser = new FileChooser();
            runOnMainThread(this::openFilePickerView);
            this.statisticsHelper.logCurrentScreen("Встроенный файловый менеджер");
        }
    }

    private void showWaitWhileImportingMessage() {
        getViewState().showMessage(R.string.msg_wait_while_importing, true);
    }

    private void openFilePickerView() {
        getViewState().openFilePicker(this.fileChooser, getFileFormatsFilter());
    }

    private void setProcessingState(boolean isProcessing) {
        this.isProcessingFiles = isProcessing;
        runOnMainThread(() -> setProcessingPanelVisibility(isProcessing));
        runOnMainThread(() -> setLoadingFlagVisibility(isProcessing));
        refreshFloatingButtonState();
    }

    private void setProcessingPanelVisibility(boolean isProcessing) {
        getViewState().setProcessingPanelVisibility(isProcessing);
    }

    private void setLoadingFlagVisibility(boolean isProcessingFiles) {
        getViewState().setIsLoadingIndicatorVisibility(isProcessingFiles);
    }

    /**
     * Updates the state of the floating button.
     *
     * For example, the button should not be visible if search mode is opened.
     */
    void refreshFloatingButtonState() {
        // Cancel any pending delayed refresh:
        this.mainThreadHandler.removeCallbacksAndMessages(null);

        // The floating menu button is hidden if the list is empty and the search query is empty too:
        final List<BookInfo> unfilteredBookList = this.bookManager.getBooks(); // Get the list of all books, not the filtered one to show
        // Uses the unfiltered list so that a search with no matches does not by itself hide the
        // button.
        final boolean isListEmpty = unfilteredBookList == null || unfilteredBookList.size() == 0;
        final boolean isSearchQueryEmpty = this.searchQuery == null || this.searchQuery.length() <= 0;
        final boolean shouldHideFloatingButtonViaEmptySearch = isListEmpty && isSearchQueryEmpty;

        // Hides the floating button if specific modes are enabled:
        final boolean shouldHideFloatingButton = this.multiSelectInteractor.isMultiSelectModeEnabled()
                || this.isSearchMode || this.isLoadingBookList.get() || this.isProcessingFiles
                || shouldHideFloatingButtonViaEmptySearch;

        runOnMainThread(() -> setFloatingButtonVisibility(shouldHideFloatingButton));
    }

    private void setFloatingButtonVisibility(boolean shouldHideFloatingButton) {
        // The flag means "hide", so it is inverted for the view.
        getViewState().setFloatingButtonVisibility(!shouldHideFloatingButton);
    }

    private void refreshContinueReading(@Nullable BookInfo lastReadBook) {
        runOnMainThread(() -> refreshContinueReadingBlock(lastReadBook, false));
        refreshLastReadBlockState();
    }

    private void refreshContinueReadingBlock(BookInfo lastReadBook, boolean showAddNewBooksButton) {
        getViewState().refreshContinueReadingBlock(lastReadBook, showAddNewBooksButton);
    }

    private void refreshLastReadBlockState() {
        // Block for "continue reading" is enabled in normal (non-search/editing) mode only:
        boolean isVisible = !this.multiSelectInteractor.isMultiSelectModeEnabled() && !this.isSearchMode;
        runOnMainThread(() -> setLastReadBookBlockEnabled(isVisible));
    }

    private void setLastReadBookBlockEnabled(boolean isEnabled) {
        getViewState().setLastReadBookBlockEnabled(isEnabled);
    }

    public abstract void onDownloadCancelClicked(@NonNull final BookInfo bookInfo);

    abstract public void onFloatingButtonClicked(@NonNull Activity activity);

    private void refreshSearchIcon() {
        final List<BookInfo> unfilteredBookList = bookManager.getBooks();
        final boolean isListEmpty = unfilteredBookList == null || unfilteredBookList.size() == 0;
        // Search icon is shown on the first tab only, if it is always enabled
        // or the list is not empty:
        final boolean isSearchVisible = this.selectedTabIndex == 0
                && (this.showSearchBarInEmptyList || !isListEmpty);
        runOnMainThread(() -> updateSearchIconVisibility(isSearchVisible));
    }

    private void updateSearchIconVisibility(boolean isSearchVisible) {
        getViewState().updateSearchIconVisibility(isSearchVisible);
    }

    /**
     * Starts the search for local book files in the Downloads folder.
     *
     * @param activity current activity, for permission check.
     */
    private void startLocalFilesSearch(@NonNull Activity activity) {
        // The permission is checked again here. If it is missing, nothing starts and the
        // processing state is left unchanged.
        if (DynamicPermissionsHelper.checkPermissionIsGranted(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            if (bookManager != null) {
                setProcessingState(true);
                this.isImportingFiles = true;

                final Context appContext = activity.getApplicationContext();
                ICompletionResultListener<Integer> resultListener = importedBooksCount -> showDownloadsImportResult(appContext, importedBooksCount);

                // Cancel any previous search:
                if (this.localFilesManager != null) {
                    this.localFilesManager.cancel();
                }

                this.localFilesManager = createLocalFilesManager();
                // Only the public Downloads folder is scanned.
                final String downloadsFolderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
                final HashSet<String> searchFolders = new HashSet<>(Collections.singletonList(downloadsFolderPath));
                // Scanning uses the search filter, while picked files use the choose filter.
                String[] searchFileFormats = activity.getResources().getStringArray(R.array.file_formats_search_filter);
                this.localFilesManager.startSearch(appContext, this.bookManager, searchFolders,
                        searchFileFormats, resultListener, "Автозагрузка с устройства");
            }
        }
    }

    private void showDownloadsImportResult(final Context appContext, final Integer importedBooksNumber) {
        String resultMessage;
        if (importedBooksNumber == null || importedBooksNumber == 0) {
            resultMessage = appContext.getString(R.string.msg_no_books_have_been_added_from_downloads);
        } else {
            resultMessage = appContext.getResources().getQuantityString(
                    R.plurals.msg_some_books_have_been_added_from_downloads, importedBooksNumber, importedBooksNumber);
        }
        onBooksImportComplete(importedBooksNumber, resultMessage);
    }

    /**
     * Should be called after new books have been added via Library UI (opening or directory scanning
     * operations).
     *
     * @param newlyAddedBooksCount number of newly added books or {@code null} to indicate error.
     * @param importResultMessage  a message about import result for displaying to user.
     */
    protected void onBooksImportComplete(@Nullable Integer newlyAddedBooksCount, @NonNull final String importResultMessage) {
        // Null shows no message and does not reload. Zero shows the message only. A positive count
        // hides the empty panel, reloads and shows the message. Both import flags are reset in
        // every case.
        if (newlyAddedBooksCount != null) {
            if (newlyAddedBooksCount > 0) {
                setEmptyListPanelVisibility(null, false);
                reloadBookList(); // reload content of the Library to show newly added books
            }
            runOnMainThread(() -> showMessage(importResultMessage));
        }
        this.isImportingFiles = false;
        setProcessingState(false);
    }

    private void showMessage(String importResultMessage) {
        getViewState().showMessage(importResultMessage, true);
    }

    /**
     * Synchronizes selected books state between view and model.
     */
    private void refreshMultiSelectState() {
        final boolean isMultiSelectModeEnabled = this.multiSelectInteractor.isMultiSelectModeEnabled();

        if (isMultiSelectModeEnabled) {
            // Multi-select mode exits search text input mode:
            runOnMainThread(this::exitSearchInputModeOnMultiSelect);
        }

        runOnMainThread(() -> setEditModeEnabled(isMultiSelectModeEnabled));

        if (isMultiSelectModeEnabled) {
            // The IDs are captured now and shown later on the main thread.
            final Set<Long> selectedBookIds = this.multiSelectInteractor.getSelectedBookIds();
            runOnMainThread(() -> notifyBooksSelected(selectedBookIds));
        }
    }

    private void exitSearchInputModeOnMultiSelect() {
        getViewState().exitSearchTextInputMode();
    }

    private void setEditModeEnabled(boolean isEnabled) {
        getViewState().setEditBookListModeEnabled(isEnabled);
    }

    private void notifyBooksSelected(Set<Long> selectedBookIds) {
        getViewState().onBooksSelected(selectedBookIds, getLocalBooksCount(), false);
    }

    private void notifyBooksDeleted(Set<Integer> removedBookIds) {
        getViewState().onBooksDeleted(removedBookIds);
    }

    /**
     * Checks if the specified book should be removed from the currently shown book list.
     * Used as check within the {@link #beforeBookDeleted(BookInfo)} method.
     *
     * @param deletingBook book state which will be deleted.
     * @return {@code true} if specified book should be removed from book list.
     */
    boolean shouldRemoveDeletedBookFromCurrentBookList(@NonNull final BookInfo deletingBook) {
        // Returns true by default. Overriding it to return false keeps the book in localBooksCache
        // in beforeBookDeleted.
        return true;
    }

    /**
     * Returns the first index whose book has a persistent ID equal to the given book's ID, or -1.
     * Null entries and books without a persistent ID never match.
     */
    static int indexOfBook(@NonNull final List<BookInfo> bookList, @NonNull final BookInfo bookInfoToFind) {
        final int listSize = bookList.size();
        for (int i = 0; i < listSize; i++) {
            final BookInfo nextBook = bookList.get(i);
            // Only books with a persistent ID are matched by ID:
            if (nextBook != null && nextBook.hasPersistentId() && nextBook.getId() == bookInfoToFind.getId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Runs the passed {@link Runnable} in main (UI) thread.
     *
     * @param runnable a {@code Runnable} object to run.
     */
    private void runOnMainThread(Runnable runnable) {
        this.systemUtils.executeInMainThread(runnable);
    }

    @Override
    public synchronized void onSortModeSelectedByIndex(@Nonnegative int sortModeIdx) {
        // Sort mode can only be changed on the first tab.
        if (this.selectedTabIndex == 0) {
            // Change sort mode on the first tab only:
            final BookListSortMode[] allSortModes = BookListSortMode.values();
            // An index past the end of the enum values, or equal to the current mode, is ignored.
            // The new mode is saved before the forced reload.
            if (sortModeIdx < allSortModes.length && sortMode.ordinal() != sortModeIdx) {
                // Sort mode has changed:
                final BookListSortMode newSortMode = allSortModes[sortModeIdx];
                this.userSettings.saveBookListSortMode(newSortMode);
                this.sortMode = newSortMode;
                reloadBookList();
            }
        }
    }

    @Override
    public synchronized void onTextSearched(@NonNull String searchQuery) {
        // An unchanged query causes no reload.
        if (!searchQuery.equals(this.searchQuery)) {
            this.searchQuery = searchQuery;
            reloadBookList();
        }
    }

    @Override
    public void onClearSearchQueryClicked(@NonNull String previousQuery) {
        // Log previous search query before clearing it, but only if a non-empty query was cleared:
        final String searchQuery = this.searchQuery;
        // Logs only when the cleared query and the current query are both non-empty and a result
        // count is known.
        if (previousQuery.length() > 0 && this.lastSearchResultCount >= 0 && searchQuery.length() > 0) {
            statisticsHelper.logBookListSearchQuery(searchQuery, this.lastSearchResultCount > 0);
        }
        clearSearchCache();
    }

    @Override
    public void onSearchTextInputModeCancelled(@NonNull String previousQuery) {
        // The server search cache is cleared before leaving search mode.
        clearSearchCache();
        setSearchMode(false, previousQuery);
    }

    @Override
    public void onBookListSelectionChanged(boolean isMultiSelectEnabled, @NonNull Set<Long> selectedBookIds) {
        refreshMultiSelectState();
        refreshLastReadBlockState();
        refreshFloatingButtonState();
    }

    @Override
    public void openBook(@NonNull BookInfo availableBook) {
        openBook(availableBook, this.searchQuery, this.sortMode);
    }

    @Override
    public void beforeBookDeleted(@NonNull BookInfo deletingBook) {
        final List<BookInfo> fullBookList = this.localBooksCache;
        if (shouldRemoveDeletedBookFromCurrentBookList(deletingBook) && fullBookList != null) {
            // Holds positions in localBooksCache, not book IDs, even though the view method names
            // the parameter as IDs.
            final Set<Integer> removedIndices = new HashSet<>();
            // Nothing is removed if the book is not found in the list:
            final int bookIndex = indexOfBook(fullBookList, deletingBook);
            if (bookIndex >= 0) {
                fullBookList.remove(bookIndex);
                removedIndices.add(bookIndex);
                runOnMainThread(() -> notifyBooksDeleted(removedIndices));
            }
        }
    }

    @Override
    public void afterBookDeleted(@NonNull BookInfo deletedBook, @Nullable String searchQuery) {
        onBookRemoved(deletedBook, searchQuery);
        updateEmptyListPanelIfNeeded();
        refreshLastReadBook();
        // Any single deletion ends multi-select mode.
        if (this.multiSelectInteractor.isMultiSelectModeEnabled()) {
            this.multiSelectInteractor.cancelMultiSelectMode();
        }
    }

    @Override
    public void beforeBooksRemoved(@NonNull Set<Integer> removedBookIds) {
        runOnMainThread(() -> notifyBooksRemoved(removedBookIds));
        // The edit button is re-evaluated because it may need to disappear once no books are left.
        refreshEditModeButton(); // Edit mode button may disappear if there will be no books left.
    }

    @Override
    public void afterBooksRemoved(@NonNull Set<Integer> removedBookIds, @NonNull Set<BookInfo> removedBooks) {
        // Remove the books from the books cache:
        removeBooksFromCache(removedBooks);

        if (this.multiSelectInteractor.isMultiSelectModeEnabled()) {
            // Stop displaying the multi-select mode icons and restore the normal state of the screen:
            this.multiSelectInteractor.cancelMultiSelectMode();
        }
    }

    private void notifyBooksRemoved(Set<Integer> removedBookIds) {
        getViewState().onBooksDeleted(removedBookIds);
    }
}

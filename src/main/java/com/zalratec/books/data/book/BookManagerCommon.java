/*
 * Keeps the reader's book library: it reads stored book records and their authors into BookInfo
 * objects, holds the last loaded list, and caches entries by id. It also holds the single current
 * Book. openBook opens that Book on the shared reader engine, and closeBook saves the read
 * position before closing it. The engine reports back through engBookGetMessage, which marks the
 * book opened and restores its position. An activity must be bound with bindActivity to receive
 * engine notifications, and free releases it only for that same activity. List loads, removals and
 * server queries run off the main thread, and their callbacks are posted back to it; subclasses
 * supply getBookInfo to build each BookInfo.
 */
package com.zalratec.books.data.book;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.CallSuper;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.util.LongSparseArray;

import com.obrovex.engbook.bookobj.AlBookEng;
import com.obrovex.engbook.forpublic.AlEngineNotifyForUI;
import com.obrovex.engbook.forpublic.AlFileDecrypt;
import com.obrovex.engbook.forpublic.EngBookListener;
import com.obrovex.engbook.forpublic.EngBookMyType;
import com.zalratec.books.data.ICompletionEventListener;
import com.zalratec.books.data.ICompletionResultExcListener;
import com.zalratec.books.data.ICompletionResultListener;
import com.zalratec.books.data.PdfAppParams;
import com.zalratec.books.data.db.Author;
import com.zalratec.books.data.db.BookInfoSqliteStorage;
import com.zalratec.books.data.db.BookRecord;
import com.zalratec.books.data.db.Bookmark;
import com.zalratec.books.data.db.LocalStorage;
import com.zalratec.books.data.db.Quote;
import com.zalratec.books.data.preloadedbooks.PreloadedBooksManager;
import com.zalratec.books.utils.Prefs;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.BookDetailsLoadTask;
import unnamed.BookInfoSaveTask;

public abstract class BookManagerCommon implements EngBookListener {
    private static final String TAG = BookManagerCommon.class.getSimpleName();

    public static final String BOOKS_SUBFOLDER_NAME = "books";
    public static final String COVER_PAGES_SUBFOLDER_NAME = "coverpages";

    protected final ReaderEngineManager readerEngineManager = new ReaderEngineManager();
    /**
     * The one book opened through openBook, or null. It is replaced only when a book with a
     * different id is opened, and it is reset to null when opening fails.
     */
    Book currentBook;

    protected final LocalStorage localStorage;
    private final BookInfoSqliteStorage bookInfoStorage;
    private final Handler mainHandler;

    protected final String coverPagesLocationPath;

    /**
     * The last list loaded by getBookListSync or onBookListLoaded. It is null before the first
     * load, after a failed load, and after clearBookListCache, which every open, add and detail
     * sync calls.
     */
    @Nullable
    private List<BookInfo> bookList;
    /**
     * Books by id, filled by every list load. Entries are removed only by clearBookListCache, a
     * failed load or removeBooksAsync, so a filtered load adds to the entries already present
     * instead of replacing them.
     */
    @NonNull
    private final LongSparseArray<BookInfo> bookCache = new LongSparseArray<>();

    /**
     * The hashCode of the activity last passed to bindActivity, or -1 when none is bound.
     * bindActivity and free change it under the lock, while openBook reads it without the lock.
     */
    private volatile int boundActivityHash = -1;

    final PdfAppParams pdfAppParams;

    final PreloadedBooksManager preloadedBooksManager;

    /**
     * The caller's callback for the pending preload deploy. notifyPreloadDeployed calls it once
     * and clears it, and free drops it.
     */
    private ICompletionEventListener deployListener;

    BookManagerCommon(@NonNull final Context context,
                      @NonNull final Prefs prefs,
                      @NonNull final LocalStorage localStorage,
                      @NonNull final Handler mainHandler) {
        this.localStorage = localStorage;
        this.mainHandler = mainHandler;

        // Cover images go in the coverpages folder under the app's private files directory. The
        // path field is set before the folder is checked, so it holds the path even if the folder
        // cannot be created.
        final File rootDir = context.getFilesDir();

        final File coverPagesRootDir = new File(rootDir, COVER_PAGES_SUBFOLDER_NAME);
        coverPagesLocationPath = coverPagesRootDir.getPath();

        pdfAppParams = new PdfAppParams(context);

        // mkdirs is tried when the folder is missing or unreadable. A failure throws nothing, so
        // later writes of cover files can still fail.
        if (!coverPagesRootDir.exists() || !coverPagesRootDir.canRead()) {
            if (!coverPagesRootDir.mkdirs()) {
                new StringBuilder("Failed to create directories: ").append(coverPagesRootDir.getPath());
            }
        }

        // Created after coverPagesLocationPath is set, so the manager receives the final path
        // together with this instance.
        preloadedBooksManager = new PreloadedBooksManager(this, prefs, coverPagesLocationPath);

        bookInfoStorage = new BookInfoSqliteStorage(context, localStorage);
    }

    /**
     * Starts a new plain thread on every call, with no queueing or cancelling. When two calls
     * overlap, the one that finishes last sets bookList, and each callback runs on the main thread
     * through onBookListLoaded.
     */
    @MainThread
    public void getBookListAsync(@NonNull final Context context,
                                 @Nullable final BookListSortMode sortMode,
                                 @Nullable final String filterPhrase,
                                 @Nullable final ICompletionResultListener<List<BookInfo>> callback) {
        new Thread(() -> loadBookListInBackground(context, sortMode, filterPhrase, callback)).start();
    }

    private void loadBookListInBackground(@NonNull final Context context,
                                          @Nullable final BookListSortMode sortMode,
                                          @Nullable final String filterPhrase,
                                          @Nullable final ICompletionResultListener<List<BookInfo>> callback) {
        // getBookListSync has already stored the list and cache. onBookListLoaded stores them
        // again and then posts the result.
        final List<BookInfo> bookInfoList = getBookListSync(context, sortMode, filterPhrase);

        onBookListLoaded(bookInfoList, callback);
    }

    /**
     * Replaces bookList, adds each entry to the cache by id, and posts the callback to the main
     * handler, so the listener runs on the main thread.
     */
    @WorkerThread
    protected synchronized void onBookListLoaded(@Nullable final List<BookInfo> bookInfoList,
                                    @Nullable final ICompletionResultListener<List<BookInfo>> callback) {
        bookList = bookInfoList;

        if (bookList != null) {
            for (final BookInfo info : bookList) {
                bookCache.put(info.getId(), info);
            }
        }

        // A null list is still delivered, and that is how a failed load reaches the caller.
        if (callback != null) {
            mainHandler.post(() -> notifyBookListListener(callback, bookInfoList));
        }
    }

    private static void notifyBookListListener(@NonNull final ICompletionResultListener<List<BookInfo>> listener,
                                               @Nullable final List<BookInfo> bookInfoList) {
        listener.onComplete(bookInfoList);
    }

    /**
     * Loads the filtered and sorted list, flags each entry whose file extension the PDF app can
     * handle, and refreshes bookList and the cache. On any exception it returns null and empties
     * both, which callers see as a failed load.
     */
    @Nullable
    @WorkerThread
    public synchronized List<BookInfo> getBookListSync(@NonNull final Context context,
                                                       @Nullable final BookListSortMode sortMode,
                                                       @Nullable final String filterPhrase) {
        List<BookInfo> bookInfoList = null;

        try {
            bookInfoList = getBookList(context, sortMode, filterPhrase);
            bookList = bookInfoList;
            for (final BookInfo info : bookInfoList) {
                if (pdfAppParams.canHandleFileType(info.getFileExtension())) {
                    info.forPdfApp = true;
                }
                bookCache.put(info.getId(), info);
            }
            // The position saved by saveCurrentBookReadPositionAsync reaches the database
            // asynchronously. Copying the open book's in-memory read position into the cached
            // entry keeps the list in step with the reader.
            final Book currentBook = getCurrentBook();
            if (currentBook != null && currentBook.isOpened()) {
                final BookInfo bookInfo = currentBook.getBookInfo();

                final BookInfo cachedBookInfo = bookCache.get(bookInfo.getId());
                if (cachedBookInfo != null) {
                    cachedBookInfo.setReadPosition(bookInfo.getReadPosition());
                }
            }

        } catch (final Exception ignored) {
            bookInfoList = null;
            bookList = null;
            bookCache.clear();
        }

        return bookInfoList;
    }

    /**
     * Reads straight from local storage and bypasses the cache, attaching the book's authors. It
     * returns null whenever getBookInfo returns null for the record.
     */
    @Nullable
    public BookInfo getBookById(@NonNull final Context context,
                                final long bookId) {
        final BookRecord bookRecord = localStorage.getBookById(context, bookId);
        return bookInfoWithAuthors(bookRecord, localStorage.getAuthorsForBook(context, bookId));
    }

    /**
     * Finds only books from an earlier list load. It returns null after clearBookListCache and for
     * ids that were never loaded.
     */
    @Nullable
    public BookInfo getCachedBookById(final long bookId) {
        return bookCache.get(bookId);
    }

    /**
     * Drops the books from the in-memory list and cache at once on the calling thread. It then
     * deletes cover files, approved book files and the stored records on an io thread, and calls
     * the callback on the main thread. removeBooksFromStorage catches its own exceptions and
     * returns true, so the callback is called even when part of the removal did not happen.
     */
    @SuppressLint("CheckResult")
    @MainThread
    public void removeBooksAsync(@NonNull final Context context,
                                 @NonNull final Set<BookInfo> bookInfoSet,
                                 @Nullable final ICompletionEventListener callback) {

        for (final BookInfo bookInfo : bookInfoSet) {
            final List<BookInfo> books = bookList;
            if (books != null) {
                // The list removal uses BookInfo's equals, while the cache is keyed by id.
                books.remove(bookInfo);
            }
            bookCache.remove(bookInfo.getId());
        }

        Single.fromCallable(() -> removeBooksFromStorage(context, bookInfoSet))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> notifyBooksRemoved(callback, result),
                        error -> logRemoveBooksError(error));
    }

    /**
     * For each non-null book it deletes the cover image, then deletes the book file when
     * shouldDeleteBookFileWithBookRecord allows it. It then removes all the records in one storage
     * call. An exception stops the loop and skips the record removal, and true is returned in
     * every case.
     */
    private Boolean removeBooksFromStorage(@NonNull final Context context,
                                           @NonNull final Set<BookInfo> bookInfoSet) throws Exception {
        try {
            for (final BookInfo bookInfo : bookInfoSet) {
                if (bookInfo != null) {
                    deleteCoverPageFile(bookInfo);
                    // By default only files copied from the app's assets are deleted, so other
                    // book files stay on disk.
                    if (context != null && shouldDeleteBookFileWithBookRecord(context, bookInfo)) {
                        final File bookFile = new File(bookInfo.getFilePath());
                        if (!bookFile.delete()) {
                            new StringBuilder("removeBook: failed to delete file: '").append(bookFile.getPath()).append("'");
                        }
                    }
                }
            }
            localStorage.removeBooks(context, bookInfoSet);
        } catch (Exception ignored) {

        }
        return true;
    }

    private static void notifyBooksRemoved(@Nullable final ICompletionEventListener callback, Boolean result) throws Exception {
        if (callback != null) {
            callback.onComplete();
        }
    }

    private static void logRemoveBooksError(Throwable e) throws Exception {
        new StringBuilder("Error happened while removing books: ").append(e.getMessage());
    }

    @MainThread
    public void removeBookAsync(@NonNull final Context context,
                                @NonNull final BookInfo bookInfo,
                                @Nullable final ICompletionEventListener callback) {
        // Wraps the single book in a mutable one-element set for removeBooksAsync.
        final Set<BookInfo> bookInfoSet = new HashSet<>(Collections.singleton(bookInfo));
        removeBooksAsync(context, bookInfoSet, callback);
    }

    public ReaderEngineManager getReaderEngineManager() {
        return readerEngineManager;
    }

    public AlBookEng getBookEngine() {
        return getReaderEngineManager().bookEngine;
    }

    @NonNull
    public LocalStorage getLocalStorage() {
        return localStorage;
    }

    @Nullable
    public Book getCurrentBook() {
        return currentBook;
    }

    @Nullable
    public List<BookInfo> getBooks() {
        return bookList;
    }

    public String getCoverPagesLocationPath() {
        return coverPagesLocationPath;
    }

    /**
     * Throws FileNotFoundException when the file is missing or unreadable, before the engine or
     * currentBook is touched. It configures the engine, reuses or creates the Book, applies the
     * profile parameters and opens the book. It returns null when opening fails. The opened flag
     * itself is set later, when the engine sends OPENBOOK to engBookGetMessage.
     */
    public Book openBook(@NonNull final BookInfo bookInfo) throws FileNotFoundException {
        // The cache is cleared first, so getCachedBookById returns null until the next list load,
        // even if the file check below throws.
        clearBookListCache();

        boolean res;
        int boundActivityHash;

        boundActivityHash = this.boundActivityHash;

        final File file = new File(bookInfo.getFilePath());
        if (!file.exists() || !file.canRead()) {
            throw new FileNotFoundException();
        }

        setupEngineForBook(bookInfo);

        // A Book with the same id is reused, so only a different id, or a null after a failed
        // open, leads to a new Book.
        if (currentBook == null || currentBook.getBookInfo().getId() != bookInfo.getId()) {
            currentBook = createNewBook(bookInfo);
        }

        final ReaderEngineManager readerManager = readerEngineManager;
        final Book book = currentBook;

        // The current profile parameters go into the engine before every open, so each open uses
        // the present settings.
        readerManager.bookEngine.setNewProfileParameters(readerManager.profileParameters);

        res = book.open(readerManager.bookOpenOptions);

        // Clearing currentBook on failure makes the next openBook create a fresh Book, even for
        // the same id.
        if (!res) {
            new StringBuilder("Failed to reopen book: ").append(currentBook.getBookInfo().getDescription());
            currentBook = null;
        }

        if (currentBook != null) {
            // Set after every successful open, on a reused Book as well as on a new one.
            currentBook.removeDuplicateChapter = true;
        }

        return currentBook;
    }

    /**
     * Builds a Book on the shared engine. It is protected, so a subclass can return its own Book
     * type.
     */
    @NonNull
    protected Book createNewBook(@NonNull final BookInfo bookInfo) {
        final ReaderEngineManager readerManager = readerEngineManager;
        return new Book(bookInfo, readerManager.bookEngine);
    }

    /**
     * The base version calls setupEngine with null for every book. An override receives the
     * BookInfo before the Book is created or opened.
     */
    protected void setupEngineForBook(@NonNull final BookInfo bookInfo) {
        final ReaderEngineManager readerManager = readerEngineManager;
        readerManager.setupEngine(null);
    }

    /**
     * The position is saved first, because the save reads it from the book and skips a book that
     * is not opened. It returns true when there is no current book, otherwise the result of
     * Book.close. currentBook stays set after closing.
     */
    public boolean closeBook(final Context context) {
        saveCurrentBookReadPositionAsync(context);

        if (currentBook == null) {
            return true;
        }

        return currentBook.close();
    }

    /**
     * Only the activity that was bound can release the engine owner and the storage activity. A
     * call from any other activity, for example an older one finishing after a newer one was
     * bound, is ignored.
     */
    public synchronized void free(@NonNull final Activity activity) {
        int activityHash = activity.hashCode();
        if (activityHash == boundActivityHash) {
            // Dropping deployListener means a deploy that finishes later no longer calls back into
            // the released activity.
            deployListener = null;

            ReaderEngineManager readerManager = readerEngineManager;

            readerManager.bookEngine.freeOwner();
            localStorage.releaseActivity();

            boundActivityHash = -1;
        }
    }

    /**
     * Called before any change that makes the list stale. The next getBookListSync rebuilds both
     * the list and the cache.
     */
    public synchronized void clearBookListCache() {
        bookList = null;
        bookCache.clear();
    }

    /**
     * Binding the same activity again does nothing. A different activity replaces the binding, is
     * handed to local storage, and becomes the engine's notification target through
     * AlEngineNotifyForUI. The activity must implement EngBookListener, otherwise a
     * RuntimeException is thrown before storage or the engine is touched.
     */
    public synchronized void bindActivity(@NonNull final Activity activity) {
        if (activity.hashCode() != boundActivityHash) {
            new StringBuilder("Attaching activity: ").append(activity);
            boundActivityHash = activity.hashCode();

            if (!(activity instanceof EngBookListener)) {
                throw new RuntimeException("Activity MUST implement EngBookListener!");
            }

            localStorage.setActivity(activity);

            AlEngineNotifyForUI forNotify = new AlEngineNotifyForUI();
            forNotify.appInstance = activity.getApplicationContext();
            forNotify.hWND = (EngBookListener) activity;

                getReaderEngineManager().bookEngine.initializeOwner(forNotify);

        }
    }


    public boolean arePreloadedBooksDeployed() {
        return preloadedBooksManager.arePreloadedBooksDeployed();
    }

    /**
     * Stores the caller's callback in deployListener and gives the manager a wrapper, so free can
     * cancel the callback. A second call before the first completes replaces the first callback,
     * which is then never called.
     */
    public void deployPreloadedBooksAsync(@NonNull final Context context,
                                          @NonNull final ICompletionEventListener callback,
                                          boolean deployOnes) {
        deployListener = callback;

        final ICompletionEventListener notifierListener = () -> notifyPreloadDeployed();
        preloadedBooksManager.deployPreloadedBooksAsync(context, notifierListener, deployOnes);
    }

    /**
     * Runs when the preloaded-books manager reports completion, and calls the stored listener at
     * most once.
     */
    private void notifyPreloadDeployed() {
        if (deployListener != null) {
            deployListener.onComplete();
            deployListener = null;
        }
    }

    public void deployPreloadedBooksAsync(@NonNull final Context context,
                                          @NonNull final ICompletionEventListener callback) {
        deployPreloadedBooksAsync(context, callback, false);
    }

    /**
     * Loads server copies without their authors, for the async variant.
     */
    private List loadServerBookCopies(@NonNull final Context context) throws Exception {
        return getServerBookCopies(context, false);
    }


    /**
     * Queries on an io thread and delivers the list on the main thread. On error the callback is
     * never called, and the error goes to logServerBookCopiesError instead.
     */
    @SuppressLint("CheckResult")
    @MainThread
    public void getServerBookCopiesAsync(@NonNull final Context context,
                                         @NonNull final ICompletionResultListener<List<BookInfo>> callback) {

        Single.fromCallable(() -> loadServerBookCopies(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onComplete,
                        error -> logServerBookCopiesError(error));
    }

    private static void logServerBookCopiesError(Throwable e) throws Exception {
        new StringBuilder("Error happened while get server book copies: ").append(e.getMessage());
    }

    /**
     * Returns an empty list, never null, when storage has no records. With loadAuthors set it runs
     * one author query per record. Records for which getBookInfo returns null are dropped.
     */
    @NonNull
    public List<BookInfo> getServerBookCopies(@NonNull final Context context, boolean loadAuthors) {
        final List<BookInfo> bookInfoList = new ArrayList<>();

        final List<BookRecord> bookRecords = localStorage.getServerBookCopies(context, null);
        if (bookRecords != null) {
            for (final BookRecord bookRecord : bookRecords) {
                BookInfo bookInfo;

                if (loadAuthors) {
                    final List<Author> authors = localStorage.getAuthorsForBook(context, bookRecord.getId());
                    bookInfo = bookInfoWithAuthors(bookRecord, authors);
                } else {
                    bookInfo = getBookInfo(bookRecord);
                }

                if (bookInfo != null) {
                    bookInfoList.add(bookInfo);
                }
            }
        }

        return bookInfoList;
    }


    /**
     * Stores a downloaded book with its server ids, title and authors, and returns its BookInfo.
     * The file is not checked here, unlike in addFileToLibrary. When storage returns no record,
     * getBookInfo is called with null.
     */
    @WorkerThread
    public BookInfo addServerBookToLibrary(@NonNull final Context context,
                                           @NonNull final String bookFilePath,
                                           long serverBookId,
                                           @NonNull final String title,
                                           @Nullable final List<String> authors,
                                           long serverUserId) {
        clearBookListCache();

        final File file = new File(bookFilePath);

        BookRecord bookRecord;
        bookRecord = localStorage.addBookFromServer(context, file, serverUserId, serverBookId, title, authors);
        if (bookRecord == null) {
            new StringBuilder("Failed to save book record for ").append(file.getPath());
        }

        return getBookInfo(bookRecord);
    }

    /**
     * Does nothing, and never calls back, when no book is current. Otherwise it clears the list
     * cache and runs a BookDetailsLoadTask on the current book, with a BookDetailsCollector given
     * the storage and the cover folder path.
     */
    @MainThread
    public void synchronizeBookDetailsAsync(@NonNull final Context context,
                                            @NonNull final ICompletionResultExcListener<Boolean> callback) {
        if (currentBook != null) {
            clearBookListCache();

            final BookDetailsCollector detailsCollector = new BookDetailsCollector(localStorage, coverPagesLocationPath);
            final BookDetailsLoadTask detailsLoaderTask = new BookDetailsLoadTask(context, bookInfoStorage, detailsCollector, callback);
            detailsLoaderTask.execute(currentBook);
        }
    }

    /**
     * Runs two blocking queries on the calling thread and stores the results in bookInfo as
     * returned.
     */
    @WorkerThread
    public void loadUserDataForBook(@NonNull final BookInfoWithUserData bookInfo) {
        final List<Quote> quotes = bookInfoStorage.loadQuotes(bookInfo.getId());
        final List<Bookmark> bookmarks = bookInfoStorage.loadBookmarks(bookInfo.getId());

        bookInfo.setBookmarks(bookmarks);
        bookInfo.setQuotes(quotes);
    }

    /**
     * Saves bookInfo through a BookInfoSaveTask. On success, onBookInfoUpdated copies the flag,
     * title and authors into the open book's BookInfo, so the reader shows them without reopening.
     */
    @MainThread
    public void updateBookInfoAsync(@NonNull final Context context,
                                    @NonNull final BookInfo bookInfo,
                                    @NonNull final ICompletionResultListener<Boolean> callback) {
        final BookInfoSaveTask saveBookInfoTask = new BookInfoSaveTask(context, localStorage, bookInfo,
                result -> onBookInfoUpdated(bookInfo, callback, result));
        saveBookInfoTask.execute();
    }

    private void onBookInfoUpdated(@NonNull final BookInfo bookInfo,
                                   @NonNull final ICompletionResultListener callback,
                                   @Nullable final Boolean result) {
        // A null or false result leaves currentBook unchanged, and the callback gets the result
        // either way. Only the open book with a matching id is patched, since it can hold a
        // different BookInfo object from the one that was saved.
        if (result != null && result) {
            if (currentBook != null) {
                final BookInfo currentBookInfo = currentBook.getBookInfo();
                if (currentBookInfo.getId() == bookInfo.getId()) {
                    currentBookInfo.setUseBookInfoFromFile(bookInfo.useBookInfoFromFile);
                    currentBookInfo.setTitle(bookInfo.getTitle());
                    currentBookInfo.setAuthors(bookInfo.getAuthors());
                }
            }
        }

        callback.onComplete(result);
    }

    /**
     * Skips the save when no book is opened or its position is negative. It updates the in-memory
     * BookInfo at once, then writes the position, page end and current time to storage with no
     * callback.
     */
    @MainThread
    public void saveCurrentBookReadPositionAsync(final Context context) {
        if (currentBook != null && currentBook.isOpened() && currentBook.getReadPosition() >= 0) {
            final BookInfo bookInfo = currentBook.getBookInfo();
            final int readPosition = currentBook.getReadPosition();
            final int readPageEndPos = currentBook.getPageEndPosition();
            final long dateTime = System.currentTimeMillis();

            bookInfo.setReadPosition(readPosition);

            localStorage.updateBookReadStateAsync(context, bookInfo.getId(), readPosition, readPageEndPos, dateTime, null);
        }
    }

    /**
     * When the path is not an existing, readable, regular file, no record is written and
     * getBookInfo is called with null. Otherwise the book is stored under the file's name.
     */
    @WorkerThread
    public BookInfo addFileToLibrary(@NonNull final Context context,
                                     @NonNull final String bookFilePath) {
        clearBookListCache();

        final File file = new File(bookFilePath);

        BookRecord bookRecord = null;

        if (file.exists() && file.canRead() && file.isFile()) {

            bookRecord = localStorage.addBook(context, file.getName(), file);
            if (bookRecord == null) {
                new StringBuilder("Failed to save book record for ").append(file.getPath());
            }
        }

        return getBookInfo(bookRecord);
    }

    /**
     * The quote and bookmark methods delegate to the given Book, passing this manager's
     * bookInfoStorage.
     */
    @MainThread
    public void addQuote(@NonNull final Book book,
                         final int position,
                         final int length,
                         @NonNull final String selectedText,
                         @Nullable final String comment,
                         @Nullable final ICompletionResultListener<Quote> resultListener) {
        book.addQuote(bookInfoStorage, position, length, selectedText, comment, resultListener);
    }

    @MainThread
    public void removeQuote(@NonNull final Book book,
                            final long quoteId,
                            @Nullable final ICompletionResultListener<Long> resultListener) {
        book.removeQuote(bookInfoStorage, quoteId, resultListener);
    }

    /**
     * Keeps the quote's position, length and selected text, and changes only the comment.
     */
    @MainThread
    public void updateUserCommentForQuote(@NonNull final Book book,
                                          @NonNull final Quote targetQuote,
                                          @Nullable final String comment,
                                          @Nullable final ICompletionResultListener<Quote> resultListener) {
        book.updateQuote(bookInfoStorage, targetQuote.getId(),
                targetQuote.getPosition(), targetQuote.getLength(),
                targetQuote.getSelectedText(), comment, resultListener);
    }

    @MainThread
    public void updateQuote(@NonNull final Book book,
                            final long quoteId,
                            final int position,
                            final int length,
                            @NonNull final String selectedText,
                            @Nullable final String comment,
                            @Nullable final ICompletionResultListener<Quote> resultListener) {
        book.updateQuote(bookInfoStorage, quoteId, position, length, selectedText, comment, resultListener);
    }

    @MainThread
    public void addBookmark(@NonNull final Book book,
                            @Nullable final ICompletionResultListener<Bookmark> resultListener) {
        book.addBookmark(bookInfoStorage, resultListener);
    }

    @MainThread
    public void removeBookmark(@NonNull final Book book,
                               final long bookmarkId,
                               @Nullable final ICompletionResultListener<Long> resultListener) {
        book.removeBookmark(bookInfoStorage, bookmarkId, resultListener);
    }


    /**
     * onBookFilePathReplaced sets the new path on bookInfo, and on the open book when the ids
     * match, whatever the storage result is, then passes bookInfo to the callback.
     */
    @MainThread
    public void replaceFile(@NonNull final Context context,
                            @NonNull final BookInfo bookInfo,
                            @NonNull final File bookFile,
                            @NonNull final ICompletionResultListener<BookInfo> callback) {
        final String bookFilePath = bookFile.getPath();

        localStorage.replaceFile(context, bookInfo.getId(), bookFilePath,
                result -> onBookFilePathReplaced(bookInfo, bookFilePath, callback, result));
    }

    private void onBookFilePathReplaced(final BookInfo bookInfo,
                                        final String bookFilePath,
                                        final ICompletionResultListener callback,
                                        final Boolean result) {
        if (currentBook != null && currentBook.getBookInfo().getId() == bookInfo.getId()) {
            currentBook.getBookInfo().setFilePath(bookFilePath);
        }

        bookInfo.setFilePath(bookFilePath);

        callback.onComplete(bookInfo);
    }

    /**
     * The blocking variant changes the in-memory paths only when storage reports success. It
     * returns the same bookInfo object in both cases.
     */
    @WorkerThread
    public BookInfo replaceFile(@NonNull final Context context,
                                @NonNull final BookInfo bookInfo,
                                @NonNull final File bookFile) {
        final String bookFilePath = bookFile.getPath();

        final boolean result = localStorage.replaceFile(context, bookInfo.getId(), bookFilePath);
        if (result) {
            if (currentBook != null && currentBook.getBookInfo().getId() == bookInfo.getId()) {
                currentBook.getBookInfo().setFilePath(bookFilePath);
            }

            bookInfo.setFilePath(bookFilePath);
        }

        return bookInfo;
    }

    @WorkerThread
    public boolean isFileAlreadyImported(@NonNull final Context context,
                                         @NonNull final String fileName) {
        return localStorage.isFileAlreadyImported(context, fileName);
    }

    /**
     * Finds the record by its file name, so it changes whichever book was stored under that name.
     */
    public void updateTitleForPreloadedBook(@NonNull final Context context,
                                            @NonNull final String bookFileName,
                                            @NonNull final String newTitle) {
        localStorage.updateBookTitleByFileName(context, bookFileName, newTitle);
    }

    /**
     * Passes null for the position and the page end, unlike saveCurrentBookReadPositionAsync, with
     * only the time given.
     */
    @MainThread
    public void saveLastActionDateTimeAsync(@NonNull final Context context,
                                            long bookId,
                                            long dateTime,
                                            @Nullable final ICompletionEventListener callback) {
        localStorage.updateBookReadStateAsync(context, bookId, null, null, dateTime, callback);
    }

    /**
     * removeBooksFromStorage uses this to decide whether a book's file is deleted with its record.
     * The base rule allows it only for books copied from assets, and overrides must call super.
     */
    @CallSuper
    protected boolean shouldDeleteBookFileWithBookRecord(@NonNull final Context context,
                                                         @NonNull final BookInfo bookInfo) {
        return isBookFromAssets(context, bookInfo);
    }

    protected boolean isBookFromAssets(@NonNull final Context context,
                                       @NonNull final BookInfo bookInfo) {
        return preloadedBooksManager.isBookFromAssets(context, bookInfo);
    }

    /**
     * A null cover is skipped, and a failed delete is not reported to the caller.
     */
    protected void deleteCoverPageFile(@NonNull final BookInfo bookInfo) {
        final File coverPage = bookInfo.getCoverPage();
        if (coverPage != null) {
            if (!coverPage.delete()) {
                new StringBuilder("Failed to delete cover page file: ").append(coverPage.getPath());
            }
        }
    }

    /**
     * The unfiltered list, with a null sort mode passed to storage.
     */
    @NonNull
    @WorkerThread
    public synchronized List<BookInfo> getBookList(@NonNull final Context context) {
        return getBookList(context, null, null);
    }

    /**
     * Builds a BookInfo for every stored record, filtered and optionally sorted, without touching
     * bookList or the cache. sortMode is passed to storage, and BY_AUTHOR_ASC is also sorted here.
     * Each record costs one author query.
     */
    @NonNull
    @WorkerThread
    public List<BookInfo> getBookList(@NonNull final Context context,
                                      @Nullable final BookListSortMode sortMode,
                                      @Nullable final String filterPhrase) {
        synchronized (this) {
            final List<BookRecord> bookRecords = localStorage.getBooks(context, sortMode);
            final List<BookInfo> bookInfoList = new ArrayList<>();
            if (bookRecords != null) {
                // The match ignores case by upper-casing both sides in the default locale, and a
                // null phrase keeps every book. Example: "tol" becomes "TOL" and matches the title
                // "Capitol".
                String uppercaseFilterPhrase = null;
                if (filterPhrase != null) {
                    uppercaseFilterPhrase = filterPhrase.toUpperCase();
                }

                for (final BookRecord bookRecord : bookRecords) {
                    final List<Author> authors = localStorage.getAuthorsForBook(context, bookRecord.getId());
                    final BookInfo bookInfo = bookInfoWithAuthors(bookRecord, authors);
                    if (bookInfo != null) {
                        // A book matches if its title or any of its authors contains the filter phrase
                        boolean isMatching = true;
                        if (uppercaseFilterPhrase != null) {
                            isMatching = bookInfo.getTitle().toUpperCase().contains(uppercaseFilterPhrase);
                            if (!isMatching) {
                                for (final Author author : authors) {
                                    if (author.getName().toUpperCase().contains(uppercaseFilterPhrase)) {
                                        isMatching = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (isMatching) {
                            bookInfoList.add(bookInfo);
                        }
                    }
                }
            }

            if (sortMode == BookListSortMode.BY_AUTHOR_ASC) {
                Collections.sort(bookInfoList, (bookInfo, bookInfoOther) -> compareByAuthorThenTitle(bookInfo, bookInfoOther));
            }

            return bookInfoList;
        }
    }

    /**
     * Orders books by the name of their first author, puts books without authors last, and falls
     * back to the title when the first authors are equal or both missing. The comparison is
     * case-sensitive. Example: ("Ann", "B"), ("Ann", "A") and (no author, "C") sort as A, B, C.
     */
    private static int compareByAuthorThenTitle(BookInfo bookInfo, BookInfo bookInfoOther) {
        boolean isEqualAuthors;

        String bookAuthor = null;
        String bookAuthorOther = null;

        if (bookInfo.getAuthors().size() > 0) {
            bookAuthor = bookInfo.getAuthors().get(0);
        }

        if (bookInfoOther.getAuthors().size() > 0) {
            bookAuthorOther = bookInfoOther.getAuthors().get(0);
        }

        // The authors count as equal when both are missing or the strings are equal. When only
        // this book lacks an author, the value stays false and the branch below returns 1.
        isEqualAuthors = (bookAuthor == null && bookAuthorOther == null);
        if (!isEqualAuthors && bookAuthor != null) {
            isEqualAuthors = bookAuthor.equals(bookAuthorOther);
        }

        if (isEqualAuthors) {
            return bookInfo.getTitle().compareTo(bookInfoOther.getTitle());
        } else {
            if (bookAuthor == null) {
                return 1;
            }

            if (bookAuthorOther == null) {
                return -1;
            }

            return bookAuthor.compareTo(bookAuthorOther);
        }
    }

    /**
     * Subclasses map a stored record to their BookInfo type. The result may be null.
     */
    @Nullable
    protected abstract BookInfo getBookInfo(@Nullable final BookRecord bookRecord);

    /**
     * Sets the author names in the given order. With null authors, the BookInfo is returned as
     * getBookInfo built it.
     */
    @Nullable
    final BookInfo bookInfoWithAuthors(@Nullable final BookRecord bookRecord,
                                       @Nullable final List<Author> authors) {
        final BookInfo bookInfo = getBookInfo(bookRecord);
        if (bookInfo != null && authors != null) {
            final List<String> authorNames = new ArrayList<>();
            for (final Author author : authors) {
                authorNames.add(author.getName());
            }

            bookInfo.setAuthors(authorNames);
        }

        return bookInfo;
    }

    /**
     * Engine callback, ignored when no book is current. OPENBOOK sets the opened flag from the
     * result and, when the read position is above 0, jumps to that position. NEEDREDRAW refreshes
     * page info only for an opened book. The method shares the lock with the list methods, so it
     * waits while a list load holds the lock.
     */
    @Override
    public synchronized void engBookGetMessage(final EngBookMyType.TAL_NOTIFY_ID id, final EngBookMyType.TAL_NOTIFY_RESULT result) {
        new StringBuilder("msg: ").append(id).append(" -> ").append(result);

        if (currentBook != null) {
            boolean ok = result == EngBookMyType.TAL_NOTIFY_RESULT.OK;

            if (id == EngBookMyType.TAL_NOTIFY_ID.OPENBOOK) {
                currentBook.setOpened(ok);

                if (ok) {
                    final BookInfo bookInfo = currentBook.getBookInfo();
                    if (bookInfo.getReadPosition() > 0) {
                        new StringBuilder("open: ").append(bookInfo.getReadPosition());
                        ok = currentBook.navigateToPosition(bookInfo.getReadPosition(), false, false);
                        if (!ok) {
                            new StringBuilder("Open: failed to restore position ").append(bookInfo.getReadPosition());
                        }
                    }
                }
            } else if (id == EngBookMyType.TAL_NOTIFY_ID.NEEDREDRAW) {
                if (ok && currentBook.isOpened()) {
                    currentBook.updateCurrentPageInfo();
                }
            }
        }
    }

    /**
     * Returns null in this class. A subclass may return a decryptor for a given book.
     */
    @Nullable
    public AlFileDecrypt getFileDecryptForBook(@NonNull final BookInfo bookInfo) {
        return null;
    }
}

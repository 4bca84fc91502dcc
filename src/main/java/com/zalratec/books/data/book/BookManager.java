/*
 * Turns database book records into BookInfo objects and adds handling for books that came from a
 * server. Server books get a ServerBook instance, and their files are always deleted along with
 * the record. The reader engine gets a file decryptor from an optional factory. Server book copies
 * are read from local storage, either synchronously or through an AsyncTask whose result reaches
 * the listener on the main thread. Adding a server book or a cover clears the cached book list
 * first so later list reads see the change.
 */
package com.zalratec.books.data.book;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.obrovex.engbook.forpublic.AlFileDecrypt;
import com.zalratec.books.data.ICompletionResultListener;
import com.zalratec.books.data.db.BookRecord;
import com.zalratec.books.data.db.LocalStorage;
import com.zalratec.books.utils.Prefs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Performs operations over book records on the filesystem and in the database, with support for
 * books from the server.
 */
public class BookManager extends BookManagerCommon {
    private static final String TAG = "BookManager";

    @Nullable
    private IFileDecryptFactory fileDecryptFactory;

    public BookManager(@NonNull Context context, @NonNull Prefs prefs, @NonNull LocalStorage localStorage,
                       @NonNull Handler handler) {
        super(context, prefs, localStorage, handler);
    }

    @Override
    @Nullable
    protected BookInfo getBookInfo(@Nullable BookRecord bookRecord) {
        // A null record yields null. The file format is passed as "", and the file size is -1 when
        // the record has no file.
        BookInfo bookInfo = null;
        if (bookRecord != null) {
            bookInfo = new BookInfo(bookRecord.getId(), bookRecord.getTitle(),
                    bookRecord.getFullFilePath(), bookRecord.getReadPosition(),
                    bookRecord.getLastReadPageEndPosition(),
                    bookRecord.getCoverPageFile() == null ? null
                            : bookRecord.getCoverPageFile().getFullFilePath(),
                    bookRecord.getServerId() != BookInfoCommon.SERVER_ID_NONE ? bookRecord.getServerId()
                            : BookInfoCommon.SERVER_ID_NONE, "",
                    bookRecord.getFile() != null ? bookRecord.getFile().getSize() : -1,
                    bookRecord.getMaxReadPosition(), bookRecord.getMetadataVersion()
            );
        }

        if (bookInfo != null) {
            // Overrides the default computed in the constructor with the value stored on the
            // record.
            bookInfo.setUseBookInfoFromFile(bookRecord.isUseBookInfoFromFile());

            if (pdfAppParams.canHandleFileType(bookInfo.getFileExtension())) {
                bookInfo.forPdfApp = true;
            }
        }

        return bookInfo;
    }

    @NonNull
    @Override
    protected Book createNewBook(@NonNull BookInfo bookInfo) {
        if (bookInfo.hasServerId()) {
            return new ServerBook(bookInfo, getBookEngine());
        } else {
            return super.createNewBook(bookInfo);
        }
    }

    /**
     * Drops the reference to the currently opened book.
     */
    public void forgetCurrentBook() {
        currentBook = null;
    }

    @Override
    protected void setupEngineForBook(@NonNull BookInfo bookToLoad) {
        // Passes null to the engine when no decrypt factory has been set.
        readerEngineManager.setFileDecrypt(getFileDecryptForBook(bookToLoad));
    }

    @Override
    @MainThread
    public void getServerBookCopiesAsync(final Context context,
                                         @NonNull final ICompletionResultListener<List<BookInfo>> completionListener) {
        // The query runs in doInBackground off the main thread, and onPostExecute delivers the
        // list to the listener on the main thread. Authors are not loaded on this path.
        AsyncTask<Void, Void, List<BookInfo>> task = new AsyncTask<Void, Void, List<BookInfo>>() {
            @Override
            protected final List<BookInfo> doInBackground(Void... params) {
                return getServerBookCopies(context, false);
            }

            @Override
            protected final void onPostExecute(@Nullable List<BookInfo> books) {
                completionListener.onComplete(books);
            }
        };

        task.execute();
    }

    @Override
    @NonNull
    public List<BookInfo> getServerBookCopies(@NonNull Context context, boolean includeAuthors) {
        // Returns an empty list when storage returns null, and leaves out records that produce no
        // BookInfo.
        List<BookInfo> serverBooks = new ArrayList<>();

        List<BookRecord> serverBookRecords =
                localStorage.getServerBookCopies(context, null);
        if (serverBookRecords != null) {
            for (BookRecord bookRecord : serverBookRecords) {
                BookInfo bookInfo;
                if (includeAuthors) {
                    bookInfo = bookInfoWithAuthors(bookRecord,
                            localStorage.getAuthorsForBook(context, bookRecord.getId()));
                } else {
                    bookInfo = getBookInfo(bookRecord);
                }

                if (bookInfo != null) {
                    serverBooks.add(bookInfo);
                }
            }
        }
        return serverBooks;
    }

    @WorkerThread
    public BookInfo addServerBookToLibrary(Context context, @NonNull String fullFilePath, long serverId,
                                           @NonNull String title, @Nullable List<String> authors,
                                           @NonNull String fileFormat, long fileSize) {
        // Cleared before the insert so the next list read reloads from storage.
        clearBookListCache();

        File bookFile = new File(fullFilePath);

        BookRecord bookRecord = localStorage.addBookFromServer(context, bookFile,
                fileFormat, fileSize, serverId, title, authors);
        if (bookRecord == null) {
            new StringBuilder("Failed to save book record for ").append(bookFile.getPath());
        }

        // When storage fails, bookRecord is null, so null is returned.
        return getBookInfo(bookRecord);
    }

    @WorkerThread
    public boolean addBookCover(@NonNull Context context, @NonNull BookInfo bookInfo, @NonNull Bitmap preview) {
        clearBookListCache();

        BookDetailsCollector detailsCollector = new BookDetailsCollector(localStorage,
                coverPagesLocationPath);

        // If saving the image fails, coverPage is null and the book's in-memory cover is left
        // unchanged. That null is still passed to updateBookInfo, and the method returns true in
        // either case.
        File coverPage = detailsCollector.saveCoverPage(bookInfo.getFilePath(),
                preview, detailsCollector.coverDirectory);
        if (coverPage != null) {
            bookInfo.setCoverPage(coverPage.getPath());
        }

        detailsCollector.localStorage.updateBookInfo(context,
                bookInfo.getId(), bookInfo.getTitle(), bookInfo.getAuthors(),
                coverPage, bookInfo.getMaxReadPosition(), false, false);
        return true;
    }

    @MainThread
    public void removeBookAsync(Context context, long bookId) {
        // Looks the ID up among server book copies only, so a local-only book ID finds nothing and
        // no removal starts.
        List<BookRecord> bookRecords = localStorage.getServerBookCopies(context, bookId);
        BookInfo bookInfo = bookRecords != null && bookRecords.size() > 0 ? getBookInfo(bookRecords.get(0))
                : null;
        if (bookInfo != null) {
            removeBookAsync(context, bookInfo, null);
        }
    }

    @Override
    protected boolean shouldDeleteBookFileWithBookRecord(Context context, @NonNull BookInfo bookInfo) {
        // Files of server books are always deleted together with their records.
        if (bookInfo.hasServerId()) {
            return true;
        }
        return super.shouldDeleteBookFileWithBookRecord(context, bookInfo);
    }

    public void setFileDecryptFactory(@Nullable IFileDecryptFactory fileDecryptFactory) {
        this.fileDecryptFactory = fileDecryptFactory;
    }

    @Override
    @Nullable
    public AlFileDecrypt getFileDecryptForBook(@NonNull BookInfo bookInfo) {
        AlFileDecrypt decrypt = null;
        // Without a factory the result is null.
        if (fileDecryptFactory != null) {
            decrypt = fileDecryptFactory.createFileDecryptForBook(bookInfo);
        }

        return decrypt;
    }
}

package com.zalratec.books.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.zalratec.books.api.model.BookItem;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.data.book.BookManager;
import com.zalratec.books.utils.StatisticsHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Allows downloading book file from server
 */
public class ServerBookDownloadTask {

    public static final String ENCRYPTED_FILE_EXTENSION = "zedenc";

    public interface IBookDownloadCompleteListener {

        /**
         * Reports download progress
         *
         * @param bookId ID of the book being downloaded
         * @param value  download progress value
         */
        void onProgressUpdate(long bookId, int value);

        /**
         * Interface method invoked on download complete
         *
         * @param bookId    book ID
         * @param errorInfo error info (optional)
         */
        void onDownloadComplete(long bookId, @Nullable ErrorInfo errorInfo);
    }

    /**
     * An extended version of callback interface, supporting notification of book info
     * instances added to the library
     */
    public interface IBookImportCompleteListener extends IBookDownloadCompleteListener {

        /**
         * Invoked on book info record added before starting file download
         *
         * @param bookInfo book info
         */
        void onBookInfoAddedBeforeDownload(@NonNull BookInfo bookInfo);
    }

    @NonNull
    final IApiHelper apiHelper;
    @NonNull
    private final Context context;
    @NonNull
    private final BookManager bookManager;
    private final String storageDir;
    private final Executor executor = Executors.newFixedThreadPool(5);
    AsyncTask<Void, Integer, Boolean> downloadTask;

    /**
     * Constructs a new instance
     *
     * @param apiHelper api helper instance
     * @param storageDir book storage directory location
     */
    ServerBookDownloadTask(@NonNull Context context, @NonNull IApiHelper apiHelper,
                           @NonNull BookManager bookManager, @NonNull String storageDir) {
        this.storageDir = storageDir;
        this.apiHelper = apiHelper;
        this.bookManager = bookManager;
        this.context = context;
    }

    /**
     * Starts downloading file of the specified book
     *
     * @param bookItem book item
     * @param supportedFormats supported formats to be selected
     * @param importSource string identifying import source for statistics
     * @param onDownloadCompleteListener callback instance to notify about status changes
     */
    @MainThread
    final void startDownload(@NonNull BookItem bookItem, @NonNull String[] supportedFormats, String importSource, @NonNull IBookDownloadCompleteListener onDownloadCompleteListener) {
        final Long id = bookItem.id;
        new StringBuilder()
                .append("downloading: ")
                .append(bookItem)
                .toString();
        // forming file path at "/sdcard/<app_books_dir>/
        String ext = pickFormat(bookItem, supportedFormats);
        String filePath = new StringBuilder()
                .append(storageDir)
                .append("/")
                .append("book_")
                .append(String.valueOf(id))
                .append(ext == null ? "" : "." + ext)
                .append("." + ENCRYPTED_FILE_EXTENSION)
                .toString();

        if (ext != null && isPlainFileNamePart(ext)) {
            ApiHelper.ProgressListener progressListener = (progress) -> addBookToLibrary(bookItem, filePath, ext, importSource, onDownloadCompleteListener, progress);
            executeDownload(bookItem.id, ext, filePath, progressListener, onDownloadCompleteListener);
        } else {
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.message = "No supported file formats for this book";
            onDownloadCompleteListener.onDownloadComplete(bookItem.id, errorInfo);
        }
    }

    private static boolean isPlainFileNamePart(@NonNull String value) {
        return value.indexOf('/') < 0 && value.indexOf('\\') < 0
                && value.indexOf(File.separatorChar) < 0 && value.indexOf('\0') < 0;
    }

    private void addBookToLibrary(BookItem bookItem, String filePath, String format, String importSource, ServerBookDownloadTask.IBookDownloadCompleteListener onDownloadCompleteListener, int progress) {
        List<String> authors;
        if (bookItem.authors != null) {
            authors = new ArrayList<>(bookItem.authors.size());
            for(BookItem.Author author: bookItem.authors) {
                if (author.isBookCreator()) {
                    authors.add(author.toString());
                }
            }
        } else {
            authors = null;
        }

        BookInfo bookInfo = bookManager.addServerBookToLibrary(context, filePath, bookItem.id, bookItem.title, authors, format, progress);
        if (bookInfo != null) {
            bookInfo.setCoverPageUrl(bookItem.coverPreview);
            String title = bookItem.getDescription(true);
            new StatisticsHelper().logServerBookImportEvent(title, format, importSource);

            String cover = bookItem.cover;
            try {
                Bitmap bitmap = Glide.with(context).asBitmap()
                        .load(cover)
                        .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .get();
                bookManager.addBookCover(context, bookInfo, bitmap);
            } catch (InterruptedException e) {
                new StringBuilder()
                        .append("saveCoverPage: cover page loading interrupted: ")
                        .append(e.getMessage())
                        .toString();
            } catch (ExecutionException e) {
            }

            if (onDownloadCompleteListener instanceof ServerBookDownloadTask.IBookImportCompleteListener) {
                ((ServerBookDownloadTask.IBookImportCompleteListener)onDownloadCompleteListener).onBookInfoAddedBeforeDownload(bookInfo);
            }
        }
    }

    public void cancel() {
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
    }

    /**
     * Starts downloading file
     *
     * @param bookId book ID
     * @param extension file extension
     * @param destFilePath destination file path
     * @param progressListener download progress listener
     * @param downloadCompleteListener callback instance to notify about status changes
     */
    @MainThread
    final void executeDownload(final long bookId, @NonNull final String extension, @NonNull final String destFilePath, @Nullable final ApiHelper.ProgressListener progressListener, @NonNull final IBookDownloadCompleteListener downloadCompleteListener) {
        if (downloadTask != null) {
            cancel();
        }

        downloadTask = new AsyncTask<Void, Integer ,Boolean>() {
            private final ErrorInfo errorInfo = new ErrorInfo();

            @Override
            protected final Boolean doInBackground(final Void[] params) {
                return apiHelper.downloadBook(bookId, destFilePath, extension, progressListener, progress -> publishProgressValue(progress), errorInfo);
            }

            private void publishProgressValue(Integer progress) {
                publishProgress(progress);
            }

            @Override
            protected final void onProgressUpdate(Integer[] updatesInfoArray) {
                if (updatesInfoArray.length > 0 && updatesInfoArray[0] != null) {
                    downloadCompleteListener.onProgressUpdate(bookId, updatesInfoArray[0]);
                }
            }

            @Override
            protected final void onPostExecute(Boolean result) {
                final ErrorInfo info = (errorInfo.code < 0 && errorInfo.message == null)? null : errorInfo;
                downloadCompleteListener.onDownloadComplete(bookId, info);
                downloadTask = null;
            }
        };
        downloadTask.executeOnExecutor(executor);
    }

    /**
     * Returns supported file format for the specified server book item
     *
     * @param bookItem server book
     * @param availableFormats available formats
     * @return file extension excluding dot
     */
    @Nullable
    private static String pickFormat(@NonNull BookItem bookItem, @NonNull String[] availableFormats) {
        String ext = null;
        if  (bookItem.formats != null) {
            for (String f : availableFormats) {
                for (String fa : bookItem.formats) {
                    if (f != null && f.equals(fa)) {
                        ext = f;
                        break;
                    }
                }
                if (ext != null) {
                    break;
                }
            }

            if (ext == null && bookItem.formats.size() > 0) {
                ext = bookItem.formats.get(0);
            }
        }

        if (ext == null) {
            ext = "FB2";
        }
        return ext;
    }
}

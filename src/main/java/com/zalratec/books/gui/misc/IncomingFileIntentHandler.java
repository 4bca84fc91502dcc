/*
 * Turns an ACTION_VIEW intent carrying a book into an opened book or an error reported through
 * IIntentFileProcessCallback. An http URI goes to web download, a file URI is imported from its
 * path, and a content URI is copied on an io thread into the app's books folder once storage
 * permission is granted, then imported. beforeProcessingIntent can capture the content's name and
 * size in pendingFileInfo for the copy to reuse. Background imports set newBookRecordAdded, which
 * openImportedBook reads on the main thread to choose between opening the reader, reporting
 * another import path, or replacing a missing file.
 */
package com.zalratec.books.gui.misc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.WorkerThread;

import com.zalratec.books.R;
import com.zalratec.books.data.ICompletionResultListener;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.data.book.BookManager;
import com.zalratec.books.utils.DynamicPermissionsHelper;
import com.zalratec.books.utils.StatisticsHelper;
import com.zalratec.books.utils.files.FileUtils;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;

public class IncomingFileIntentHandler {
    private static final String TAG = "IncomingFileIntentHandler";

    /**
     * Provider name and size captured by beforeProcessingIntent; copyContentToStorage uses it
     * instead of querying again. Nothing here clears it, so it is replaced only when
     * beforeProcessingIntent handles the next content intent, and it becomes null if that query
     * fails.
     */
    @Nullable
    private FileInfo pendingFileInfo;
    /**
     * True when the latest import created a new library record (written by importFile on the io
     * thread) or when an http URI was handed to web download; openImportedBook treats true as
     * "open directly".
     */
    private boolean newBookRecordAdded = false;

    /**
     * Only a VIEW intent with data and the content scheme triggers the provider query; any other
     * intent leaves pendingFileInfo as it was.
     */
    public void beforeProcessingIntent(@NonNull Context context, @Nullable Intent intent) {
        Uri uri = getViewUri(intent);

        new StringBuilder("beforeProcessingIntent: intent = ").append(intent).append("; intent.getType = ")
                .append(intent == null ? "" : intent.getType());

        // intent cannot be null here, because getViewUri returns null for a null intent.
        if (uri != null && "content".equals(intent.getScheme())) {
            new StringBuilder("beforeProcessingIntent (content data type): ").append(uri);

            pendingFileInfo = retrieveFileInfo(context, intent);

            if (pendingFileInfo != null) {
                new StringBuilder("FileInfo: ").append(pendingFileInfo.fileName).append("; size = ")
                        .append(pendingFileInfo.size);
            }
        }
    }

    /**
     * @return true, if an async operation is in process, or a new Activity has already been opened
     */
    @MainThread
    public boolean processIntent(@NonNull final Activity activity, @Nullable final Intent intent,
                                 @NonNull IIntentFileProcessCallback callback, @NonNull final BookManager bookManager,
                                 @NonNull final String appInternalBooksFolder) {
        // Returns false for a null or non-VIEW intent, for a VIEW intent without data, for an
        // unknown scheme, and for a file URI whose path is null; http and content URIs return true
        // at once, because their work finishes later through the callback.
        Context context;
        String filePath = null;
        Uri uri;
        boolean result = false;
        String scheme;

        new StringBuilder("processIntent: intent = ").append(intent).append("; intent.getType = ")
                .append(intent == null ? "" : intent.getType());

        if (intent != null && (uri = getViewUri(intent)) != null) {
            result = true;

            context = activity.getApplicationContext();
            scheme = intent.getScheme();

            // Only the exact scheme "http" is matched; "https" falls through to the final else and
            // reports the generic error.
            if ("http".equals(scheme)) {
                new StringBuilder("Start downloading file: ").append(uri);
                // Set before the download starts, so isNewBookRecordAdded is already true for a
                // web import.
                newBookRecordAdded = true;
                callback.openBookFromWeb(uri.toString());

                // Log event
                logReferrerSource(intent);
                StatisticsHelper statisticsHelper = new StatisticsHelper();
                statisticsHelper.logBookImportEvent("Через приложение");
            } else if ("file".equals(scheme)) {
                new StringBuilder("Opening local file: ").append(uri);
                // Stays false unless a path is found; the import below sets it back to true.
                result = false;

                filePath = uri.getPath();
            } else if ("content".equals(scheme)) {
                new StringBuilder("Processing content uri (in background): ").append(uri);

                // Called before the permission check, so the screen learns of the copy even while
                // a permission request is still pending or is later denied.
                callback.onContentDataBeingCopied();

                DynamicPermissionsHelper permissionsHelper =
                        new DynamicPermissionsHelper(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                // The copy writes into appInternalBooksFolder only with WRITE_EXTERNAL_STORAGE
                // granted; when a request is needed, importContentUri runs from the grant callback
                // instead of directly.
                boolean havePermissions = permissionsHelper.checkPermissionsAreGranted(activity);

                if (!havePermissions) {
                    permissionsHelper.requestMissingPermissions(activity,
                            52, new DynamicPermissionsHelper.IPermissionRequestResultListener() {
                                @Override
                                public void onAllPermissionsGranted() {
                                    importContentUri(activity, intent, uri, appInternalBooksFolder, bookManager, callback);
                                }

                                @Override
                                public void onAnyPermissionDenied(final boolean neverAskAgainSelected) {
                                    // A permanent refusal gets its own message, since asking again
                                    // will not show the system dialog.
                                    if (neverAskAgainSelected) {
                                        callback.onError(R.string.msg_request_read_sd_denied_intent_open);
                                    } else {
                                        callback.onError(R.string.err_failed_to_add_to_library_local_file);
                                    }
                                }
                            });
                } else {
                    importContentUri(activity, intent, uri, appInternalBooksFolder, bookManager, callback);
                }

                // Returned as true even when the permission request is still open, because the
                // outcome arrives asynchronously through the callback.
                result = true;
            } else {
                callback.onError(R.string.err_failed_to_add_to_library_local_file);
                result = false;
            }

            // Only the file branch sets filePath, so this import runs only for file URIs.
            if (filePath != null) {
                importFileAndOpen(context, bookManager, filePath, intent, callback);
                result = true;
            }
        }

        return result;
    }

    /**
     * True only for a non-http VIEW intent with data whose MIME type exactly equals an entry of
     * the MIME array, or whose full URI string ends with an entry of the extension array. A null
     * or empty type skips straight to the extension check.
     */
    public boolean hasFileIntendedForPdfApp(@NonNull Context context, @Nullable Intent intent) {
        String supportedPdfFileExtensions[];
        String supportedPdfMimeTypes[];
        String type;
        String uriPath;
        boolean compatible = false;

        if (intent != null) {
            supportedPdfFileExtensions = context.getResources().getStringArray(R.array.pdf_reader_app_dialog_open_extensions);
            supportedPdfMimeTypes = context.getResources().getStringArray(R.array.pdf_reader_app_dialog_open_mime_types);

            if (getViewUriString(intent) != null &&
                    !"http".equals(intent.getScheme())) {
                // Checking mime type
                type = intent.getType();
                if (type != null && type.length() > 0) {
                    for (String mimeType : supportedPdfMimeTypes) {
                        if (mimeType.equals(type)) {
                            compatible = true;
                            break;
                        }
                    }
                }

                // Checking extension
                if (!compatible) {
                    Uri uri = intent.getData();

                    if (uri != null) {
                        // The whole URI string is compared, so a URI with a query or fragment
                        // after the file name does not match by extension.
                        uriPath = uri.toString();
                        for (String marker : supportedPdfFileExtensions) {
                            if (uriPath.endsWith(marker)) {
                                compatible = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        return compatible;
    }


    public boolean isNewBookRecordAdded() {
        return newBookRecordAdded;
    }

    /**
     * The listener gets exactly one call on the main thread; importFile has already updated
     * newBookRecordAdded by then, unless it threw.
     */
    @MainThread
    @SuppressLint("CheckResult")
    public void importLocalFile(@NonNull final Context context, @NonNull final BookManager bookManager,
                                @NonNull final String filePath,
                                @NonNull final ICompletionResultListener<BookInfo> completionResultListener) {
        // Runs on the io scheduler and delivers on the main thread; a failed import (null) is
        // delivered as null. When importFile throws, the listener also receives null.
        Maybe.fromCallable(() -> importFile(bookManager, context, filePath))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(completionResultListener::onComplete, error -> completionResultListener.onComplete(null),
                        () -> completionResultListener.onComplete(null));
    }

    /**
     * The duplicate check runs before addFileToLibrary so it reflects the library as it was before
     * this add. newBookRecordAdded then becomes true only for a file not imported before, and only
     * then is the import event logged. An exception from either BookManager call leaves the flag
     * unchanged and reaches the Maybe error path.
     */
    private BookInfo importFile(BookManager bookManager, Context context, String filePath) throws Exception {
        boolean duplicate = bookManager.isFileAlreadyImported(context, filePath);
        BookInfo bookInfo;

        bookInfo = bookManager.addFileToLibrary(context, filePath);

        newBookRecordAdded = !duplicate;

        if (!duplicate) {
            StatisticsHelper statisticsHelper = new StatisticsHelper();
            statisticsHelper.logBookImportEvent("Через приложение");
        }

        return bookInfo;
    }

    /**
     * True for any ACTION_VIEW intent that carries data, whatever its scheme.
     */
    public static boolean checkIfOpenWithEvent(@Nullable Intent intent) {
        return getViewUriString(intent) != null;
    }

    @Nullable
    private static Uri getViewUri(@Nullable Intent intent) {
        // Null for a null intent, for any action other than VIEW, or for a VIEW intent without
        // data.
        if (intent == null ||
                !Intent.ACTION_VIEW.equals(intent.getAction())) {
            return null;
        }

        return intent.getData();
    }

    @Nullable
    private static String getViewUriString(@Nullable Intent intent) {
        Uri uri = getViewUri(intent);

        return (uri == null ? null : uri.toString());
    }

    /**
     * Returns the destination path, or null when no name could be found or the copy failed. If the
     * provider reports book.fb2 with 1048576 bytes and the folder already holds book.fb2 of
     * exactly 1048576 bytes, that path is returned without copying. A reported size of 0 or less
     * always forces a copy.
     */
    private String copyContentToStorage(Activity activity, Intent intent, Uri uri, String destinationStorageDirectory) throws Exception {
        Context context;
        FileInfo fileInfo;
        String storedFilePath = null;
        String filePath;
        String fileName;

        context = activity.getApplicationContext();
        // Reuses info captured by beforeProcessingIntent; the provider is queried here only when
        // none was captured.
        fileInfo = pendingFileInfo;

        new StringBuilder("saveContentDataToExternalStorage: ").append(uri);

        if (fileInfo == null) {
            fileInfo = retrieveFileInfo(context, intent);
        }

        if (fileInfo != null && (fileName = toLocalFileName(fileInfo.fileName)) != null) {
            filePath = destinationStorageDirectory + "/" + fileName;
            // Preset so that the existing-file case returns this path; a copy overwrites it with
            // the copy result, which is null on failure.
            storedFilePath = filePath;

            new StringBuilder("File path: ").append(fileInfo.fileName);

            boolean identicalFileExists = false;
            if (fileInfo.size > 0) {
                File savedFile = new File(filePath);
                identicalFileExists = savedFile.exists() && (savedFile.length() == fileInfo.size);
            }

            if (!identicalFileExists) {
                storedFilePath = copyUriToFile(context, uri, filePath);
            }
        }

        return storedFilePath;
    }

    /**
     * Keeps only the last path segment of the provider's name, so directory parts cannot place the
     * file outside the destination folder. "a/b/book.epub" becomes "book.epub", ".." and an empty
     * name give null, and a null name becomes the file name "null" through String.valueOf.
     */
    @Nullable
    private static String toLocalFileName(@Nullable String displayName) {
        String name = new File(String.valueOf(displayName)).getName();

        if (name.isEmpty() || ".".equals(name) || "..".equals(name)) {
            return null;
        }

        return name;
    }

    @SuppressLint("CheckResult")
    private void importContentUri(Activity activity, Intent intent, Uri uri, String destinationStorageDirectory, BookManager bookManager, IIntentFileProcessCallback callback) {
        // The copy runs on the io scheduler, and the follow-up runs on the main thread; a failed
        // copy (null) goes on as null. Any exception from the copy goes to reportImportError.
        Maybe.fromCallable(() -> copyContentToStorage(activity, intent, uri, destinationStorageDirectory))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        filePath -> onContentCopied(activity, bookManager, intent, callback, uri, filePath),
                        error -> reportImportError(callback, error),
                        () -> onContentCopied(activity, bookManager, intent, callback, uri, null)
                );
    }

    /**
     * With a path the file is imported and opened. Without one, when the activity's referrer
     * equals the fixed app URI checked below, the dedicated callback is used and the referrer is
     * logged instead of showing the error.
     */
    private void onContentCopied(Activity activity, BookManager bookManager, Intent intent, IIntentFileProcessCallback callback, Uri uri, String filePath) throws Exception {
        if (filePath != null) {
            importFileAndOpen(activity.getApplicationContext(), bookManager, filePath, intent, callback);
        } else {
            new StringBuilder("Failed to copy file (retrieve file info) for content uri: ").append(uri);

            boolean showError = true;

            // Only on API 23 and later; on older versions a failed copy always reports the error.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Uri referrerUri = activity.getReferrer();

                if (referrerUri != null && "android-app://com.android.chrome".equals(referrerUri.toString())) {
                    callback.onFileOpenedFromChromeDownloadNotification();
                    showError = false;

                    logReferrerSource(intent);
                }
            }

            if (showError) {
                callback.onError(R.string.err_failed_to_add_to_library_local_file);
            }
        }
    }

    /**
     * Every copy exception maps to the same generic message; the throwable is not inspected.
     */
    private static void reportImportError(IIntentFileProcessCallback callback, Throwable thr) throws Exception {
        callback.onError(R.string.err_failed_to_add_to_library_local_file);
    }

    /**
     * @return path of the copied file, or null if copying failed
     */
    @WorkerThread
    @Nullable
    private static String copyUriToFile(@NonNull final Context context,
                                        @NonNull final Uri uri,
                                        @NonNull String destinationFilePath) {
        ContentResolver contentResolver;
        ParcelFileDescriptor parcelFileDescriptor = null;
        FileDescriptor sourceFileDescriptor;
        File destinationFile;
        String filePath = null;

        destinationFile = new File(destinationFilePath);
        contentResolver = context.getContentResolver();

        // A missing file or a denied permission leaves the descriptor null, and the method then
        // returns null.
        try {
            parcelFileDescriptor = contentResolver.openFileDescriptor(uri, "r");
        } catch (FileNotFoundException | SecurityException e) {
            // ignore
        }

        if (parcelFileDescriptor != null) {
            try {
                sourceFileDescriptor = parcelFileDescriptor.getFileDescriptor();

                // An invalid descriptor is not copied, so the result stays null.
                if (sourceFileDescriptor.valid()) {
                    if (new FileUtils().copyFile(sourceFileDescriptor, destinationFilePath)) {
                        filePath = destinationFile.getPath();
                    }
                }
            } finally {
                // The descriptor is closed whether the copy succeeds or throws; an exception from
                // copyFile still reaches the caller, and through it the Maybe error path.
                try {
                    parcelFileDescriptor.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }

        return filePath;
    }

    @Nullable
    private static FileInfo retrieveFileInfo(@NonNull final Context context, @NonNull Intent intent) {
        Cursor returnCursor;
        FileInfo fileInfo = null;
        Uri uri = intent.getData();
        ContentResolver contentResolver = context.getContentResolver();

        try {
            // Column indexes 0 and 1 below follow the order of this projection, so both must
            // change together.
            returnCursor = contentResolver.query(uri, new String[]{
                                    OpenableColumns.DISPLAY_NAME,
                                    OpenableColumns.SIZE},
                            null, null, null);

            try {
                // Only the first row is read. A null cursor, an empty result or a
                // SecurityException leaves the result null.
                if (returnCursor != null && returnCursor.moveToFirst()) {
                    // Note it's called "Display Name". This is
                    // provider-specific, and might not necessarily be the file name.
                    fileInfo = new FileInfo(returnCursor.getString(0),
                            returnCursor.getLong(1));
                } else {
                    new StringBuilder("Failed to retrieve data using contentResolver for uri path ")
                            .append(uri.getPath());
                }
            } finally {
                if (returnCursor != null) {
                    returnCursor.close();
                }
            }
        } catch (SecurityException se) {
            // ignore
        }

        return fileInfo;
    }

    private void importFileAndOpen(@NonNull final Context context,
                                   @NonNull final BookManager bookManager,
                                   @NonNull String filePath, @NonNull final Intent intent,
                                   @NonNull final IIntentFileProcessCallback callback) {
        // The import runs in the background, and openImportedBook receives its result on the main
        // thread.
        importLocalFile(context, bookManager, filePath, bookInfo -> openImportedBook(intent, filePath,
                callback, bookManager, context, bookInfo));
    }

    private void openImportedBook(Intent intent, String filePath, IIntentFileProcessCallback callback, BookManager bookManager, Context context, BookInfo bookInfo) {
        if (bookInfo != null) {
            logReferrerSource(intent);

            // The path checks apply only when this import created no record and the library stores
            // the book under a different path string. If "/sdcard/Books/a.epub" is opened while
            // the library holds "/data/books/a.epub" and that file exists,
            // onAlreadyImportedFromOtherPath is called; if the stored file is gone, the library
            // entry is pointed at the current file.
            if (!newBookRecordAdded && !filePath.equals(bookInfo.getFilePath())) {
                File curFile = new File(filePath);
                File bookFile = new File(bookInfo.getFilePath());

                if (bookFile.exists()) {
                    // File.getPath normalizes both strings, so paths that differ only in form,
                    // such as a duplicate slash, still open the reader.
                    if (!curFile.getPath().equals(bookFile.getPath())) {
                        callback.onAlreadyImportedFromOtherPath(bookInfo, filePath);
                    } else {
                        callback.openReader(bookInfo);
                    }
                } else {
                    // replaceFile delivers its result asynchronously; the reader opens only if a
                    // replacement record comes back.
                    bookManager.replaceFile(context, bookInfo, curFile,
                            bookInfoNew -> openReaderIfPresent(callback, bookInfoNew));
                }
            } else {
                callback.openReader(bookInfo);
            }
        } else {
            callback.onError(R.string.err_failed_to_add_to_library_local_file);
        }
    }

    private static void openReaderIfPresent(IIntentFileProcessCallback callback, BookInfo bookInfoNew) {
        if (bookInfoNew != null) {
            callback.openReader(bookInfoNew);
        }
    }

    /**
     * Works only on API 22 and later, where EXTRA_REFERRER is read as a Uri. Any referrer starting
     * with "http", https included, is logged under one fixed label, so only app referrers are
     * logged individually.
     */
    private static void logReferrerSource(@NonNull Intent intent) {
        final StatisticsHelper statisticsHelper = new StatisticsHelper();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Uri referralUri = intent.getParcelableExtra(Intent.EXTRA_REFERRER);

            if (referralUri != null && referralUri.toString() != null) {
                String referrerId = referralUri.toString();
                if (referrerId.startsWith("http")) {
                    referrerId = "По ссылке";
                }
                statisticsHelper.logBookImportSourceAppId(referrerId);
            }
        }
    }

    /**
     * Name and size as reported by the provider; the name need not be a real file name, and the
     * size is 0 or less when unknown.
     */
    static final class FileInfo {
        String fileName;
        long size;

        FileInfo(String fileName, long size) {
            this.fileName = fileName;
            this.size = size;
        }
    }

    /**
     * Implemented by the hosting screen; import results arrive from main-thread subscribers, and
     * onError may also come from the permission helper's callback.
     */
    public interface IIntentFileProcessCallback {
        void onContentDataBeingCopied();

        void onError(@StringRes int stringResId);

        void onFileOpenedFromChromeDownloadNotification();

        void openReader(@NonNull final BookInfo bookInfo);

        void openBookFromWeb(@NonNull final String url);

        void onAlreadyImportedFromOtherPath(@NonNull BookInfo existingBookInfo, @NonNull String currentAbsolutePath);
    }

}

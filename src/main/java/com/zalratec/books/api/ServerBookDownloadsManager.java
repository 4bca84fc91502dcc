/*
 * Coordinates file downloads of server books, keeping at most one ServerBookDownloadTask per
 * server book id and the latest progress value for each. The manager registers itself as the
 * listener of every task it starts and forwards each event to weakly held subscribers. It drops
 * the task and progress entries once a download completes. addBookFromServer starts from a server
 * item and adds a library record, while downloadBookFile refetches the file of a book already
 * recorded. Both refuse to start when a task for that id is tracked.
 */
package com.zalratec.books.api;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;

import com.zalratec.books.R;
import com.zalratec.books.api.model.BookItem;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.data.book.BookManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ServerBookDownloadsManager implements ServerBookDownloadTask.IBookImportCompleteListener {

    /**
     * Subscribers are held weakly, so one can be garbage collected without unregistering.
     * WeakReference compares by identity, so duplicates are found by scanning the referents rather
     * than by the set itself.
     */
    private final Set<WeakReference<ServerBookDownloadTask.IBookImportCompleteListener>> progressListeners;
    /**
     * Keyed by server book id. An entry exists from the start of a download until
     * onDownloadComplete or cancelBookDownload removes it.
     */
    private final LongSparseArray<ServerBookDownloadTask> downloadTasks;
    /**
     * Latest progress value per server book id, seeded with 0 when a download starts.
     */
    private final LongSparseArray<Integer> progressInfo;
    /**
     * Resolved by ensureStorageLocation on the first download and reused afterwards.
     */
    private String booksLocation;
    @NonNull
    private final BookManager bookManager;
    @NonNull
    private final IApiHelper apiHelper;


    /**
     * All three collections start empty; nothing is downloaded until addBookFromServer or
     * downloadBookFile is called.
     */
    public ServerBookDownloadsManager(@NonNull BookManager bookManager, @NonNull IApiHelper apiHelper) {
        downloadTasks = new LongSparseArray<>();
        progressInfo = new LongSparseArray<>();
        progressListeners = new HashSet<>();
        this.apiHelper = apiHelper;
        this.bookManager = bookManager;
    }

    public void release() {
        // Cancels every tracked task, then clears all state. This method itself sends no
        // completion events to subscribers.
        for (int i = downloadTasks.size() - 1; i >= 0; i--) {
            downloadTasks.valueAt(i).cancel();
        }
        progressInfo.clear();
        downloadTasks.clear();
        progressListeners.clear();
    }

    /**
     * Registers an instance to receive notifications about server progress
     *
     * @param listener listener instance
     */
    public void addDownloadsProgressListener(@NonNull ServerBookDownloadTask.IBookImportCompleteListener listener) {
        // Synchronized on the set because every notification loop iterates it under the same lock.
        // The scan removes references whose subscriber was collected and stops early once the
        // listener is found.
        synchronized (progressListeners) {
            boolean addedAlready = false;
            Iterator<WeakReference<ServerBookDownloadTask.IBookImportCompleteListener>> iterator = progressListeners.iterator();
            while (iterator.hasNext()) {
                WeakReference<ServerBookDownloadTask.IBookImportCompleteListener> l = iterator.next();
                if (l == null) {
                    continue;
                }

                ServerBookDownloadTask.IBookImportCompleteListener listener1 = l.get();
                if (listener1 == null) {
                    iterator.remove();
                } else if (listener1 == listener) {
                    addedAlready = true;
                    break;
                }
            }

            if (!addedAlready) {
                progressListeners.add(new WeakReference<ServerBookDownloadTask.IBookImportCompleteListener>(listener));
            }
        }
    }

    /**
     * Removes notification receiver instance
     *
     * @param listener listener instance
     */
    public void removeDownloadsProgressListener(@NonNull ServerBookDownloadTask.IBookImportCompleteListener listener) {
        // Scans the whole set, removing the listener's entries and any collected references.
        synchronized (progressListeners) {
            Iterator<WeakReference<ServerBookDownloadTask.IBookImportCompleteListener>> iterator = progressListeners.iterator();
            while (iterator.hasNext()) {
                WeakReference<ServerBookDownloadTask.IBookImportCompleteListener> l = iterator.next();
                if (l == null) {
                    continue;
                }
                ServerBookDownloadTask.IBookImportCompleteListener listener1 = l.get();
                if (listener1 == null) {
                    iterator.remove();
                } else if (listener1 == listener) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Removes all download progress listener instances. May be useful on activity exit
     */
    public void removeAllDownloadsProgressListeners() {
        // Subscribers removed here stop receiving events at once, even for downloads still
        // running.
        synchronized (progressListeners) {
            progressListeners.clear();
        }
    }

    /**
     * Cancels downloading of the specified book
     *
     * @param bookId server book ID
     */
    @MainThread
    public void cancelBookDownload(@NonNull Context context, long bookId) {
        // Removing the task stops later progress for this id from being forwarded, except the
        // value -1. The book is removed through the book manager even when no task was running.
        ServerBookDownloadTask downloadTask = downloadTasks.get(bookId);
        if (downloadTask != null) {
            downloadTask.cancel();
            downloadTasks.remove(bookId);
        }
        progressInfo.remove(bookId);

        bookManager.removeBookAsync(context, bookId);
    }

    /**
     * Returns progress info, including book ids as keys and download progress
     * values
     *
     * @return progress info
     */
    @NonNull
    public LongSparseArray<Integer> getBookDownloadsProgressInfo() {
        // Returns the live internal array, not a copy, so callers see later updates and their
        // changes affect this manager.
        return progressInfo;
    }

    /**
     * Checks if a download task is in progress for this book
     *
     * @param bookId server book ID
     * @return download task in progress
     */
    public boolean isDownloadTaskStartedForBook(long bookId) {
        // True from the moment a download starts until it completes or is cancelled.
        ServerBookDownloadTask downloadTask = downloadTasks.get(bookId);
        return downloadTask != null;
    }

    /**
     * Performs a determinate check to define if the book file was successfully fully downloaded
     *
     * @param bookInfo book info
     * @return file download complete
     */
    public boolean isBookImportedSuccessfully(@NonNull BookInfo bookInfo) {
        // Books without a server id always count as imported. For a server book the file must
        // exist and, when the stored size is positive, have exactly that length. A stored size of
        // 2048 with a 1024-byte file gives false, while a stored size of 0 checks existence only.
        boolean fileExists = true;
        if (bookInfo.hasServerId()) {
            File file = new File(bookInfo.getFilePath());
            if (!file.exists()) {
                fileExists = false;
            } else if (bookInfo.getFileSize() > 0 && (file.length() != bookInfo.getFileSize())) {
                fileExists = false;
            }
        }
        return fileExists;
    }

    /**
     * Restarts downloading missing file for the book
     *
     * @param bookInfo book info
     * @return download task started
     */
    @MainThread
    public synchronized boolean downloadBookFile(@NonNull Context context, @NonNull BookInfo bookInfo) {
        boolean downloadTaskStarted = false;
        long id = bookInfo.getServerId();
        ServerBookDownloadTask downloadTask = downloadTasks.get(id);
        // Returns false without side effects when a task for this id is already tracked.
        if (downloadTask == null) {
            String fileName = bookInfo.getFilePath();
            // A null stored format becomes an empty extension string.
            String fileExt = (bookInfo.getFileFormat() == null ? "" : bookInfo.getFileFormat());

            ensureStorageLocation(context);

            // creating book downloads task
            downloadTask = new ServerBookDownloadTask(context, apiHelper, bookManager, booksLocation);
            // Registering the task before starting it makes a repeat call for the same id return
            // false. The download starts with a null progress listener, so this path creates no
            // new library record and only fetches the file to its stored path.
            downloadTasks.put(id, downloadTask);
            // update progress info
            progressInfo.put(id, 0);
            // starting file download
            downloadTask.executeDownload(id, fileExt, fileName, null, this);
            // notifying about progress update
            notifyProgressUpdate(id);
            downloadTaskStarted = true;
        }
        return downloadTaskStarted;
    }

     /**
     * Downloads file for the specified server book item
     *
     * @param bookItem     item from server books collection
     */
    @MainThread
    public synchronized boolean addBookFromServer(@NonNull Context context, @NonNull BookItem bookItem, @NonNull String importSource) {
        // check if the download task is already started and creating a new one if necessary
        long id = bookItem.id;
        ServerBookDownloadTask downloadTask = downloadTasks.get(id);
        boolean downloadTaskStarted = false;
        if (downloadTask == null) {
            // Formats in priority order. The task takes the first of them that the item offers,
            // otherwise the item's first format.
            String[] serverBookFormats = context.getResources().getStringArray(R.array.server_book_format_priority);
            ensureStorageLocation(context);

            // creating book downloads task
            downloadTask = new ServerBookDownloadTask(context, apiHelper, bookManager, booksLocation);
            // update progress info
            progressInfo.put(id, 0);
            downloadTasks.put(id, downloadTask);
            // startDownload can report completion before returning, which it does when the chosen
            // format contains a path separator. In that case onDownloadComplete has already
            // removed both entries before notifyProgressUpdate runs, and this method still returns
            // true.
            downloadTask.startDownload(bookItem, serverBookFormats, importSource, this);
            // notifying about progress update
            notifyProgressUpdate(id);
            downloadTaskStarted = true;
        }
        return downloadTaskStarted;
    }

    /**
     * Локализация места сохранения книг
     */
    private void ensureStorageLocation(@NonNull Context context) {
        // Computed once per manager. For a resource value of "Books", the path is the external
        // storage directory followed by "/Books".
        if (booksLocation == null) {
            String booksDir = context.getString(R.string.server_books_location);
            booksLocation = Environment.getExternalStorageDirectory().getPath() + "/" + booksDir;
        }
    }

    /**
     * Notifies listeners about download progress update
     *
     * @param bookId ID of a book being downloaded
     */
    private void notifyProgressUpdate(long bookId) {
        // Sends progress 0 to each live subscriber to announce a new download; collected
        // references are skipped here but not removed.
        synchronized (progressListeners) {
            if (progressListeners.size() > 0) {
                for (WeakReference<ServerBookDownloadTask.IBookImportCompleteListener> l: progressListeners) {
                    ServerBookDownloadTask.IBookDownloadCompleteListener listener = l != null? l.get() : null;
                    if (listener != null) {
                        listener.onProgressUpdate(bookId, 0);
                    }
                }
            }
        }
    }

    /**
     * Implements iBookDownloadCompleteListener
     *
     * @param bookId          book id
     * @param downloadedBytes download progress value
     */
    @Override
    public void onProgressUpdate(long bookId, int downloadedBytes) {
        // The value is stored in every case, so a late update after completion or cancellation
        // puts the id back into progressInfo. It is forwarded only while a task is tracked for the
        // id, or when the value is -1.
        progressInfo.put(bookId, downloadedBytes);
        if (downloadTasks.get(bookId) != null || downloadedBytes == -1) {
            synchronized (progressListeners) {
                if (progressListeners.size() > 0) {
                    for (WeakReference<ServerBookDownloadTask.IBookImportCompleteListener> l: progressListeners) {
                        ServerBookDownloadTask.IBookDownloadCompleteListener listener = l != null? l.get() : null;
                        if (listener != null) {
                            listener.onProgressUpdate(bookId, downloadedBytes);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBookInfoAddedBeforeDownload(@NonNull BookInfo bookInfo) {
        // The set's element type makes every referent an IBookImportCompleteListener, so the cast
        // below holds.
        synchronized (progressListeners) {
            if (progressListeners.size() > 0) {
                for (WeakReference<ServerBookDownloadTask.IBookImportCompleteListener> l: progressListeners) {
                    ServerBookDownloadTask.IBookDownloadCompleteListener listener = l != null? l.get() : null;
                    if (listener != null) {
                        ((ServerBookDownloadTask.IBookImportCompleteListener)listener).onBookInfoAddedBeforeDownload(bookInfo);
                    }
                }
            }
        }
        final long serverId = bookInfo.getServerId();
        // After subscribers learn of the new library record, the progress entry for its server id
        // is reset to 0.
        progressInfo.put(serverId, 0);
    }

    /**
     * Implements iBookDownloadCompleteListener
     *
     * @param bookId           book id
     * @param errorInfo error info (optional)
     */
    @Override
    public void onDownloadComplete(long bookId, @Nullable ErrorInfo errorInfo) {
        // Subscribers are notified before the task entry is removed, so
        // isDownloadTaskStartedForBook still reports true for this id during their callback.
        synchronized (progressListeners) {
            if (progressListeners.size() > 0) {
                for (WeakReference<ServerBookDownloadTask.IBookImportCompleteListener> l: progressListeners) {
                    ServerBookDownloadTask.IBookDownloadCompleteListener listener = l != null? l.get() : null;
                    if (listener != null) {
                        listener.onDownloadComplete(bookId, errorInfo);
                    }
                }
            }
        }
        // Removing both entries lets a later addBookFromServer or downloadBookFile call start a
        // new task for the same id.
        downloadTasks.remove(bookId);
        progressInfo.remove(bookId);
    }
}

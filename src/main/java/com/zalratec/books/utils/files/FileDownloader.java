/*
 * Downloads one book through the system DownloadManager into a public external storage folder and
 * reports progress and completion to a listener. download resolves the file name and destination,
 * then releases any earlier receiver and progress task. It then registers a completion receiver,
 * enqueues the request, and starts a task that polls the download's progress. The receiver, its
 * registration flag and the download id are kept, so a caller can unregister and later call
 * resumeDownloading to re-register and refresh status, or call releaseResources to tear both down.
 */
package com.zalratec.books.utils.files;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalratec.books.gui.receivers.DownloadCompleteReceiver;
import com.zalratec.books.gui.receivers.DownloadCompleteReceiver.IDownloadListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class FileDownloader {

    private static final String logTag = FileDownloader.class.getSimpleName();

    /**
     * Id returned by enqueue. It stays 0 until a download has been enqueued, which
     * resumeDownloading treats as nothing to resume.
     */
    private long downloadId;
    private DownloadProgressTask progressTask;
    private DownloadCompleteReceiver completeReceiver;
    /**
     * Tracks registration so the receiver is never registered or unregistered twice.
     */
    private boolean receiverRegistered = false;

    public boolean download(@NonNull Activity activity, @NonNull String absoluteFilePath, @NonNull String filesDir, @NonNull IDownloadListener listener, @Nullable String fileName) {
        boolean success = false;

        final Uri uri = Uri.parse(absoluteFilePath);
        final String resultFileName = resolveFileName(uri, fileName);

        DownloadManager.Request request = new DownloadManager.Request(uri);
        File targetDir = Environment.getExternalStoragePublicDirectory(filesDir);
        // setDestinationInExternalPublicDir throws IllegalStateException when the public directory
        // cannot be used. The file then goes under Downloads, so filesDir Books and name a.epub
        // become Downloads/Books/a.epub, and targetDir follows so the checks below test that
        // folder.
        try {
            request.setDestinationInExternalPublicDir(filesDir, resultFileName);
        } catch (IllegalStateException stateException) {
            final String downloadsSubPath = filesDir + File.separator + resultFileName;
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadsSubPath);
            targetDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), filesDir);
        }

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        DownloadManager downloadmanager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

        if (downloadmanager != null) {
            File storagePath = targetDir;
            if (!storagePath.exists()) {
                //noinspection ResultOfMethodCallIgnored
                storagePath.mkdirs();
            }

            // Nothing is enqueued, and false is returned, unless the destination directory exists
            // and is readable and writable.
            success = storagePath.exists() && storagePath.canRead() && storagePath.canWrite();
            if (success) {
                // The earlier download's receiver and polling task are released first, so each
                // instance has at most one of each active.
                releaseResources(activity);
                this.completeReceiver = new DownloadCompleteReceiver(listener);
                // Registration happens before enqueue, so completion broadcasts sent right after
                // enqueueing can still reach the receiver.
                registerCompleteReceiver(activity);

                this.downloadId = downloadmanager.enqueue(request);

                this.progressTask = new DownloadProgressTask(downloadmanager, listener);
                this.progressTask.execute(this.downloadId);
            }
        }
        return success;
    }

    /**
     * When no name is given, takes the last segment of the URI's encoded path and URL-decodes it
     * as UTF-8, so /books/My%20Book.epub gives My Book.epub. URLDecoder also turns + into a space.
     * A URI without a path falls back to downloaded.book, and a decoding failure keeps the encoded
     * name.
     */
    @NonNull
    private static String resolveFileName(@NonNull Uri uri, @Nullable String fileName) {
        if (fileName == null || fileName.length() <= 0) {
            fileName = uri.getEncodedPath();
            if (fileName == null) {
                fileName = "downloaded.book";
            } else {
                int slashIdx = fileName.lastIndexOf("/");
                if (slashIdx >= 0) {
                    fileName = fileName.substring(slashIdx + 1);
                }
                try {
                    //noinspection CharsetObjectCanBeUsed
                    fileName = URLDecoder.decode(fileName, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    //empty
                }
            }
        }
        return fileName;
    }

    /**
     * Unregisters the receiver and cancels the polling task but keeps downloadId. Because
     * completeReceiver becomes null, a later resumeDownloading does nothing.
     */
    public void releaseResources(@NonNull Activity activity) {
        if (completeReceiver != null) {
            unregisterReceiver(activity);
            completeReceiver = null;
        }

        if (progressTask != null) {
            progressTask.cancel(true);
            progressTask = null;
        }
    }

    /**
     * Re-registers the existing receiver after unregisterReceiver and has it check the status of
     * the stored download.
     */
    public void resumeDownloading(@NonNull Activity activity) {
        if (downloadId != 0 && completeReceiver != null) {
            registerCompleteReceiver(activity);
            completeReceiver.updateFileDownloadingProcessStatus(activity, downloadId);
        }
    }

    /**
     * Keeps the receiver object, so resumeDownloading can register it again.
     */
    public void unregisterReceiver(@NonNull Activity activity) {
        if (completeReceiver != null && receiverRegistered) {
            receiverRegistered = false;
            activity.unregisterReceiver(completeReceiver);
        }
    }

    /**
     * Expects completeReceiver to be set; download assigns it just before calling here.
     */
    private void registerCompleteReceiver(@NonNull Activity activity) {
        if (!receiverRegistered) {
            activity.registerReceiver(completeReceiver, completeReceiver.getIntentFilter());
            receiverRegistered = true;
        }
    }

    /**
     * Polls DownloadManager for one id until cancelled, the row disappears, the status column is
     * missing, or the status is successful or failed.
     */
    static final class DownloadProgressTask extends AsyncTask<Long, Integer, Void> {

        private final DownloadManager downloadManager;
        private final IDownloadListener listener;

        private DownloadProgressTask(@NonNull DownloadManager downloadManager, @NonNull IDownloadListener listener) {
            this.downloadManager = downloadManager;
            this.listener = listener;
        }

        @Override
        protected final Void doInBackground(Long... ids) {
            if (ids.length > 0) {
                long downloadId = ids[0];

                boolean running = true;
                while (running && !isCancelled()) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    Cursor cursor = downloadManager.query(query);
                    if (cursor != null) {

                        // Assumes the download has ended. Only a row that is found keeps the loop
                        // going, and a terminal or missing status clears the flag again.
                        running = false;

                        if (cursor.moveToFirst()) {
                            running = true;

                            int downloadedBytesColIdx = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                            // A missing size column counts as 0 bytes.
                            int downloadedBytes = downloadedBytesColIdx >= 0 ? cursor.getInt(downloadedBytesColIdx) : 0;
                            int totalBytesColIdx = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                            int totalBytes = totalBytesColIdx >= 0 ? cursor.getInt(totalBytesColIdx) : 0;

                            // Whole percent: 512000 of 2048000 bytes gives round(0.25 * 100) = 25.
                            // An unknown or non-positive total reports 0 instead of dividing by
                            // it.
                            int progressVal = totalBytes > 0 ? Math.round(((float) downloadedBytes / (float) totalBytes) * 100) : 0;
                            publishProgress(progressVal);

                            int statusColIdx = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                            if (statusColIdx >= 0) {
                                int status = cursor.getInt(statusColIdx);
                                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                    // Success always ends with 100 reported to the listener,
                                    // whatever the byte counts gave.
                                    publishProgress(100);
                                    running = false;
                                } else if (status == DownloadManager.STATUS_FAILED) {
                                    running = false;
                                }
                            } else {
                                running = false;
                            }
                        }

                        cursor.close();
                    } else {
                        running = false;
                    }
                    // asks again a few times a second: a loop without a pause floods the main thread with updates
                    if (running) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            running = false;
                        }
                    }
                }
            }

            return null;
        }

        @Override
        protected final void onProgressUpdate(Integer... values) {
            if (values.length > 0) {
                listener.onProgressUpdated(values[0]);
            }
        }

    }

}

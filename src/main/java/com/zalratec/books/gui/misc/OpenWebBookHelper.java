/*
 * Runs a single web download for a fixed URL through FileDownloader and acts as its completion and
 * progress listener, forwarding both to an IDownloadBookCallbackListener while tracking success
 * and failure flags. openBookFromWeb starts a download, resumeDownloading restarts it until
 * setDownloadingProcessComplete is called, and free releases the downloader and detaches the
 * listener, after which completions no longer change the flags.
 */
package com.zalratec.books.gui.misc;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalratec.books.gui.receivers.DownloadCompleteReceiver;
import com.zalratec.books.utils.files.FileDownloader;

public class OpenWebBookHelper implements DownloadCompleteReceiver.IDownloadListener {
    private static final String TAG = "OpenWebBookHelper";

    private IDownloadBookCallbackListener callbackListener;
    private FileDownloader downloader;
    private boolean loadedSuccessfully = false;
    private boolean freed = false;
    private boolean downloadFailed = false;
    private boolean processComplete = false;

    public interface IDownloadBookCallbackListener {

        void setLoadingProgress(int progressPercent);

        void onDownloadComplete(@Nullable String filePath, boolean success);
    }

    private final String url;

    public OpenWebBookHelper(@NonNull String url, @NonNull IDownloadBookCallbackListener callbackListener) {
        this.url = url;
        this.callbackListener = callbackListener;
    }

    public boolean isLoadedSuccessfully() {
        return loadedSuccessfully;
    }

    public void free(@NonNull Activity activity) {
        if (downloader != null) {
            try {
                downloader.releaseResources(activity);

                downloader = null;
            } catch (Exception e) {
                // continue
            }
        }
        // Set even when releasing throws, so a completion that arrives later neither reaches the
        // listener nor changes the flags.
        freed = true;
        callbackListener = null;
    }

    public synchronized boolean openBookFromWeb(@NonNull Activity activity, @NonNull String fileName, @Nullable String mimeType) {
        boolean success;

        downloader = new FileDownloader();

        processComplete = false;

        success = downloader.download(activity,
                fileName, url,
                this, mimeType);

        // Reset for each new download; a failed start marks the download failed, so progress
        // updates are dropped until a completion arrives.
        loadedSuccessfully = false;
        downloadFailed = !success;

        return success;
    }

    @Override
    public void onDownloadComplete(@Nullable String filePath, boolean success) {
        new StringBuilder("Downloaded: ").append(filePath).append("; success? ").append(String.valueOf(success));

        if (callbackListener != null) {
            callbackListener.onDownloadComplete(filePath, success);
        }

        // Once freed, the flags keep their last values; the listener was already nulled by free,
        // so nothing is forwarded.
        if (!freed) {
            loadedSuccessfully = success;
            downloadFailed = !success;
        }
    }

    @Override
    public void onProgressUpdated(int progressPercent) {
        // Zero progress and progress after a reported failure are not forwarded.
        if (callbackListener != null && progressPercent > 0 && !downloadFailed) {
            callbackListener.setLoadingProgress(progressPercent);
        }
    }

    public void unregisterReceiver(@NonNull Activity activity) {
        if (downloader != null) {
            downloader.unregisterReceiver(activity);
        }
    }

    public synchronized void resumeDownloading(@NonNull Activity activity) {
        // No effect before openBookFromWeb has created a downloader, after free, or once the
        // process is marked complete.
        if (downloader != null && !processComplete) {
            downloader.resumeDownloading(activity);
        }
    }

    public synchronized void setDownloadingProcessComplete() {
        processComplete = true;
    }
}

/*
 * Turns a DownloadManager completion broadcast into one listener callback. onReceive accepts only
 * ACTION_DOWNLOAD_COMPLETE intents, reads the download id from the extras and passes it to
 * updateFileDownloadingProcessStatus. That method queries DownloadManager for the id, maps the
 * row's status to a result and reports it through IDownloadListener. getIntentFilter supplies the
 * matching filter for registering the receiver. Apart from the boolean that the status method
 * returns, the listener given to the constructor is the only place results go.
 */
package com.zalratec.books.gui.receivers;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.File;

/**
 * Receives download completion events and reports the downloaded file
 * location to a listener
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {
    private static final String logTag = "DownloadCompleteReceiver";
    private final IDownloadListener downloadListener;

    public DownloadCompleteReceiver(@NonNull IDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null intents and any other action return here without touching the listener.
        if (intent == null
                || !DownloadManager.ACTION_DOWNLOAD_COMPLETE
                .equals(intent.getAction())) {
            return;
        }

        // Stays -1 when the intent carries no extras, and that value goes to the query unchanged;
        // if extras exist but lack EXTRA_DOWNLOAD_ID, getLong yields 0 instead.
        long downloadId = -1;

        // get the ID from the intent
        Bundle extras = intent.getExtras();
        if (extras != null) {
            downloadId = extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
        }

        updateFileDownloadingProcessStatus(context, downloadId);
    }

    /**
     * Can also be called directly with a known id. Running, pending or paused reports nothing and
     * returns false. Successful reports the local path with true. Failed or any unknown status
     * reports the remote URI with false. No matching row, or no DownloadManager, reports null with
     * false. Only the successful case returns true.
     */
    public boolean updateFileDownloadingProcessStatus(Context context, long downloadId) {
        DownloadManager.Query downloadQuery = new DownloadManager.Query();
        downloadQuery.setFilterById(downloadId);

        DownloadManager downloadManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);

        boolean savedSuccessfully = false;

        if (downloadManager != null) {
            Cursor cursor = downloadManager.query(downloadQuery);

            String localFileName = null;

            // Only the first row is read, since the query is filtered to this one id.
            if (cursor.moveToFirst()) {
                int statusColumnId = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int localUriColumnId = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                int downloadStatus = cursor.getInt(statusColumnId);

                switch (downloadStatus) {
                    case DownloadManager.STATUS_RUNNING:
                    case DownloadManager.STATUS_PENDING:
                    case DownloadManager.STATUS_PAUSED:
                        // The download is not finished yet
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        String downloadedFileUri = cursor.getString(localUriColumnId);

                        // COLUMN_LOCAL_URI holds a URI, so its path component is taken and made
                        // absolute. When that column is null, COLUMN_LOCAL_FILENAME is tried
                        // instead, and a failure there is logged and leaves localFileName null.
                        if (downloadedFileUri != null) {
                            localFileName = new File(Uri.parse(downloadedFileUri).getPath()).getAbsolutePath();
                        } else {
                            try {
                                int localPathColumnId = cursor.
                                        getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                                localFileName = cursor.getString(localPathColumnId);
                            } catch (Exception exception) {
                                Log.e(logTag, "Failed to retrieve downloaded file location", exception);
                            }
                        }

                        // Success is reported even when no local path was found, so the listener
                        // can receive null together with true.
                        savedSuccessfully = true;
                        break;
                    case DownloadManager.STATUS_FAILED:
                    default:
                        // On failure the listener gets the remote source URI, not a local file,
                        // with false.
                        String fileUri = cursor.getString(cursor
                                .getColumnIndex(DownloadManager.COLUMN_URI));
                        downloadListener.onDownloadComplete(fileUri, false);
                        savedSuccessfully = false;
                        break;
                }

                // Report the location of the downloaded file
                if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
                    downloadListener.onDownloadComplete(localFileName, savedSuccessfully);
                }
            } else {
                savedSuccessfully = false;
                downloadListener.onDownloadComplete(null, savedSuccessfully);
            }
            cursor.close();
        } else {
            savedSuccessfully = false;
            downloadListener.onDownloadComplete(null, savedSuccessfully);
        }
        return savedSuccessfully;
    }

    /**
     * Matches only ACTION_DOWNLOAD_COMPLETE, the one action onReceive handles.
     */
    public IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        return intentFilter;
    }

    /**
     * In onDownloadComplete, the first argument is a local path, possibly null, when the flag is
     * true. When the flag is false it is the remote URI or null, as set by
     * updateFileDownloadingProcessStatus.
     */
    public interface IDownloadListener {
        void onDownloadComplete(
                @Nullable String downloadedFileOnDeviceUri,
                boolean isFileLocal
        );

        void onProgressUpdated(int percent);
    }
}

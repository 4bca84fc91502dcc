/*
 * Runs one bookmark insert off the main thread for addBookmarkAsync. The constructor captures the
 * arguments, doInBackground passes them to LocalStorageCommon.createBookmarkRecord, and
 * onPostExecute casts the result to Bookmark and hands it, possibly null, to the listener on the
 * main thread.
 */
package com.zalratec.books.data.db;

import android.content.Context;
import android.os.AsyncTask;

import com.zalratec.books.data.ICompletionResultListener;

final class CreateBookmarkRecordTask
extends AsyncTask {
    final LocalStorageCommon storage;
    final Context context;
    final long id;
    final ICompletionResultListener listener;
    final int position;
    final String text;
    final int length;

    /**
     * addBookmarkAsync passes its chapter name in as text and its page number in as length.
     */
    CreateBookmarkRecordTask(LocalStorageCommon storage, Context context, long id, int position, String text, int length, ICompletionResultListener listener) {
        this.storage = storage;
        this.context = context;
        this.id = id;
        this.position = position;
        this.text = text;
        this.length = length;
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        Thread.currentThread().setName("createBookmarkRecordAsync");
        return LocalStorageCommon.createBookmarkRecord(this.storage, this.context, this.id, this.position, this.text, this.length);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Bookmark bookmark = (Bookmark)result;
        if (this.listener != null) {
            this.listener.onComplete(bookmark);
        }
    }
}

/*
 * Runs one quote insert off the main thread for addQuoteAsync. The constructor captures the
 * arguments, doInBackground passes them to LocalStorageCommon.createQuoteRecord, and onPostExecute
 * casts the result to Quote and passes it, possibly null, to the listener on the main thread.
 */
package com.zalratec.books.data.db;

import android.content.Context;
import android.os.AsyncTask;

import com.zalratec.books.data.ICompletionResultListener;

final class CreateQuoteRecordTask
extends AsyncTask {
    final LocalStorageCommon storage;
    final Context context;
    final long id;
    final ICompletionResultListener listener;
    final int position;
    final int length;
    final String selectedText;
    final String userComment;

    CreateQuoteRecordTask(LocalStorageCommon storage, Context context, long id, int position, int length, String selectedText, String userComment, ICompletionResultListener listener) {
        this.storage = storage;
        this.context = context;
        this.id = id;
        this.position = position;
        this.length = length;
        this.selectedText = selectedText;
        this.userComment = userComment;
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        Thread.currentThread().setName("createQuoteRecordAsync");
        return LocalStorageCommon.createQuoteRecord(this.storage, this.context, this.id, this.position, this.length, this.selectedText, this.userComment);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The result is null when the helper could not open, no book had the id, or the insert
        // failed; the listener is still called with it.
        Quote quote = (Quote)result;
        if (this.listener != null) {
            this.listener.onComplete(quote);
        }
    }
}

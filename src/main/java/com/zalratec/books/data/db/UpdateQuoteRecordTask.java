/*
 * Runs one quote update off the main thread for updateQuoteAsync. The constructor captures the
 * quote id and the new range, text and comment, doInBackground calls
 * LocalStorageCommon.updateQuote, and onPostExecute casts the result to Quote and hands it,
 * possibly null, to the listener on the main thread.
 */
package com.zalratec.books.data.db;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.zalratec.books.data.ICompletionResultListener;

final class UpdateQuoteRecordTask
extends AsyncTask {
    final LocalStorageCommon storage;
    final Context context;
    final long id;
    final ICompletionResultListener listener;
    final int position;
    final int length;
    final String selectedText;
    final String userComment;

    UpdateQuoteRecordTask(LocalStorageCommon storage, Context context, long id, int position, int length, String selectedText, String userComment, ICompletionResultListener listener) {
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
        Thread.currentThread().setName("updateQuoteRecordAsync");
        return this.storage.updateQuote(this.context, this.id, this.position, this.length, this.selectedText, this.userComment);
    }

    @Override
    protected final void onPostExecute(@Nullable Object result) {
        // The result is null unless exactly one row was updated and then read back; the listener
        // is still called with it.
        Quote quote = (Quote)result;
        if (this.listener != null) {
            this.listener.onComplete(quote);
        }
    }
}

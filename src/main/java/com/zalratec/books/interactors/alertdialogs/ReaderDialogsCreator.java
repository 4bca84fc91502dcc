/*
 * Reader-screen dialog helper that asks the user to confirm deleting a commented quote.
 */
package com.zalratec.books.interactors.alertdialogs;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;

import com.zalratec.books.R;

public class ReaderDialogsCreator extends DialogCreator {


    /**
     * A null activity shows nothing and the callback never runs. Otherwise any showing dialog is
     * closed first, Delete runs the callback, Cancel or back just closes the dialog, and the new
     * dialog is kept in currentDialog.
     */
    public void showDeleteCommentedQuoteConfirmationDialog(@Nullable Activity activity,
                                                           @NonNull IDialogButtonClickListener deletionConfirmedCallback) {
        if (activity != null) {
            dismissCurrentlyShownDialogIfRequired();

            currentDialog = new AlertDialog.Builder(activity)
                    .setMessage(activity.getString(R.string.msg_remove_quote))
                    .setCancelable(true)
                    .setPositiveButton(R.string.btnDelete, (dialog, which) -> {
                        deletionConfirmedCallback.onClick();
                    })
                    .setNegativeButton(R.string.btnCancel, null)
                    .show();
        }
    }
}

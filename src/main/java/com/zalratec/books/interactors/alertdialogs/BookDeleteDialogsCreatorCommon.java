/*
 * Shows confirmation dialogs for deleting one book or several. Each method returns quietly when
 * activity is null. Otherwise it closes any dialog still showing and builds a cancelable
 * AlertDialog whose Delete button runs the callback and whose Cancel button only closes it. The
 * shown dialog is kept in the inherited currentDialog so the next call can dismiss it.
 */
package com.zalratec.books.interactors.alertdialogs;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.zalratec.books.R;
import com.zalratec.books.data.book.BookInfo;

public class BookDeleteDialogsCreatorCommon extends DialogCreator {

    public void showDeleteBookConfirmationDialog(Activity activity, @NonNull BookInfo bookInfo,
                                                 @NonNull IDialogButtonClickListener deletionConfirmedCallback) {
        if (activity != null) {
            dismissCurrentlyShownDialogIfRequired();

            currentDialog = new AlertDialog.Builder(activity)
                    .setMessage(activity.getString(R.string.msg_remove_book_confirmation, bookInfo.getTitle()))
                    .setCancelable(true)
                    .setPositiveButton(R.string.btnDelete, (dialog, which) -> {
                        deletionConfirmedCallback.onClick();
                    })
                    .setNegativeButton(R.string.btnCancel, null)
                    .show();
        }
    }

    /**
     * A count of zero or less shows nothing. The count is passed twice, once to pick the plural
     * form and once as the format argument, so 3 selects the form for three and prints "3".
     */
    public void showMultiDeleteConfirmationDialog(Activity activity, int selectedItemsCount,
                                                  @NonNull IDialogButtonClickListener deletionConfirmedCallback) {
        if (activity != null && selectedItemsCount > 0) {
            dismissCurrentlyShownDialogIfRequired();

            currentDialog = new AlertDialog.Builder(activity)
                    .setMessage(activity.getResources().getQuantityString(R.plurals.msg_remove_books_confirmation,
                            selectedItemsCount, selectedItemsCount))
                    .setCancelable(true)
                    .setPositiveButton(R.string.btnDelete, (dialog, which) -> {
                        deletionConfirmedCallback.onClick();
                    })
                    .setNegativeButton(R.string.btnCancel, null)
                    .show();
        }
    }
}

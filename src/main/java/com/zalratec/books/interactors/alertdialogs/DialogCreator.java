/*
 * Base for dialog helpers, holding the dialog a subclass last showed so it can be closed before
 * the next one opens.
 */
package com.zalratec.books.interactors.alertdialogs;

import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;

public abstract class DialogCreator {

    @Nullable
    AlertDialog currentDialog;

    /**
     * Dismisses currently shown dialog.
     */
    public void dismissCurrentlyShownDialogIfRequired() {
        // A dialog that is no longer showing keeps its reference until it is overwritten.
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }
}

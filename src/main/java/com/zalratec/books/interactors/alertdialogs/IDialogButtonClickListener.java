package com.zalratec.books.interactors.alertdialogs;

/**
 * Called when the user presses the dialog button it is attached to.
 */
public interface IDialogButtonClickListener {
    void onClick();
}

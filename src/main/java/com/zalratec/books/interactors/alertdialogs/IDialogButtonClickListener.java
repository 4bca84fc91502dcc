package com.zalratec.books.interactors.alertdialogs;

/**
 * Called when the user presses the dialog button it was given to.
 */
public interface IDialogButtonClickListener {
    void onClick();
}

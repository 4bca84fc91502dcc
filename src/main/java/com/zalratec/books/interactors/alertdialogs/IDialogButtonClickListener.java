package com.zalratec.books.interactors.alertdialogs;

/**
<<<<<<< HEAD
 * Called when the user presses the dialog button it was given to.
=======
 * Called when the user presses the dialog button it is attached to.
>>>>>>> main
 */
public interface IDialogButtonClickListener {
    void onClick();
}

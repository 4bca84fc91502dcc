/*
 * Shared timing values; ONE_SECOND is 1000 milliseconds, so the delete snackbar lasts 5000.
 */
package com.zalratec.books.data;

public interface TimeConstants {
    int ONE_SECOND = 1000;

    int DELETE_SNACKBAR_DURATION = ONE_SECOND * 5;

    int MINOR_DELAY = 10;
}

/*
 * Callback signaling that an operation finished, carrying no result.
 */
package com.zalratec.books.data;

public interface ICompletionEventListener {
    void onComplete();
}

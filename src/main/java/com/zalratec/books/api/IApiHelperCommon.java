package com.zalratec.books.api;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalratec.books.api.model.BookItem;

import java.util.List;

/**
 * Book list requests of the backend API. Results reach the listener on the main thread.
 */
public interface IApiHelperCommon {

    /**
     * Receives the result of an asynchronous request: the data (null on failure), the error
     * message and the HTTP status code (0 when the request did not reach the server).
     */
    interface IApiRequestCompleteListener<T> {
        void onComplete(@Nullable T result, @Nullable String errorMessage, int statusCode);
    }

    @MainThread
    void getBooks(int offset, int limit, @Nullable String searchQuery,
                  @NonNull IApiRequestCompleteListener<List<BookItem>> listener);

    @MainThread
    void getBestsellers(int offset, int limit, @NonNull IApiRequestCompleteListener<List<BookItem>> listener);
}

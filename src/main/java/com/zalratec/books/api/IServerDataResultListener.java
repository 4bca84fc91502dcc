package com.zalratec.books.api;

import android.support.annotation.Nullable;

/**
 * Receives data loaded from the server, or the error that stopped the loading.
 */
public interface IServerDataResultListener<T> {
    void onComplete(@Nullable T data, @Nullable ErrorInfo errorInfo);
}

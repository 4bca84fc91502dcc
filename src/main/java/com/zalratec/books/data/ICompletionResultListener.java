/*
 * Completion callback passing only a result, which may be null.
 */
package com.zalratec.books.data;

import android.support.annotation.Nullable;

public interface ICompletionResultListener<T> {
    void onComplete(@Nullable final T result);
}

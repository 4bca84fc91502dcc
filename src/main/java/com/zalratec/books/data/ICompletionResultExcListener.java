/*
 * Completion callback passing a nullable result together with a nullable exception.
 */
package com.zalratec.books.data;

import android.support.annotation.Nullable;

public interface ICompletionResultExcListener<T> {
    void onComplete(@Nullable final T result,
                    @Nullable final Exception error);
}

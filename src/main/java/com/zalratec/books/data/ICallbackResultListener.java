/*
 * Callback that delivers a single non-null result of type T.
 */
package com.zalratec.books.data;

import android.support.annotation.NonNull;

public interface ICallbackResultListener<T> {
	void onResult(@NonNull final T result);
}

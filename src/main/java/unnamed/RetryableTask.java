/*
 * Stores the message and exception of each error, then calls retry while attempts remain and
 * onFinalFailure with the status code once they are used up. maxAttempts is 1, so the first error
 * retries and every later one is final.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public abstract class RetryableTask {

    private static final String TAG = "vj";

    private final int maxAttempts;
    private int attemptCount = 0;

    protected String message;
    @Nullable
    protected Exception error;

    protected RetryableTask() {
        this.maxAttempts = 1;
    }

    protected abstract void retry();

    protected abstract void onFinalFailure(@Nullable final Integer statusCode);

    final void onError(@NonNull final String message,
                    @Nullable final Exception error,
                    @Nullable final Integer statusCode) {
        this.message = message;
        this.error = error;

        if (this.attemptCount >= this.maxAttempts) {
            onFinalFailure(statusCode);
        } else {
            this.attemptCount++;
            retry();
        }
    }
}

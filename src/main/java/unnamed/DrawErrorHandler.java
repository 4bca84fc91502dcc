/*
 * Turns page drawing errors into RetryableTask.onError calls: a caught exception is passed on with
 * its exception and no status code, and a missing current page bitmap with no exception and status
 * code 300.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.zalratec.books.gui.views.reader.IDrawErrorHandler;

public abstract class DrawErrorHandler implements IDrawErrorHandler {

    private static final String TAG = "vk";

    public String message;

    private final RetryableTask retryTask;

    protected DrawErrorHandler(@NonNull final RetryableTask retryTask) {
        this.retryTask = retryTask;
    }

    @Override
    public void onCaughtException(@NonNull final Exception error) {
        this.retryTask.onError("Ошибка отрисовки страницы (снаружи движка)",
                error, null);
    }

    @Override
    public void onNullCurrentPageBitmapError() {
        this.retryTask.onError("Ошибка отрисовки страницы (пустая текущая страница)",
                null, 300);
    }
}

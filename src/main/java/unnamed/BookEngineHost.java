/*
 * Owns one book engine together with a race between the engine's open result and a timeout.
 * initEngine configures the engine and registers onNotify as its notification callback;
 * startTimeout must then run before the open request, because onNotify cancels timeoutTask.
 * Whichever comes first, the OPENBOOK notification or the expired timeout, claims
 * openResultDelivered and reports through resultListener; the timeout path also closes the engine
 * on the main thread. closeEngine clears the listener, stops the timeout executor and releases the
 * engine.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obrovex.engbook.forpublic.AlFileDecrypt;
import com.obrovex.engbookv1.bookobj.AlBookEng;
import com.obrovex.engbookv1.forpublic.AlEngineNotifyForUI;
import com.obrovex.engbookv1.forpublic.AlEngineOptions;
import com.obrovex.engbookv1.forpublic.EngBookMyType;
import com.zalratec.books.data.ICompletionResultListener;
import com.zalratec.books.data.book.BookInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/** A helper class which encapsulates engine initialization. */
class BookEngineHost {
    private static final String TAG = "ux";
    private final Context context;

    @NonNull final BookInfo bookInfo;
    @Nullable AlFileDecrypt fileDecrypt;
    AlBookEng engine;
    /**
     * Runs only the timeout sleeps; closeEngine shuts it down, after which it accepts no new task,
     * so an instance is not reused after closing.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private Future timeoutTask;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Taken by the engine's open result or by the timeout, whichever comes first; the other is
     * dropped. The engine reports from its own thread.
     */
    private final AtomicBoolean openResultDelivered = new AtomicBoolean();
    /**
     * Stays 0 until initEngine sets 5000 ms; startTimeout rejects 0, so initEngine must come first
     * when this field is passed to it.
     */
    long timeoutMs = 0L;
    ICompletionResultListener<Boolean> resultListener;

    BookEngineHost(@NonNull final Context context, @NonNull final BookInfo bookInfo) {
        this.context = context;
        this.bookInfo = bookInfo;
        engine = new AlBookEng();
    }

    final void initEngine() {
        timeoutMs = 5000L;

        AlEngineOptions opt = new AlEngineOptions();
        opt.appInstance = context;
        opt.font_catalog = null;
        opt.hyph_lang = EngBookMyType.TAL_HYPH_LANG.ENGRUS;
        opt.useScreenPages = EngBookMyType.TAL_SCREEN_PAGES_COUNT.SIZE;
        opt.chinezeFormatting = false;
        opt.pageSize4Use = 500;

        engine.initializeBookEngine(opt);
        AlEngineNotifyForUI notifyUI = new AlEngineNotifyForUI();
        notifyUI.appInstance = context;
        notifyUI.hWND = this::onNotify;
        engine.initializeOwner(notifyUI);
    }

    final void closeEngine() {
        // Clearing the listener first keeps any result that arrives while closing from reaching
        // the caller.
        resultListener = null;
        executor.shutdownNow();
        engine.closeBook();
        engine.freeOwner();
    }

    void onNotify(EngBookMyType.TAL_NOTIFY_ID id, EngBookMyType.TAL_NOTIFY_RESULT result) {
        // getAndSet(true) lets only the first of the notification and the timeout act; later
        // OPENBOOK notifications are ignored.
        if (id == EngBookMyType.TAL_NOTIFY_ID.OPENBOOK && !openResultDelivered.getAndSet(true)) {
            boolean bookOpenOK = result == EngBookMyType.TAL_NOTIFY_RESULT.OK;
            if (bookOpenOK) {
                notifyResult(true);
            } else {
                new StringBuilder().append("Failed to open: ").append(bookInfo.getFilePath());
                notifyResult(false);
            }
            // cancel(true) interrupts the sleeping timeout thread, so it exits without posting a
            // failure.
            timeoutTask.cancel(true);
        }
    }

    final void startTimeout(long timeoutMs) throws IllegalArgumentException {
        if (timeoutMs <= 0) {
            throw new IllegalArgumentException("Book opening timeout should be greater than zero!");
        }
        // Run asynchronously.
        openResultDelivered.set(false);
        timeoutTask = executor.submit(() -> timeoutAfter(timeoutMs));
    }

    /**
     * If not interrupted within timeoutMs, reports failure and then closes the engine on the main
     * thread, unless the open result came first.
     */
    private void timeoutAfter(final long timeoutMs) {
        try {
            Thread.sleep(timeoutMs);
            // The report and closeEngine run on the main thread, and the flag is checked there
            // again because the open result may arrive after the sleep ends but before this runs.
            mainHandler.post(() -> {
                if (!openResultDelivered.getAndSet(true)) {
                    notifyResult(false);
                    closeEngine();
                }
            });
        } catch (InterruptedException ie) {
            // Timeout is reset.
        }
    }

    final void notifyResult(final boolean result) {
        // The field is read once, so closeEngine clearing it between the check and the call cannot
        // cause a null dereference.
        ICompletionResultListener<Boolean> listener = resultListener;
        if (listener != null) {
            listener.onComplete(result);
        }
    }
}

/*
 * Debounces search text: each change removes any pending run of this object from a shared handler
 * and stores the text. It then either calls the delegate at once or reposts itself, so the
 * delegate gets only the latest text 800 ms after the last change.
 */
package com.zalratec.books.gui.views.viewcontroller;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class DelayedSearchController implements Runnable {

    private static final String TAG = DelayedSearchController.class.getSimpleName();

    private static final Handler handler = new Handler();

    @Nullable
    private ISearchDelegate delegate;

    private String searchText;

    DelayedSearchController() {
    }

    public DelayedSearchController(@Nullable ISearchDelegate delegate) {
        this.delegate = delegate;
    }

    public synchronized void onSearchTextChanged(@NonNull String searchText) {
        onSearchTextChanged(searchText, false);
    }

    public synchronized void onSearchTextChanged(@NonNull String searchText,
                                                 boolean forceInstantUpdate) {
        // Removing first leaves at most one pending callback, e.g. changes at 0, 300 and 500 ms
        // deliver once, at 1300 ms, with the last text.
        handler.removeCallbacks(this);

        this.searchText = searchText;

        if (forceInstantUpdate) {
            if (delegate != null) {
                delegate.onTextSearched(searchText);
            }
        } else {
            handler.postDelayed(this, 800);
        }
    }

    /**
     * Delivers whatever text was stored last; with a null delegate the text is dropped.
     */
    @Override
    public synchronized void run() {
        if (delegate != null) {
            delegate.onTextSearched(searchText);
        }
    }

    public void setDelegate(@Nullable ISearchDelegate delegate) {
        this.delegate = delegate;
    }

    public void cancel() {
        handler.removeCallbacks(this);
    }

    public interface ISearchDelegate {
        void onTextSearched(@NonNull String searchText);
    }
}

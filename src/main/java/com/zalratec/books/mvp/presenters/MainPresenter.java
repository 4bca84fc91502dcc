/*
 * Extends MainPresenterCommon with a server book cache. The constructor has the app component fill
 * the @Inject fields, including cachedServerBooks, before any other method can run. On return from
 * the reader, it stores the current book's info in that cache under its server id and then runs
 * the base handling. Both URL processing and new intents reset permissionRequestState to 0 before
 * delegating.
 */
package com.zalratec.books.mvp.presenters;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.arellomobile.mvp.InjectViewState;
import com.zalratec.books.App;
import com.zalratec.books.api.CachedServerBooks;
import com.zalratec.books.data.book.Book;

import javax.inject.Inject;

@InjectViewState
public class MainPresenter extends MainPresenterCommon {
    @Inject CachedServerBooks cachedServerBooks;
    /**
     * Private field that starts at 0 by Java default and is set back to 0 at each new URL or
     * intent.
     */
    private int permissionRequestState;

    /**
     * Injection must happen here because onReturnFromReader reads cachedServerBooks; without this
     * step that field would be null.
     */
    public MainPresenter() {
        App.getAppComponent().inject(this);
    }

    @Override
    public void onReturnFromReader(boolean isSdCardOk) {
        // getCurrentBook may return null, for example when no book is open, so the cache update
        // below checks for it.
        Book book = bookManager2.getCurrentBook();
        // Keep the cached server copy of the current book's info up to date
        if (book != null && book.getBookInfo().hasServerId())
            cachedServerBooks.putBookInfo(book.getBookInfo().getServerId(),
                    book.getBookInfo());

        super.onReturnFromReader(isSdCardOk);
    }

    @Override
    public void processBookUrlWithPermissionCheck(
            @NonNull Activity activity,
            @NonNull String url,
            @Nullable String newBookName) {
        permissionRequestState = 0;
        super.processBookUrlWithPermissionCheck(activity, url, newBookName);
    }

    @Override
    public void onNewIntent(@NonNull Activity activity, @Nullable Intent intent) {
        permissionRequestState = 0;
        super.onNewIntent(activity, intent);
    }
}

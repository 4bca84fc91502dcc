/*
 * Declares the callbacks a shelf's book list screen receives on top of the download callbacks it
 * inherits: a possibly null loaded list kept as the latest state, and a one-shot request to open a
 * book.
 */
package com.zalratec.books.mvp.views;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.zalratec.books.data.book.BookInfo;

import java.util.List;

@SuppressWarnings("unused")
public interface IShelfBooksListMvpView extends IServerBookDownloadMvpView {
    @StateStrategyType(AddToEndSingleStrategy.class)
    void onBookListLoaded(@Nullable List<BookInfo> books);
    @StateStrategyType(OneExecutionStateStrategy.class)
    void openBook(@NonNull BookInfo book);
}

/*
 * Joins the paginated-list and server-book-download view contracts and adds opening a chosen book.
 */
package com.zalratec.books.mvp.views;

import android.support.annotation.NonNull;

import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.zalratec.books.data.book.BookInfo;

public interface IBestsellersMvpViewCommon extends IPaginatedListMvpView, IServerBookDownloadMvpView {
    /**
     * One-shot: opens once and is not replayed later.
     */
    @StateStrategyType(OneExecutionStateStrategy.class) void openBook(@NonNull BookInfo bookInfo);
}

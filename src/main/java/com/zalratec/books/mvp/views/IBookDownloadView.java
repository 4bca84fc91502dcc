/*
 * Declares main-thread callbacks for download progress, finished cloud downloads and
 * resource-based messages; it does not extend MvpView itself.
 */
package com.zalratec.books.mvp.views;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.zalratec.books.data.book.BookInfo;

import java.util.List;

@MainThread
public interface IBookDownloadView {
    /**
     * Only the latest progress list is kept for a reattaching view.
     */
    @StateStrategyType(AddToEndSingleStrategy.class) void onBookDownloadsProgressUpdated(@NonNull List<BookInfo> bookDownloadInfoList);

    /**
     * AddToEndSingle keeps only the most recent finished book for replay, not every one.
     */
    @StateStrategyType(AddToEndSingleStrategy.class) void onCloudBookDownloadFinished(@NonNull BookInfo bookInfo);

    @StateStrategyType(OneExecutionStateStrategy.class) void showMessage(@StringRes int messageResourceId, boolean durationIsShort);
}

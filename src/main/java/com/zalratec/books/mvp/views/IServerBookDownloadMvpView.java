package com.zalratec.books.mvp.views;

import android.support.annotation.NonNull;

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.zalratec.books.data.book.BookInfo;

import java.util.List;

/**
 * A list that shows server books with their download state. Only the latest progress snapshot is
 * kept for a view that attaches later.
 */
public interface IServerBookDownloadMvpView extends IInfoMessageSupportingMvpView {
    @StateStrategyType(AddToEndSingleStrategy.class)
    void onBookDownloadsProgressUpdated(@NonNull List<BookInfo> downloadingBooks);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void onBookDownloadFinished(@NonNull BookInfo bookInfo);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void updateServerBookInList(long bookServerId);
}

/*
 * Relays book-download view calls to attached views, recording each one in the shared command
 * queue first. The progress list uses add-to-end-single, so only the most recent progress snapshot
 * is kept for a view that attaches later. Finish notices, list updates and both message overloads
 * use one-execution: each call is delivered once, deferred if no view is attached, then removed.
 * Two command classes back the two showMessage overloads, one holding a resource id and one
 * holding text.
 */
package com.zalratec.books.mvp.views;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.zalratec.books.data.book.BookInfo;

import java.util.List;

public class IServerBookDownloadMvpView$$State extends MvpViewState<IServerBookDownloadMvpView> implements IServerBookDownloadMvpView {
    @Override
    public void onBookDownloadsProgressUpdated(List<BookInfo> downloadingBooks) {
        OnBookDownloadsProgressUpdatedCommand command = new OnBookDownloadsProgressUpdatedCommand(downloadingBooks);
        // Replaces any earlier queued progress command. For example, three updates sent while no
        // view is attached leave only the third list to replay.
        mViewCommands.beforeApply(command);

        // Leaving before afterApply keeps the command queued for the next view to attach.
        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (IServerBookDownloadMvpView view : mViews) {
            view.onBookDownloadsProgressUpdated(downloadingBooks);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void onBookDownloadFinished(BookInfo bookInfo) {
        OnBookDownloadFinishedCommand command = new OnBookDownloadFinishedCommand(bookInfo);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (IServerBookDownloadMvpView view : mViews) {
            view.onBookDownloadFinished(bookInfo);
        }

        // For this one-execution command afterApply removes it from the queue, so a view that
        // attaches later is not told again about the finished download.
        mViewCommands.afterApply(command);
    }

    @Override
    public void updateServerBookInList(long bookServerId) {
        UpdateServerBookInListCommand command = new UpdateServerBookInListCommand(bookServerId);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (IServerBookDownloadMvpView view : mViews) {
            view.updateServerBookInList(bookServerId);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showMessage(int resourceId, boolean shortDuration) {
        // The int overload maps to ShowMessageCommand and the String overload to
        // ShowMessage1Command. Both carry the tag showMessage.
        ShowMessageCommand command = new ShowMessageCommand(resourceId, shortDuration);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (IServerBookDownloadMvpView view : mViews) {
            view.showMessage(resourceId, shortDuration);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showMessage(String message, boolean shortDuration) {
        ShowMessage1Command command = new ShowMessage1Command(message, shortDuration);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (IServerBookDownloadMvpView view : mViews) {
            view.showMessage(message, shortDuration);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Backs the String overload of showMessage, while ShowMessageCommand backs the int overload.
     */
    public class ShowMessage1Command extends ViewCommand<IServerBookDownloadMvpView> {
        public final String message;
        public final boolean isShortDuration;

        ShowMessage1Command(String message, boolean isShortDuration) {
            super("showMessage", OneExecutionStateStrategy.class);
            this.message = message;
            this.isShortDuration = isShortDuration;
        }

        @Override
        public void apply(IServerBookDownloadMvpView mvpView) {
            mvpView.showMessage(message, isShortDuration);
        }
    }

    public class ShowMessageCommand extends ViewCommand<IServerBookDownloadMvpView> {
        public final int msgResourceId;
        public final boolean isShortDuration;

        ShowMessageCommand(int msgResourceId, boolean isShortDuration) {
            super("showMessage", OneExecutionStateStrategy.class);
            this.msgResourceId = msgResourceId;
            this.isShortDuration = isShortDuration;
        }

        @Override
        public void apply(IServerBookDownloadMvpView mvpView) {
            mvpView.showMessage(msgResourceId, isShortDuration);
        }
    }

    public class UpdateServerBookInListCommand extends ViewCommand<IServerBookDownloadMvpView> {
        public final long bookServerId;

        UpdateServerBookInListCommand(long bookServerId) {
            // One-execution, so a row update requested while no view is attached is applied once
            // when one attaches.
            super("updateServerBookInList", OneExecutionStateStrategy.class);
            this.bookServerId = bookServerId;
        }

        @Override
        public void apply(IServerBookDownloadMvpView mvpView) {
            mvpView.updateServerBookInList(bookServerId);
        }
    }

    public class OnBookDownloadFinishedCommand extends ViewCommand<IServerBookDownloadMvpView> {
        public final BookInfo bookInfo;

        OnBookDownloadFinishedCommand(BookInfo bookInfo) {
            super("onBookDownloadFinished", OneExecutionStateStrategy.class);
            this.bookInfo = bookInfo;
        }

        @Override
        public void apply(IServerBookDownloadMvpView mvpView) {
            mvpView.onBookDownloadFinished(bookInfo);
        }
    }

    public class OnBookDownloadsProgressUpdatedCommand extends ViewCommand<IServerBookDownloadMvpView> {
        /**
         * Only the reference is stored, so changes the caller makes to the list afterwards are
         * visible when the command replays.
         */
        public final List<BookInfo> downloadingBooks;

        OnBookDownloadsProgressUpdatedCommand(List<BookInfo> downloadingBooks) {
            super("onBookDownloadsProgressUpdated", AddToEndSingleStrategy.class);
            this.downloadingBooks = downloadingBooks;
        }

        @Override
        public void apply(IServerBookDownloadMvpView mvpView) {
            mvpView.onBookDownloadsProgressUpdated(downloadingBooks);
        }
    }
}

/*
 * Implements the bestsellers view by recording each call as a command in the inherited
 * view-command queue and forwarding it to every attached view. Each public method builds its
 * command and lets the queue store it through beforeApply. It then calls the same method on each
 * view in mViews and calls afterApply. The nested command classes hold the arguments so the queue
 * can replay them to a view that attaches later. The strategy passed in each command's constructor
 * decides what the queue keeps, so presenters can call these methods even while no view is
 * attached.
 */
package com.zalratec.books.mvp.views;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.SingleStateStrategy;
import com.zalratec.books.api.ErrorInfo;
import com.zalratec.books.data.book.BookInfo;

import java.util.List;

/**
 * Typed to IBestsellersMvpView, so mViews holds attached views of that type and the queue replays
 * its commands to them.
 */
public class IBestsellersMvpView$$State extends MvpViewState<com.zalratec.books.mvp.views.IBestsellersMvpView> implements com.zalratec.books.mvp.views.IBestsellersMvpView
{
    @Override
    public void openBook(BookInfo bookInfo) {
        OpenBookCommand openBookCommand = new OpenBookCommand(bookInfo);
        // beforeApply runs before any view is touched, so the call is recorded even when no view
        // is attached.
        mViewCommands.beforeApply(openBookCommand);

        // With no views the method returns before afterApply, so a one-shot command such as this
        // one stays queued and reaches the next view that attaches; e.g. openBook called while
        // detached opens the book once on reattach.
        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        // Views get the call directly here; command.apply is used only when the queue replays to a
        // view.
        for(com.zalratec.books.mvp.views.IBestsellersMvpView view : mViews) {
            view.openBook(bookInfo);
        }

        // afterApply lets the one-shot strategy drop the command now that it has been delivered,
        // so it is not replayed.
        mViewCommands.afterApply(openBookCommand);
    }

    @Override
    public void showFooterProgressIndicator(boolean isVisible) {
        // Footer visibility uses AddToEndSingle: the queue keeps only the latest value, so showing
        // then hiding leaves just the hide for a reattaching view.
        ShowFooterProgressIndicatorCommand showFooterProgressIndicatorCommand = new ShowFooterProgressIndicatorCommand(isVisible);
        mViewCommands.beforeApply(showFooterProgressIndicatorCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(com.zalratec.books.mvp.views.IBestsellersMvpView view : mViews) {
            view.showFooterProgressIndicator(isVisible);
        }

        mViewCommands.afterApply(showFooterProgressIndicatorCommand);
    }

    @Override
    public void onMoreItemsLoaded(int addedItemsCount) {
        // OnMoreItemsLoaded uses SingleState, which clears the whole queue first; e.g.
        // showFooterProgressIndicator(true) followed by onMoreItemsLoaded(10) leaves only the
        // loaded-items command to replay.
        OnMoreItemsLoadedCommand onMoreItemsLoadedCommand = new OnMoreItemsLoadedCommand(addedItemsCount);
        mViewCommands.beforeApply(onMoreItemsLoadedCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(com.zalratec.books.mvp.views.IBestsellersMvpView view : mViews) {
            view.onMoreItemsLoaded(addedItemsCount);
        }

        mViewCommands.afterApply(onMoreItemsLoadedCommand);
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        // OnError also uses SingleState, so an error wipes every pending command, including
        // undelivered messages and the footer state. That leaves the error as the only queued
        // command until later calls add more.
        OnErrorCommand onErrorCommand = new OnErrorCommand(errorInfo);
        mViewCommands.beforeApply(onErrorCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(com.zalratec.books.mvp.views.IBestsellersMvpView view : mViews) {
            view.onError(errorInfo);
        }

        mViewCommands.afterApply(onErrorCommand);
    }

    @Override
    public void showMessage(int msgResourceId, boolean durationIsShort) {
        // Both message overloads queue one-shot commands under the tag showMessage but as distinct
        // classes, one for a resource id and one for literal text.
        ShowMessageCommand showMessageCommand = new ShowMessageCommand(msgResourceId, durationIsShort);
        mViewCommands.beforeApply(showMessageCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(com.zalratec.books.mvp.views.IBestsellersMvpView view : mViews) {
            view.showMessage(msgResourceId, durationIsShort);
        }

        mViewCommands.afterApply(showMessageCommand);
    }

    @Override
    public void showMessage(String msg, boolean durationIsShort) {
        ShowMessage1Command showMessage1Command = new ShowMessage1Command(msg, durationIsShort);
        mViewCommands.beforeApply(showMessage1Command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(com.zalratec.books.mvp.views.IBestsellersMvpView view : mViews) {
            view.showMessage(msg, durationIsShort);
        }

        mViewCommands.afterApply(showMessage1Command);
    }

    @Override
    public void onBookDownloadsProgressUpdated(List<BookInfo> downloadingBooks) {
        // The command holds the same list reference the caller passed, so later changes to that
        // list show up on replay.
        OnBookDownloadsProgressUpdatedCommand onBookDownloadsProgressUpdatedCommand = new OnBookDownloadsProgressUpdatedCommand(downloadingBooks);
        mViewCommands.beforeApply(onBookDownloadsProgressUpdatedCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(com.zalratec.books.mvp.views.IBestsellersMvpView view : mViews) {
            view.onBookDownloadsProgressUpdated(downloadingBooks);
        }

        mViewCommands.afterApply(onBookDownloadsProgressUpdatedCommand);
    }

    @Override
    public void onBookDownloadFinished(BookInfo updatedBookInfo) {
        // Download-finished and updateServerBookInList notices are one-shot: delivered once, or
        // held until a view attaches.
        OnBookDownloadFinishedCommand onBookDownloadFinishedCommand = new OnBookDownloadFinishedCommand(updatedBookInfo);
        mViewCommands.beforeApply(onBookDownloadFinishedCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(com.zalratec.books.mvp.views.IBestsellersMvpView view : mViews) {
            view.onBookDownloadFinished(updatedBookInfo);
        }

        mViewCommands.afterApply(onBookDownloadFinishedCommand);
    }

    @Override
    public void updateServerBookInList(long serverBookId) {
        // serverBookId is passed through unchanged to each view and stored as bookServerId for
        // replay.
        UpdateServerBookInListCommand updateServerBookInListCommand = new UpdateServerBookInListCommand(serverBookId);
        mViewCommands.beforeApply(updateServerBookInListCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(com.zalratec.books.mvp.views.IBestsellersMvpView view : mViews) {
            view.updateServerBookInList(serverBookId);
        }

        mViewCommands.afterApply(updateServerBookInListCommand);
    }

    /**
     * Command classes carry the call's arguments in final fields; the tag string and strategy
     * class passed to super decide how the queue handles each.
     */
    public class UpdateServerBookInListCommand extends ViewCommand<com.zalratec.books.mvp.views.IBestsellersMvpView> {
        public final long bookServerId;

        UpdateServerBookInListCommand(long bookServerId)
        {
            super("updateServerBookInList", OneExecutionStateStrategy.class);
            this.bookServerId = bookServerId;
        }

        @Override
        public void apply(com.zalratec.books.mvp.views.IBestsellersMvpView mvpView) {
            mvpView.updateServerBookInList(bookServerId);
        }
    }

    public class OnBookDownloadFinishedCommand extends ViewCommand<com.zalratec.books.mvp.views.IBestsellersMvpView> {
        public final BookInfo bookInfo;

        OnBookDownloadFinishedCommand(BookInfo bookInfo)
        {
            super("onBookDownloadFinished", OneExecutionStateStrategy.class);
            this.bookInfo = bookInfo;
        }

        @Override
        public void apply(com.zalratec.books.mvp.views.IBestsellersMvpView mvpView) {
            mvpView.onBookDownloadFinished(bookInfo);
        }
    }

    public class OnBookDownloadsProgressUpdatedCommand extends ViewCommand<com.zalratec.books.mvp.views.IBestsellersMvpView> {
        public final List<BookInfo> downloadingBooks;

        OnBookDownloadsProgressUpdatedCommand(List<BookInfo> downloadingBooks)
        {
            // AddToEndSingle removes earlier commands of this class before appending, so repeated
            // progress updates never pile up in the queue.
            super("onBookDownloadsProgressUpdated", AddToEndSingleStrategy.class);
            this.downloadingBooks = downloadingBooks;
        }

        @Override
        public void apply(com.zalratec.books.mvp.views.IBestsellersMvpView mvpView) {
            mvpView.onBookDownloadsProgressUpdated(downloadingBooks);
        }
    }

    public class ShowMessage1Command extends ViewCommand<com.zalratec.books.mvp.views.IBestsellersMvpView> {
        public final String message;
        public final boolean isShortDuration;

        ShowMessage1Command(String message, boolean isShortDuration)
        {
            super("showMessage", OneExecutionStateStrategy.class);
            this.message = message;
            this.isShortDuration = isShortDuration;
        }

        @Override
        public void apply(com.zalratec.books.mvp.views.IBestsellersMvpView mvpView) {
            mvpView.showMessage(message, isShortDuration);
        }
    }

    public class ShowMessageCommand extends ViewCommand<com.zalratec.books.mvp.views.IBestsellersMvpView> {
        public final int msgResourceId;
        public final boolean isShortDuration;

        ShowMessageCommand(int msgResourceId, boolean isShortDuration)
        {
            // Using OneExecution means a message shown once is not shown again when the view is
            // recreated.
            super("showMessage", OneExecutionStateStrategy.class);
            this.msgResourceId = msgResourceId;
            this.isShortDuration = isShortDuration;
        }

        @Override
        public void apply(com.zalratec.books.mvp.views.IBestsellersMvpView mvpView) {
            mvpView.showMessage(msgResourceId, isShortDuration);
        }
    }

    public class OnErrorCommand extends ViewCommand<com.zalratec.books.mvp.views.IBestsellersMvpView> {
        public final ErrorInfo errorInfo;

        OnErrorCommand(ErrorInfo errorInfo)
        {
            super("onError", SingleStateStrategy.class);
            this.errorInfo = errorInfo;
        }

        @Override
        public void apply(com.zalratec.books.mvp.views.IBestsellersMvpView mvpView) {
            mvpView.onError(errorInfo);
        }
    }

    public class OnMoreItemsLoadedCommand extends ViewCommand<com.zalratec.books.mvp.views.IBestsellersMvpView> {
        /**
         * Holds the count passed to onMoreItemsLoaded as addedItemsCount.
         */
        public final int loadedItemsCount;

        OnMoreItemsLoadedCommand(int loadedItemsCount)
        {
            super("onMoreItemsLoaded", SingleStateStrategy.class);
            this.loadedItemsCount = loadedItemsCount;
        }

        @Override
        public void apply(com.zalratec.books.mvp.views.IBestsellersMvpView mvpView) {
            mvpView.onMoreItemsLoaded(loadedItemsCount);
        }
    }

    public class ShowFooterProgressIndicatorCommand extends ViewCommand<com.zalratec.books.mvp.views.IBestsellersMvpView> {
        public final boolean visible;

        ShowFooterProgressIndicatorCommand(boolean visible)
        {
            super("showFooterProgressIndicator", AddToEndSingleStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(com.zalratec.books.mvp.views.IBestsellersMvpView mvpView) {
            mvpView.showFooterProgressIndicator(visible);
        }
    }

    public class OpenBookCommand extends ViewCommand<com.zalratec.books.mvp.views.IBestsellersMvpView> {
        public final BookInfo book;

        OpenBookCommand(BookInfo book)
        {
            super("openBook", OneExecutionStateStrategy.class);
            this.book = book;
        }

        @Override
        public void apply(com.zalratec.books.mvp.views.IBestsellersMvpView mvpView) {
            // Replay path: the queue calls apply with a newly attached view, which opens the
            // stored book.
            mvpView.openBook(book);
        }
    }

}

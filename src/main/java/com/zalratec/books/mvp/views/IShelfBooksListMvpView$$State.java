/*
 * Records each call made on the shelf-books view as a command and forwards it to whichever views
 * are attached, so that a view attaching later can be brought up to date. Each interface method
 * builds its command and passes it to mViewCommands.beforeApply, which lets the command's strategy
 * place it in the queue. The method then calls the same method on every attached view and only
 * after that calls afterApply. The nested command classes carry the call's arguments and name the
 * strategy that decides how long they stay queued. The list and progress commands keep only their
 * latest copy, while navigation, download-finished, list-update and message commands are one-shot.
 */
package com.zalratec.books.mvp.views;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.zalratec.books.data.book.BookInfo;

import java.util.List;

/**
 * mViews and mViewCommands are inherited from MvpViewState. This class adds no fields of its own,
 * so all queued state lives in the inherited command queue.
 */
public class IShelfBooksListMvpView$$State extends MvpViewState<IShelfBooksListMvpView> implements IShelfBooksListMvpView {
    public IShelfBooksListMvpView$$State() {
    }

    @Override
    public void onBookListLoaded(List<BookInfo> books) {
        IShelfBooksListMvpView$$State.OnBookListLoadedCommand onBookListLoadedCommand = new IShelfBooksListMvpView$$State.OnBookListLoadedCommand(books);
        // beforeApply runs before any view is touched, so the new list is queued even when no view
        // is attached. Under AddToEndSingleStrategy it replaces any earlier queued list, so after
        // two loads while detached only the second is replayed.
        this.mViewCommands.beforeApply(onBookListLoadedCommand);
        // When mViews is null or empty, no view is called and afterApply is skipped, which leaves
        // the command in the queue for the next view that attaches.
        if(this.mViews != null && !this.mViews.isEmpty()) {
            for (IShelfBooksListMvpView view : this.mViews) {
                view.onBookListLoaded(books);
            }

            // afterApply follows the loop, so the strategy treats the command as delivered only
            // once every attached view has received it.
            this.mViewCommands.afterApply(onBookListLoadedCommand);
        }

    }

    @Override
    public void openBook(BookInfo book) {
        IShelfBooksListMvpView$$State.OpenBookCommand openBookCommand = new IShelfBooksListMvpView$$State.OpenBookCommand(book);
        this.mViewCommands.beforeApply(openBookCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            for (IShelfBooksListMvpView view : this.mViews) {
                view.openBook(book);
            }

            // OneExecutionStateStrategy keeps the command only until it is delivered. afterApply
            // drops it here, so reattaching views do not reopen the book, while a call made with
            // no view attached waits for the next one.
            this.mViewCommands.afterApply(openBookCommand);
        }

    }

    @Override
    public void onBookDownloadsProgressUpdated(List<BookInfo> downloadingBooks) {
        IShelfBooksListMvpView$$State.OnBookDownloadsProgressUpdatedCommand onBookDownloadsProgressUpdatedCommand = new IShelfBooksListMvpView$$State.OnBookDownloadsProgressUpdatedCommand(downloadingBooks);
        // Each progress update replaces the previous one in the queue: a view that attaches after
        // updates with lists A and then B receives only B.
        this.mViewCommands.beforeApply(onBookDownloadsProgressUpdatedCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            for (IShelfBooksListMvpView view : this.mViews) {
                view.onBookDownloadsProgressUpdated(downloadingBooks);
            }

            this.mViewCommands.afterApply(onBookDownloadsProgressUpdatedCommand);
        }

    }

    @Override
    public void onBookDownloadFinished(BookInfo bookInfo) {
        IShelfBooksListMvpView$$State.OnBookDownloadFinishedCommand onBookDownloadFinishedCommand = new IShelfBooksListMvpView$$State.OnBookDownloadFinishedCommand(bookInfo);
        // This is one-shot, so finished downloads that arrive while no view is attached pile up as
        // separate entries and are each delivered once, in call order.
        this.mViewCommands.beforeApply(onBookDownloadFinishedCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            for (IShelfBooksListMvpView view : this.mViews) {
                view.onBookDownloadFinished(bookInfo);
            }

            this.mViewCommands.afterApply(onBookDownloadFinishedCommand);
        }

    }

    @Override
    public void updateServerBookInList(long bookServerId) {
        IShelfBooksListMvpView$$State.UpdateServerBookInListCommand updateServerBookInListCommand = new IShelfBooksListMvpView$$State.UpdateServerBookInListCommand(bookServerId);
        // bookServerId is forwarded unchanged. Like the finish event, this is one-shot, so several
        // ids queued while detached are each replayed once.
        this.mViewCommands.beforeApply(updateServerBookInListCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            for (IShelfBooksListMvpView view : this.mViews) {
                view.updateServerBookInList(bookServerId);
            }

            this.mViewCommands.afterApply(updateServerBookInListCommand);
        }

    }

    @Override
    public void showMessage(int msgResourceId, boolean isShortDuration) {
        IShelfBooksListMvpView$$State.ShowMessageCommand showMessageCommand = new IShelfBooksListMvpView$$State.ShowMessageCommand(msgResourceId, isShortDuration);
        // Both showMessage overloads use the tag "showMessage" but separate command classes:
        // ShowMessageCommand for a resource id and ShowMessage1Command for literal text.
        this.mViewCommands.beforeApply(showMessageCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            for (IShelfBooksListMvpView view : this.mViews) {
                view.showMessage(msgResourceId, isShortDuration);
            }

            this.mViewCommands.afterApply(showMessageCommand);
        }

    }

    @Override
    public void showMessage(String message, boolean isShortDuration) {
        IShelfBooksListMvpView$$State.ShowMessage1Command showMessage1Command = new IShelfBooksListMvpView$$State.ShowMessage1Command(message, isShortDuration);
        this.mViewCommands.beforeApply(showMessage1Command);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            for (IShelfBooksListMvpView view : this.mViews) {
                view.showMessage(message, isShortDuration);
            }

            this.mViewCommands.afterApply(showMessage1Command);
        }

    }

    /**
     * This is the command for the String overload. The 1 suffix only keeps its class name apart
     * from the resource-id command.
     */
    public class ShowMessage1Command extends ViewCommand<IShelfBooksListMvpView> {
        public final String message;
        public final boolean isShortDuration;

        ShowMessage1Command(String message, boolean isShortDuration) {
            // The first argument is the tag, which is the method name. The second is the strategy
            // class the queue uses to place and remove this command.
            super("showMessage", OneExecutionStateStrategy.class);
            this.message = message;
            this.isShortDuration = isShortDuration;
        }

        /**
         * apply is not used by the forwarding methods above, which call views directly; it runs
         * when a queued command is replayed to a view.
         */
        @Override
        public void apply(IShelfBooksListMvpView mvpView) {
            mvpView.showMessage(this.message, this.isShortDuration);
        }
    }

    public class ShowMessageCommand extends ViewCommand<IShelfBooksListMvpView> {
        public final int msgResourceId;
        public final boolean isShortDuration;

        ShowMessageCommand(int msgResourceId, boolean isShortDuration) {
            super("showMessage", OneExecutionStateStrategy.class);
            this.msgResourceId = msgResourceId;
            this.isShortDuration = isShortDuration;
        }

        @Override
        public void apply(IShelfBooksListMvpView mvpView) {
            mvpView.showMessage(this.msgResourceId, this.isShortDuration);
        }
    }

    public class UpdateServerBookInListCommand extends ViewCommand<IShelfBooksListMvpView> {
        public final long bookServerId;

        UpdateServerBookInListCommand(long bookServerId) {
            super("updateServerBookInList", OneExecutionStateStrategy.class);
            this.bookServerId = bookServerId;
        }

        @Override
        public void apply(IShelfBooksListMvpView mvpView) {
            mvpView.updateServerBookInList(this.bookServerId);
        }
    }

    public class OnBookDownloadFinishedCommand extends ViewCommand<IShelfBooksListMvpView> {
        public final BookInfo bookInfo;

        OnBookDownloadFinishedCommand(BookInfo bookInfo) {
            super("onBookDownloadFinished", OneExecutionStateStrategy.class);
            this.bookInfo = bookInfo;
        }

        @Override
        public void apply(IShelfBooksListMvpView mvpView) {
            mvpView.onBookDownloadFinished(this.bookInfo);
        }
    }

    public class OnBookDownloadsProgressUpdatedCommand extends ViewCommand<IShelfBooksListMvpView> {
        public final List<BookInfo> downloadingBooks;

        OnBookDownloadsProgressUpdatedCommand(List<BookInfo> downloadingBooks) {
            // Only the latest progress list is kept queued, which differs from the one-shot finish
            // and update commands beside it.
            super("onBookDownloadsProgressUpdated", AddToEndSingleStrategy.class);
            this.downloadingBooks = downloadingBooks;
        }

        @Override
        public void apply(IShelfBooksListMvpView mvpView) {
            mvpView.onBookDownloadsProgressUpdated(this.downloadingBooks);
        }
    }

    public class OpenBookCommand extends ViewCommand<IShelfBooksListMvpView> {
        public final BookInfo book;

        OpenBookCommand(BookInfo book) {
            super("openBook", OneExecutionStateStrategy.class);
            this.book = book;
        }

        @Override
        public void apply(IShelfBooksListMvpView mvpView) {
            mvpView.openBook(this.book);
        }
    }

    public class OnBookListLoadedCommand extends ViewCommand<IShelfBooksListMvpView> {
        public final List<BookInfo> books;

        OnBookListLoadedCommand(List<BookInfo> books) {
            // Unlike the one-shot commands, this stays queued after delivery, so every view that
            // attaches later receives the latest list.
            super("onBookListLoaded", AddToEndSingleStrategy.class);
            // The list is stored by reference and may be null, as the interface allows. If the
            // caller later changes the list, a replayed command delivers the changed contents.
            this.books = books;
        }

        @Override
        public void apply(IShelfBooksListMvpView mvpView) {
            mvpView.onBookListLoaded(this.books);
        }
    }
}

/*
 * Records each call made on the shelves-list view as a queued command and forwards it to the
 * attached views, so a view attaching later sees the current loading state. Every method wraps its
 * arguments in a command and lets mViewCommands.beforeApply place it by the command's strategy. It
 * then calls each attached view directly and calls afterApply. The four loading-state commands use
 * SingleStateStrategy, so each one empties the queue and remains as the only state. Opening a
 * shelf and showing messages are one-shot.
 */
package com.zalratec.books.mvp.views;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.SingleStateStrategy;
import com.zalratec.books.api.ErrorInfo;
import com.zalratec.books.data.book.Shelf;

public class IShelvesListMvpView$$State extends MvpViewState<IShelvesListMvpView> implements IShelvesListMvpView {
    public IShelvesListMvpView$$State() {
    }

    @Override
    public void onLoadingFirst() {
        IShelvesListMvpView$$State.OnLoadingFirstCommand onLoadingFirstCommand = new IShelvesListMvpView$$State.OnLoadingFirstCommand();
        // SingleStateStrategy clears the queue before adding this command, so anything not yet
        // delivered is dropped, including a pending openShelfScreen or message.
        this.mViewCommands.beforeApply(onLoadingFirstCommand);
        // With no view attached, no view is called and afterApply is skipped; the command waits in
        // the queue for the next view that attaches.
        if(this.mViews != null && !this.mViews.isEmpty()) {
            for (IShelvesListMvpView view : this.mViews) {
                view.onLoadingFirst();
            }

            this.mViewCommands.afterApply(onLoadingFirstCommand);
        }

    }

    @Override
    public void onLoadingMore() {
        IShelvesListMvpView$$State.OnLoadingMoreCommand onLoadingMoreCommand = new IShelvesListMvpView$$State.OnLoadingMoreCommand();
        // This replaces onLoadingFirst in the queue: after onLoadingFirst and then onLoadingMore
        // while detached, an attaching view sees only onLoadingMore.
        this.mViewCommands.beforeApply(onLoadingMoreCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            for (IShelvesListMvpView view : this.mViews) {
                view.onLoadingMore();
            }

            this.mViewCommands.afterApply(onLoadingMoreCommand);
        }

    }

    @Override
    public void onMoreItemsLoaded(int loadedItemsCount) {
        IShelvesListMvpView$$State.OnMoreItemsLoadedCommand onMoreItemsLoadedCommand = new IShelvesListMvpView$$State.OnMoreItemsLoadedCommand(loadedItemsCount);
        // loadedItemsCount is forwarded as given. Because this command also empties the queue, a
        // view attaching afterwards gets only the count, not the earlier loading calls.
        this.mViewCommands.beforeApply(onMoreItemsLoadedCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            for (IShelvesListMvpView view : this.mViews) {
                view.onMoreItemsLoaded(loadedItemsCount);
            }

            this.mViewCommands.afterApply(onMoreItemsLoadedCommand);
        }

    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        IShelvesListMvpView$$State.OnErrorCommand onErrorCommand = new IShelvesListMvpView$$State.OnErrorCommand(errorInfo);
        // An error replaces any queued loading state, so a view that attaches after onLoadingFirst
        // and then onError shows only the error.
        this.mViewCommands.beforeApply(onErrorCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            for (IShelvesListMvpView view : this.mViews) {
                view.onError(errorInfo);
            }

            this.mViewCommands.afterApply(onErrorCommand);
        }

    }

    @Override
    public void openShelfScreen(Shelf shelf) {
        IShelvesListMvpView$$State.OpenShelfScreenCommand openShelfScreenCommand = new IShelvesListMvpView$$State.OpenShelfScreenCommand(shelf);
        // This is one-shot: afterApply removes it once the attached views have opened the shelf. A
        // later SingleStateStrategy call made before any view attaches discards it undelivered.
        this.mViewCommands.beforeApply(openShelfScreenCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            for (IShelvesListMvpView view : this.mViews) {
                view.openShelfScreen(shelf);
            }

            this.mViewCommands.afterApply(openShelfScreenCommand);
        }

    }

    @Override
    public void showMessage(int msgResourceId, boolean isShortDuration) {
        IShelvesListMvpView$$State.ShowMessageCommand showMessageCommand = new IShelvesListMvpView$$State.ShowMessageCommand(msgResourceId, isShortDuration);
        // The resource-id message shares its tag with the String overload and is removed after
        // delivery.
        this.mViewCommands.beforeApply(showMessageCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            for (IShelvesListMvpView view : this.mViews) {
                view.showMessage(msgResourceId, isShortDuration);
            }

            this.mViewCommands.afterApply(showMessageCommand);
        }

    }

    @Override
    public void showMessage(String message, boolean isShortDuration) {
        IShelvesListMvpView$$State.ShowMessage1Command showMessage1Command = new IShelvesListMvpView$$State.ShowMessage1Command(message, isShortDuration);
        this.mViewCommands.beforeApply(showMessage1Command);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            for (IShelvesListMvpView view : this.mViews) {
                view.showMessage(message, isShortDuration);
            }

            this.mViewCommands.afterApply(showMessage1Command);
        }

    }

    /**
     * Carries literal message text. It and ShowMessageCommand share the tag "showMessage" but stay
     * separate queue entries.
     */
    public class ShowMessage1Command extends ViewCommand<IShelvesListMvpView> {
        public final String message;
        public final boolean isShortDuration;

        ShowMessage1Command(String message, boolean isShortDuration) {
            super("showMessage", OneExecutionStateStrategy.class);
            this.message = message;
            this.isShortDuration = isShortDuration;
        }

        /**
         * Called only when a queued command is replayed to a view.
         */
        @Override
        public void apply(IShelvesListMvpView mvpView) {
            mvpView.showMessage(this.message, this.isShortDuration);
        }
    }

    public class ShowMessageCommand extends ViewCommand<IShelvesListMvpView> {
        public final int msgResourceId;
        public final boolean isShortDuration;

        ShowMessageCommand(int msgResourceId, boolean isShortDuration) {
            super("showMessage", OneExecutionStateStrategy.class);
            this.msgResourceId = msgResourceId;
            this.isShortDuration = isShortDuration;
        }

        @Override
        public void apply(IShelvesListMvpView mvpView) {
            mvpView.showMessage(this.msgResourceId, this.isShortDuration);
        }
    }

    public class OpenShelfScreenCommand extends ViewCommand<IShelvesListMvpView> {
        public final Shelf shelf;

        OpenShelfScreenCommand(Shelf shelf) {
            super("openShelfScreen", OneExecutionStateStrategy.class);
            this.shelf = shelf;
        }

        @Override
        public void apply(IShelvesListMvpView mvpView) {
            mvpView.openShelfScreen(this.shelf);
        }
    }

    public class OnErrorCommand extends ViewCommand<IShelvesListMvpView> {
        public final ErrorInfo errorInfo;

        OnErrorCommand(ErrorInfo errorInfo) {
            // SingleStateStrategy makes this error the only queued state until the next such call.
            super("onError", SingleStateStrategy.class);
            this.errorInfo = errorInfo;
        }

        @Override
        public void apply(IShelvesListMvpView mvpView) {
            mvpView.onError(this.errorInfo);
        }
    }

    public class OnMoreItemsLoadedCommand extends ViewCommand<IShelvesListMvpView> {
        public final int loadedItemsCount;

        OnMoreItemsLoadedCommand(int loadedItemsCount) {
            // The count is replayed as-is. The command does not add it to any earlier count, since
            // earlier entries are cleared.
            super("onMoreItemsLoaded", SingleStateStrategy.class);
            this.loadedItemsCount = loadedItemsCount;
        }

        @Override
        public void apply(IShelvesListMvpView mvpView) {
            mvpView.onMoreItemsLoaded(this.loadedItemsCount);
        }
    }

    /**
     * Carries no arguments, so replaying it simply repeats the call.
     */
    public class OnLoadingMoreCommand extends ViewCommand<IShelvesListMvpView> {
        OnLoadingMoreCommand() {
            super("onLoadingMore", SingleStateStrategy.class);
        }

        @Override
        public void apply(IShelvesListMvpView mvpView) {
            mvpView.onLoadingMore();
        }
    }

    /**
     * Also clears the queue, so starting a fresh first load discards any error or count left from
     * before.
     */
    public class OnLoadingFirstCommand extends ViewCommand<IShelvesListMvpView> {
        OnLoadingFirstCommand() {
            super("onLoadingFirst", SingleStateStrategy.class);
        }

        @Override
        public void apply(IShelvesListMvpView mvpView) {
            mvpView.onLoadingFirst();
        }
    }
}

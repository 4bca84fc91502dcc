/*
 * Relays the reader fragment's three view calls from presenter to attached views, recording each
 * one first as a one-execution command. A call made with no attached view stays queued and runs
 * when a view attaches. Once delivered it is removed, so a message or dialog request appears once
 * rather than on every reattach.
 */
package com.zalratec.books.mvp.views;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;

public class IReaderFragmentView$$State extends MvpViewState<IReaderFragmentView> implements IReaderFragmentView {
    @Override
    public void showMessage(String message, boolean isShortMessage) {
        ShowMessageCommand command = new ShowMessageCommand(message, isShortMessage);
        // Queued before the view check so a message sent while no view is attached is not lost.
        mViewCommands.beforeApply(command);

        // Returning here skips afterApply, which leaves the command queued for the next attached
        // view.
        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (IReaderFragmentView view : mViews) {
            view.showMessage(message, isShortMessage);
        }

        // Removes the delivered one-execution command so a recreated view does not show the same
        // message again.
        mViewCommands.afterApply(command);
    }

    @Override
    public void showAddCommentForQuoteDialog() {
        ShowAddCommentForQuoteDialogCommand command = new ShowAddCommentForQuoteDialogCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (IReaderFragmentView view : mViews) {
            view.showAddCommentForQuoteDialog();
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showDeleteQuoteConfirmationDialog() {
        ShowDeleteQuoteConfirmationDialogCommand command = new ShowDeleteQuoteConfirmationDialogCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (IReaderFragmentView view : mViews) {
            view.showDeleteQuoteConfirmationDialog();
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Keeps the text and the duration flag so apply can repeat the showMessage call exactly.
     */
    public class ShowMessageCommand extends ViewCommand<IReaderFragmentView> {
        public final String message;
        public final boolean isShortDuration;

        ShowMessageCommand(String message, boolean isShortDuration) {
            super("showMessage", OneExecutionStateStrategy.class);
            this.message = message;
            this.isShortDuration = isShortDuration;
        }

        @Override
        public void apply(IReaderFragmentView mvpView) {
            mvpView.showMessage(message, isShortDuration);
        }
    }

    /**
     * Carries no arguments, so its tag alone identifies it in the queue.
     */
    public class ShowAddCommentForQuoteDialogCommand extends ViewCommand<IReaderFragmentView> {
        ShowAddCommentForQuoteDialogCommand() {
            super("showAddCommentForQuoteDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(IReaderFragmentView mvpView) {
            mvpView.showAddCommentForQuoteDialog();
        }
    }

    public class ShowDeleteQuoteConfirmationDialogCommand extends ViewCommand<IReaderFragmentView> {
        ShowDeleteQuoteConfirmationDialogCommand() {
            super("showDeleteQuoteConfirmationDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(IReaderFragmentView mvpView) {
            mvpView.showDeleteQuoteConfirmationDialog();
        }
    }
}

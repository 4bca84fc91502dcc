/*
 * Implements the edit-book-details view by recording each call as a command and forwarding it to
 * attached views. Each method runs beforeApply and returns early when no view is attached;
 * otherwise it calls every view, then runs afterApply. As a result, closeScreen stays queued until
 * a view attaches, while the other three commands keep only their latest call for replay.
 */
package com.zalratec.books.mvp.views;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.zalratec.books.data.book.BookInfo;

/**
 * mViews and mViewCommands come from MvpViewState; this class only adds one method and one command
 * class per view method.
 */
public class IEditBookDetailsMvpView$$State extends MvpViewState<com.zalratec.books.mvp.views.IEditBookDetailsMvpView> implements com.zalratec.books.mvp.views.IEditBookDetailsMvpView
{
    @Override
    public void fillBookDetailsFields(String editedTitle, String editedAuthors) {
        FillBookDetailsFieldsCommand fillBookDetailsFieldsCommand = new FillBookDetailsFieldsCommand(editedTitle, editedAuthors);
        mViewCommands.beforeApply(fillBookDetailsFieldsCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(com.zalratec.books.mvp.views.IEditBookDetailsMvpView view : mViews) {
            view.fillBookDetailsFields(editedTitle, editedAuthors);
        }

        // afterApply does nothing for AddToEndSingle, so the fill command remains for replay.
        mViewCommands.afterApply(fillBookDetailsFieldsCommand);
    }

    @Override
    public void closeScreen() {
        CloseScreenCommand closeScreenCommand = new CloseScreenCommand();
        mViewCommands.beforeApply(closeScreenCommand);

        // Early return skips afterApply, so a close requested while detached is delivered once to
        // the next view that attaches.
        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(com.zalratec.books.mvp.views.IEditBookDetailsMvpView view : mViews) {
            view.closeScreen();
        }

        // afterApply removes the delivered close command, so a recreated view is not closed again.
        mViewCommands.afterApply(closeScreenCommand);
    }

    @Override
    public void applyChanges(BookInfo result) {
        ApplyChangesCommand applyChangesCommand = new ApplyChangesCommand(result);
        mViewCommands.beforeApply(applyChangesCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(com.zalratec.books.mvp.views.IEditBookDetailsMvpView view : mViews) {
            view.applyChanges(result);
        }

        mViewCommands.afterApply(applyChangesCommand);
    }

    @Override
    public void updateActionButtons(String editedTitle, String editedAuthors) {
        UpdateActionButtonsCommand updateActionButtonsCommand = new UpdateActionButtonsCommand(editedTitle, editedAuthors);
        mViewCommands.beforeApply(updateActionButtonsCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for(com.zalratec.books.mvp.views.IEditBookDetailsMvpView view : mViews) {
            view.updateActionButtons(editedTitle, editedAuthors);
        }

        mViewCommands.afterApply(updateActionButtonsCommand);
    }

    /**
     * Title and authors are stored so a reattaching view receives updateActionButtons with the
     * latest edited values.
     */
    public class UpdateActionButtonsCommand extends ViewCommand<com.zalratec.books.mvp.views.IEditBookDetailsMvpView> {
        public final String title;
        public final String authors;

        UpdateActionButtonsCommand(String title, String authors)
        {
            super("updateActionButtons", AddToEndSingleStrategy.class);
            this.title = title;
            this.authors = authors;
        }

        @Override
        public void apply(com.zalratec.books.mvp.views.IEditBookDetailsMvpView mvpView) {
            mvpView.updateActionButtons(title, authors);
        }
    }

    /**
     * ApplyChanges uses AddToEndSingle, not one-shot, so the latest result stays queued and is
     * applied again to each view that attaches.
     */
    public class ApplyChangesCommand extends ViewCommand<com.zalratec.books.mvp.views.IEditBookDetailsMvpView> {
        public final BookInfo bookInfo;

        ApplyChangesCommand(BookInfo bookInfo)
        {
            super("applyChanges", AddToEndSingleStrategy.class);
            this.bookInfo = bookInfo;
        }

        @Override
        public void apply(com.zalratec.books.mvp.views.IEditBookDetailsMvpView mvpView) {
            mvpView.applyChanges(bookInfo);
        }
    }

    public class CloseScreenCommand extends ViewCommand<com.zalratec.books.mvp.views.IEditBookDetailsMvpView> {
        CloseScreenCommand()
        {
            // No arguments to store; the tag and one-shot strategy are all the command carries.
            super("closeScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(com.zalratec.books.mvp.views.IEditBookDetailsMvpView mvpView) {
            mvpView.closeScreen();
        }
    }

    /**
     * Fill and update are separate classes, so each keeps its own latest call, and replay order
     * follows the order of their most recent calls.
     */
    public class FillBookDetailsFieldsCommand extends ViewCommand<com.zalratec.books.mvp.views.IEditBookDetailsMvpView> {
        public final String title;
        public final String authors;

        FillBookDetailsFieldsCommand(String title, String authors)
        {
            super("fillBookDetailsFields", AddToEndSingleStrategy.class);
            this.title = title;
            this.authors = authors;
        }

        @Override
        public void apply(com.zalratec.books.mvp.views.IEditBookDetailsMvpView mvpView) {
            mvpView.fillBookDetailsFields(title, authors);
        }
    }

}

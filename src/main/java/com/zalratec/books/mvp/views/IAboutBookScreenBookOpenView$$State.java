/*
 * Sits between a presenter and the views of the about-book screen while a book is being opened, so
 * view calls are not lost when a view is detached or recreated. Each interface method wraps its
 * arguments in a command object and hands it to mViewCommands.beforeApply so its strategy can
 * record it. It then forwards the call to every attached view and finally calls afterApply. When
 * no view is attached, the method returns right after beforeApply, leaving whatever the strategy
 * stored to be replayed on the next attach. The nested command classes hold the arguments and
 * replay the call on one view.
 */
package com.zalratec.books.mvp.views;

import android.graphics.drawable.Drawable;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.gui.views.ViewLocation;

/**
 * Apart from closeScreen, the methods overridden here are declared in IBookOpenSupportingView or
 * above, which the view interface extends.
 */
public class IAboutBookScreenBookOpenView$$State extends MvpViewState<com.zalratec.books.mvp.views.IAboutBookScreenBookOpenView> implements com.zalratec.books.mvp.views.IAboutBookScreenBookOpenView {
    @Override
    public void closeScreen() {
        CloseScreenCommand closeScreenCommand = new CloseScreenCommand();
        // beforeApply runs even when no view is attached, so the command is recorded (or replaces
        // an older one) whether or not anyone sees the call now.
        mViewCommands.beforeApply(closeScreenCommand);

        // Returning here skips afterApply, so a one-execution command such as this one stays
        // queued and runs once when a view attaches instead of being lost.
        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (com.zalratec.books.mvp.views.IAboutBookScreenBookOpenView view : mViews) {
            view.closeScreen();
        }

        // afterApply lets the strategy drop a one-execution command after the attached views ran
        // it, so a recreated screen does not close itself a second time on re-attach.
        mViewCommands.afterApply(closeScreenCommand);
    }

    @Override
    public void setLoadingScreenVisibility(boolean visible, boolean hideAnimated) {
        // Uses add-to-end-single, so beforeApply removes the older loading-visibility command;
        // after calls with true and then false, a view attaching later sees only false.
        SetLoadingScreenVisibilityCommand setLoadingScreenVisibilityCommand = new SetLoadingScreenVisibilityCommand(visible, hideAnimated);
        mViewCommands.beforeApply(setLoadingScreenVisibilityCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (com.zalratec.books.mvp.views.IAboutBookScreenBookOpenView view : mViews) {
            view.setLoadingScreenVisibility(visible, hideAnimated);
        }

        mViewCommands.afterApply(setLoadingScreenVisibilityCommand);
    }

    @Override
    public void showSendEngineErrorDialog(int errorCode, String msgException, String bookPath) {
        // The error code, exception text and book path are kept in the command, so a dialog raised
        // while detached still appears with the same values once a view attaches.
        ShowSendEngineErrorDialogCommand showSendEngineErrorDialogCommand = new ShowSendEngineErrorDialogCommand(errorCode, msgException, bookPath);
        mViewCommands.beforeApply(showSendEngineErrorDialogCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (com.zalratec.books.mvp.views.IAboutBookScreenBookOpenView view : mViews) {
            view.showSendEngineErrorDialog(errorCode, msgException, bookPath);
        }

        mViewCommands.afterApply(showSendEngineErrorDialogCommand);
    }

    @Override
    public void hideOpeningBookFragment() {
        HideOpeningBookFragmentCommand hideOpeningBookFragmentCommand = new HideOpeningBookFragmentCommand();
        mViewCommands.beforeApply(hideOpeningBookFragmentCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (com.zalratec.books.mvp.views.IAboutBookScreenBookOpenView view : mViews) {
            view.hideOpeningBookFragment();
        }

        mViewCommands.afterApply(hideOpeningBookFragmentCommand);
    }

    @Override
    public void openBookInPdfApp(BookInfo book) {
        OpenBookInPdfAppCommand openBookInPdfAppCommand = new OpenBookInPdfAppCommand(book);
        mViewCommands.beforeApply(openBookInPdfAppCommand);

        // This command uses the skip strategy, which stores nothing, so if no view is attached at
        // this moment the PDF app is simply not opened and the call is never replayed.
        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (com.zalratec.books.mvp.views.IAboutBookScreenBookOpenView view : mViews) {
            view.openBookInPdfApp(book);
        }

        mViewCommands.afterApply(openBookInPdfAppCommand);
    }

    @Override
    public void onBookOpened() {
        OnBookOpenedCommand onBookOpenedCommand = new OnBookOpenedCommand();
        mViewCommands.beforeApply(onBookOpenedCommand);

        // onBookOpened also uses the skip strategy, so a view that attaches after this call never
        // receives it.
        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (com.zalratec.books.mvp.views.IAboutBookScreenBookOpenView view : mViews) {
            view.onBookOpened();
        }

        mViewCommands.afterApply(onBookOpenedCommand);
    }

    @Override
    public void openReaderScreen(String fromScreenStatsTag) {
        OpenReaderScreenCommand openReaderScreenCommand = new OpenReaderScreenCommand(fromScreenStatsTag);
        // The stats tag travels with the command, so a reader screen opened on a later attach
        // still reports the screen it came from.
        mViewCommands.beforeApply(openReaderScreenCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (com.zalratec.books.mvp.views.IAboutBookScreenBookOpenView view : mViews) {
            view.openReaderScreen(fromScreenStatsTag);
        }

        mViewCommands.afterApply(openReaderScreenCommand);
    }

    @Override
    public void showOpeningBookFragment(BookInfo bookInfo, ViewLocation openingBookImageViewLocation, Drawable openingBookImage) {
        ShowOpeningBookFragmentCommand showOpeningBookFragmentCommand = new ShowOpeningBookFragmentCommand(bookInfo, openingBookImageViewLocation, openingBookImage);
        // The drawable and view location stay referenced from the queue until a view attaches and
        // the command runs, after which afterApply releases them.
        mViewCommands.beforeApply(showOpeningBookFragmentCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (com.zalratec.books.mvp.views.IAboutBookScreenBookOpenView view : mViews) {
            view.showOpeningBookFragment(bookInfo, openingBookImageViewLocation, openingBookImage);
        }

        mViewCommands.afterApply(showOpeningBookFragmentCommand);
    }

    @Override
    public void requestReadExternalStoragePermissions(int requestCode, String explanationMessage) {
        RequestReadExternalStoragePermissionsCommand requestReadExternalStoragePermissionsCommand = new RequestReadExternalStoragePermissionsCommand(requestCode, explanationMessage);
        // Queued as a one-shot, so a permission request made while the screen is detached is shown
        // once, when a view comes back.
        mViewCommands.beforeApply(requestReadExternalStoragePermissionsCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (com.zalratec.books.mvp.views.IAboutBookScreenBookOpenView view : mViews) {
            view.requestReadExternalStoragePermissions(requestCode, explanationMessage);
        }

        mViewCommands.afterApply(requestReadExternalStoragePermissionsCommand);
    }

    @Override
    public void showMessage(int msgResourceId, boolean isShortDuration) {
        // The resource-id overload of showMessage; both overloads share the tag showMessage but
        // get separate command classes because their fields differ.
        ShowMessageCommand showMessageCommand = new ShowMessageCommand(msgResourceId, isShortDuration);
        mViewCommands.beforeApply(showMessageCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (com.zalratec.books.mvp.views.IAboutBookScreenBookOpenView view : mViews) {
            view.showMessage(msgResourceId, isShortDuration);
        }

        mViewCommands.afterApply(showMessageCommand);
    }

    @Override
    public void showMessage(String message, boolean isShortDuration) {
        ShowMessage1Command showMessageCommand = new ShowMessage1Command(message, isShortDuration);
        mViewCommands.beforeApply(showMessageCommand);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (com.zalratec.books.mvp.views.IAboutBookScreenBookOpenView view : mViews) {
            view.showMessage(message, isShortDuration);
        }

        mViewCommands.afterApply(showMessageCommand);
    }

    /**
     * Replays the String overload of showMessage; ShowMessageCommand replays the resource-id
     * overload.
     */
    public class ShowMessage1Command extends ViewCommand<com.zalratec.books.mvp.views.IAboutBookScreenBookOpenView> {
        public final String message;
        public final boolean isShortDuration;

        ShowMessage1Command(String message, boolean isShortDuration) {
            // The first argument is the tag naming the view method, and the strategy class passed
            // here decides how long the command stays in the queue.
            super("showMessage", OneExecutionStateStrategy.class);

            this.message = message;
            this.isShortDuration = isShortDuration;
        }

        @Override
        public void apply(com.zalratec.books.mvp.views.IAboutBookScreenBookOpenView view) {
            view.showMessage(message, isShortDuration);
        }
    }

    public class ShowMessageCommand extends ViewCommand<com.zalratec.books.mvp.views.IAboutBookScreenBookOpenView> {
        public final int msgResourceId;
        public final boolean isShortDuration;

        ShowMessageCommand(int msgResourceId, boolean isShortDuration) {
            super("showMessage", OneExecutionStateStrategy.class);

            this.msgResourceId = msgResourceId;
            this.isShortDuration = isShortDuration;
        }

        @Override
        public void apply(com.zalratec.books.mvp.views.IAboutBookScreenBookOpenView view) {
            view.showMessage(msgResourceId, isShortDuration);
        }
    }

    public class RequestReadExternalStoragePermissionsCommand extends ViewCommand<com.zalratec.books.mvp.views.IAboutBookScreenBookOpenView> {
        public final int requestCode;
        public final String explanationMessage;

        RequestReadExternalStoragePermissionsCommand(int requestCode, String explanationMessage) {
            super("requestReadExternalStoragePermissions", OneExecutionStateStrategy.class);

            this.requestCode = requestCode;
            this.explanationMessage = explanationMessage;
        }

        @Override
        public void apply(com.zalratec.books.mvp.views.IAboutBookScreenBookOpenView view) {
            view.requestReadExternalStoragePermissions(requestCode, explanationMessage);
        }
    }

    public class ShowOpeningBookFragmentCommand extends ViewCommand<com.zalratec.books.mvp.views.IAboutBookScreenBookOpenView> {
        public final BookInfo bookInfo;
        public final ViewLocation openingBookImageViewLocation;
        public final Drawable openingBookImage;

        ShowOpeningBookFragmentCommand(BookInfo bookInfo, ViewLocation openingBookImageViewLocation, Drawable openingBookImage) {
            super("showOpeningBookFragment", OneExecutionStateStrategy.class);

            this.bookInfo = bookInfo;
            this.openingBookImageViewLocation = openingBookImageViewLocation;
            this.openingBookImage = openingBookImage;
        }

        @Override
        public void apply(com.zalratec.books.mvp.views.IAboutBookScreenBookOpenView view) {
            view.showOpeningBookFragment(bookInfo, openingBookImageViewLocation, openingBookImage);
        }
    }

    public class OpenReaderScreenCommand extends ViewCommand<com.zalratec.books.mvp.views.IAboutBookScreenBookOpenView> {
        public final String fromScreenStatsTag;

        OpenReaderScreenCommand(String fromScreenStatsTag) {
            super("openReaderScreen", OneExecutionStateStrategy.class);

            this.fromScreenStatsTag = fromScreenStatsTag;
        }

        @Override
        public void apply(com.zalratec.books.mvp.views.IAboutBookScreenBookOpenView view) {
            view.openReaderScreen(fromScreenStatsTag);
        }
    }

    public class OnBookOpenedCommand extends ViewCommand<com.zalratec.books.mvp.views.IAboutBookScreenBookOpenView> {
        OnBookOpenedCommand() {
            // SkipStrategy keeps nothing in the queue, so this command reaches only views attached
            // at call time.
            super("onBookOpened", SkipStrategy.class);
        }

        @Override
        public void apply(com.zalratec.books.mvp.views.IAboutBookScreenBookOpenView view) {
            view.onBookOpened();
        }
    }

    public class OpenBookInPdfAppCommand extends ViewCommand<com.zalratec.books.mvp.views.IAboutBookScreenBookOpenView> {
        public final BookInfo book;

        OpenBookInPdfAppCommand(BookInfo book) {
            // Skip strategy like onBookOpened: the BookInfo is not retained once the call returns.
            super("openBookInPdfApp", SkipStrategy.class);

            this.book = book;
        }

        @Override
        public void apply(com.zalratec.books.mvp.views.IAboutBookScreenBookOpenView view) {
            view.openBookInPdfApp(book);
        }
    }

    public class HideOpeningBookFragmentCommand extends ViewCommand<com.zalratec.books.mvp.views.IAboutBookScreenBookOpenView> {
        HideOpeningBookFragmentCommand() {
            super("hideOpeningBookFragment", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(com.zalratec.books.mvp.views.IAboutBookScreenBookOpenView view) {
            view.hideOpeningBookFragment();
        }
    }

    public class ShowSendEngineErrorDialogCommand extends ViewCommand<com.zalratec.books.mvp.views.IAboutBookScreenBookOpenView> {
        public final int errorCode;
        public final String msgException;
        public final String bookPath;

        ShowSendEngineErrorDialogCommand(int errorCode, String msgException, String bookPath) {
            super("showSendEngineErrorDialog", OneExecutionStateStrategy.class);

            this.errorCode = errorCode;
            this.msgException = msgException;
            this.bookPath = bookPath;
        }

        @Override
        public void apply(com.zalratec.books.mvp.views.IAboutBookScreenBookOpenView view) {
            view.showSendEngineErrorDialog(errorCode, msgException, bookPath);
        }
    }

    public class SetLoadingScreenVisibilityCommand extends ViewCommand<com.zalratec.books.mvp.views.IAboutBookScreenBookOpenView> {
        public final boolean visible;
        public final boolean hideAnimated;

        SetLoadingScreenVisibilityCommand(boolean visible, boolean hideAnimated) {
            // The only add-to-end-single command in this class: the queue keeps just the newest
            // loading-visibility state for replay.
            super("setLoadingScreenVisibility", AddToEndSingleStrategy.class);

            this.visible = visible;
            this.hideAnimated = hideAnimated;
        }

        @Override
        public void apply(com.zalratec.books.mvp.views.IAboutBookScreenBookOpenView view) {
            view.setLoadingScreenVisibility(visible, hideAnimated);
        }
    }

    public class CloseScreenCommand extends ViewCommand<com.zalratec.books.mvp.views.IAboutBookScreenBookOpenView> {
        CloseScreenCommand() {
            // Matches the one-execution strategy declared on closeScreen in
            // IAboutBookScreenBookOpenView.
            super("closeScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(com.zalratec.books.mvp.views.IAboutBookScreenBookOpenView view) {
            view.closeScreen();
        }
    }
}

/*
 * Records and forwards every IMainView call here so that views attaching to the presenter later
 * still get the calls that matter. Each method wraps its arguments in a matching ViewCommand,
 * passes it to the inherited mViewCommands queue with beforeApply, calls the same method on every
 * currently attached view, and then calls afterApply. The strategy class given to each command's
 * constructor decides what the queue keeps: SkipStrategy keeps nothing, AddToEndSingleStrategy
 * keeps only the newest command of its kind, and OneExecutionStateStrategy keeps a command until
 * it has been delivered once. When a view attaches, the queued commands reach it through their
 * apply methods.
 */
package com.zalratec.books.mvp.views;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.gui.views.ViewLocation;

public class IMainView$$State extends MvpViewState<IMainView> implements IMainView {
    
    /**
     * Uses SkipStrategy, so the command is never queued: a promo Intent sent while no view is
     * attached is dropped and not shown to a view that attaches later.
     */
    public class ShowPromoCommand extends ViewCommand<IMainView> {
        /**
         * Held only so apply can pass it on; the queue never replays a skipped command.
         */
        public final Intent intent;
        
        ShowPromoCommand(Intent intent) {
            super("showPromo", SkipStrategy.class);
            this.intent = intent;
        }
        
        @Override
        public void apply(IMainView mvpView) { mvpView.showPromo(intent);
        }
    }
    
    @Override
    public void showPromo(Intent intent) {
        ShowPromoCommand showPromoCommand = new ShowPromoCommand(intent);
        // beforeApply runs before the attached-view check so that queuing strategies still record
        // the call when no view is attached; for SkipStrategy it does nothing.
        mViewCommands.beforeApply(showPromoCommand);
        
        // With no attached view the method returns before afterApply, so a
        // OneExecutionStateStrategy command stays queued and reaches the next view that attaches,
        // while a SkipStrategy command is simply lost.
        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        
        // Views are called directly with the original arguments; the command's apply is kept for
        // replaying the queue to views that attach later.
        for (IMainView mainView : mViews) {
            mainView.showPromo(intent);
        }
        
        // afterApply lets the strategy react to a finished delivery; for SkipStrategy it has
        // nothing to remove.
        mViewCommands.afterApply(showPromoCommand);
    }
    
    /**
     * AddToEndSingleStrategy replaces any earlier queued command of this kind, so the queue holds
     * only the newest value: calls with 30 and then 70 leave one command with progress 70.
     */
    public class ShowLoadingProgressCommand extends ViewCommand<IMainView> {
        public final int progress;
        
        ShowLoadingProgressCommand(int progress) {
            super("showLoadingProgress", AddToEndSingleStrategy.class);
            this.progress = progress;
        }
        
        /**
         * Called when the queue restores a newly attached view, passing the stored progress rather
         * than any earlier value.
         */
        @Override
        public void apply(IMainView mvpView) { mvpView.showLoadingProgress(progress);
        }
    }
    
    @Override
    public void showLoadingProgress(int progress) {
        ShowLoadingProgressCommand showLoadingProgressCommand = new ShowLoadingProgressCommand(progress);
        mViewCommands.beforeApply(showLoadingProgressCommand);
        
        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        
        for (IMainView mainView : mViews) {
            mainView.showLoadingProgress(progress);
        }
        
        // For this strategy afterApply leaves the command in place, so each view that attaches
        // later, such as one recreated after a configuration change, starts from the last progress
        // reported.
        mViewCommands.afterApply(showLoadingProgressCommand);
    }
    
    /**
     * OneExecutionStateStrategy keeps the command queued until it has been delivered once, so a
     * call made while no view is attached reaches the next attached view and is not repeated after
     * that.
     */
    public class OpenReaderScreenCommand extends ViewCommand<IMainView> {
        public final String fromScreenStatsTag;
        
        OpenReaderScreenCommand(String fromScreenStatsTag) {
            super("openReaderScreen", OneExecutionStateStrategy.class);
            this.fromScreenStatsTag = fromScreenStatsTag;
        }
        
        @Override
        public void apply(IMainView mvpView) {
            // Runs only during replay, with the tag captured when the call was first made.
            mvpView.openReaderScreen(fromScreenStatsTag);
        }
    }
    
    @Override
    public void openReaderScreen(String fromScreenStatsTag) {
        OpenReaderScreenCommand openReaderScreenCommand = new OpenReaderScreenCommand(fromScreenStatsTag);
        mViewCommands.beforeApply(openReaderScreenCommand);
        
        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        
        for (IMainView mainView : mViews) {
            mainView.openReaderScreen(fromScreenStatsTag);
        }
        
        // Here OneExecutionStateStrategy removes the command, since every attached view has just
        // received it.
        mViewCommands.afterApply(openReaderScreenCommand);
    }
    
    /**
     * Carries no data and uses SkipStrategy, so only views attached at call time receive the
     * request.
     */
    public class ShowImportLocalFilesRequestCommand extends ViewCommand<IMainView> {
        
        ShowImportLocalFilesRequestCommand() {
            super("showImportLocalFilesRequest", SkipStrategy.class);
        }
        
        @Override
        public void apply(IMainView mvpView) { mvpView.showImportLocalFilesRequest();
        }
    }
    
    @Override
    public void showImportLocalFilesRequest() {
        ShowImportLocalFilesRequestCommand showImportLocalFilesRequestCommand = new ShowImportLocalFilesRequestCommand();
        mViewCommands.beforeApply(showImportLocalFilesRequestCommand);
        
        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        
        for (IMainView mainView : mViews) {
            mainView.showImportLocalFilesRequest();
        }
        
        mViewCommands.afterApply(showImportLocalFilesRequestCommand);
    }
    
    /**
     * Holds a reference to existingBook in the queue until the command is delivered once.
     */
    public class OnShowOpenAlreadyImportedBookDialogCommand extends ViewCommand<IMainView> {
        public final BookInfo existingBook;
        
        OnShowOpenAlreadyImportedBookDialogCommand(BookInfo existingBook) {
            super("onShowOpenAlreadyImportedBookDialog", OneExecutionStateStrategy.class);
            this.existingBook = existingBook;
        }
        
        @Override
        public void apply(IMainView mvpView) { mvpView.onShowOpenAlreadyImportedBookDialog(existingBook);
        }
    }
    
    @Override
    public void onShowOpenAlreadyImportedBookDialog(BookInfo existingBook) {
        OnShowOpenAlreadyImportedBookDialogCommand onShowOpenAlreadyImportedBookDialogCommand = new OnShowOpenAlreadyImportedBookDialogCommand(existingBook);
        mViewCommands.beforeApply(onShowOpenAlreadyImportedBookDialogCommand);
        
        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        
        for (IMainView mainView : mViews) {
            mainView.onShowOpenAlreadyImportedBookDialog(existingBook);
        }
        
        // Removes the one-shot command now that the attached views have received it.
        mViewCommands.afterApply(onShowOpenAlreadyImportedBookDialogCommand);
    }
    
    /**
     * Carries no data; OneExecutionStateStrategy adds each call to the queue, so two calls made
     * while detached queue two commands and both replay in order.
     */
    public class OnFileOpenedFromChromeDownloadNotificationCommand extends ViewCommand<IMainView> {
        
        OnFileOpenedFromChromeDownloadNotificationCommand() {
            super("onFileOpenedFromChromeDownloadNotification", OneExecutionStateStrategy.class);
        }
        
        @Override
        public void apply(IMainView mvpView) { mvpView.onFileOpenedFromChromeDownloadNotification();
        }
    }
    
    @Override
    public void onFileOpenedFromChromeDownloadNotification() {
        OnFileOpenedFromChromeDownloadNotificationCommand onFileOpenedFromChromeDownloadNotificationCommand = new OnFileOpenedFromChromeDownloadNotificationCommand();
        mViewCommands.beforeApply(onFileOpenedFromChromeDownloadNotificationCommand);
        
        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        
        for (IMainView mainView : mViews) {
            mainView.onFileOpenedFromChromeDownloadNotification();
        }
        
        mViewCommands.afterApply(onFileOpenedFromChromeDownloadNotificationCommand);
    }
    
    /**
     * The interface names the parameter book; it is stored here as bookInfo, which changes nothing
     * since arguments are passed by position.
     */
    public class OpenBookCommand extends ViewCommand<IMainView> {
        public final BookInfo bookInfo;
        
        OpenBookCommand(BookInfo bookInfo) {
            super("openBook", OneExecutionStateStrategy.class);
            this.bookInfo = bookInfo;
        }
        
        @Override
        public void apply(IMainView mvpView) { mvpView.openBook(bookInfo);
        }
    }
    
    @Override
    public void openBook(BookInfo bookInfo) {
        // A call made while detached is queued and delivered to the next view that attaches, once.
        OpenBookCommand openBookCommand = new OpenBookCommand(bookInfo);
        mViewCommands.beforeApply(openBookCommand);
        
        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        
        for (IMainView mainView : mViews) {
            mainView.openBook(bookInfo);
        }
        
        mViewCommands.afterApply(openBookCommand);
    }
    
    /**
     * SkipStrategy: a call made while no view is attached is not delivered later.
     */
    public class OnBookOpenedCommand extends ViewCommand<IMainView> {
        
        OnBookOpenedCommand() {
            super("onBookOpened", SkipStrategy.class);
        }
        
        @Override
        public void apply(IMainView mvpView) { mvpView.onBookOpened();
        }
    }
    
    @Override
    public void onBookOpened() {
        OnBookOpenedCommand onBookOpenedCommand = new OnBookOpenedCommand();
        mViewCommands.beforeApply(onBookOpenedCommand);
        
        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        
        for (IMainView mainView : mViews) {
            mainView.onBookOpened();
        }
        
        mViewCommands.afterApply(onBookOpenedCommand);
    }
    
    /**
     * One-shot like openBook, so a call made while detached is replayed once to the next attached
     * view.
     */
    public class OpenLibraryScreenCommand extends ViewCommand<IMainView> {
        
        OpenLibraryScreenCommand() {
            super("openLibraryScreen", OneExecutionStateStrategy.class);
        }
        
        @Override
        public void apply(IMainView mvpView) { mvpView.openLibraryScreen();
        }
    }
    
    @Override
    public void openLibraryScreen() {
        OpenLibraryScreenCommand openLibraryScreenCommand = new OpenLibraryScreenCommand();
        mViewCommands.beforeApply(openLibraryScreenCommand);
        
        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        
        for (IMainView mainView : mViews) {
            mainView.openLibraryScreen();
        }
        
        mViewCommands.afterApply(openLibraryScreenCommand);
    }
    
    /**
     * Show and hide use separate one-shot commands, so calls made while detached queue
     * independently: calling show and then hide makes the next attached view receive show followed
     * by hide.
     */
    public class ShowSearchTextInputViewCommand extends ViewCommand<IMainView> {
        
        ShowSearchTextInputViewCommand() {
            super("showSearchTextInputView", OneExecutionStateStrategy.class);
        }
        
        @Override
        public void apply(IMainView mvpView) { mvpView.showSearchTextInputView();
        }
    }
    
    @Override
    public void showSearchTextInputView() {
        ShowSearchTextInputViewCommand showSearchTextInputViewCommand = new ShowSearchTextInputViewCommand();
        mViewCommands.beforeApply(showSearchTextInputViewCommand);
        
        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        
        for (IMainView mainView : mViews) {
            mainView.showSearchTextInputView();
        }
        
        mViewCommands.afterApply(showSearchTextInputViewCommand);
    }
    
    /**
     * Paired with ShowSearchTextInputViewCommand; neither removes the other from the queue, so
     * their relative order is kept.
     */
    public class HideSearchTextInputViewCommand extends ViewCommand<IMainView> {
        
        HideSearchTextInputViewCommand() {
            super("hideSearchTextInputView", OneExecutionStateStrategy.class);
        }
        
        @Override
        public void apply(IMainView mvpView) { mvpView.hideSearchTextInputView();
        }
    }
    
    @Override
    public void hideSearchTextInputView() {
        HideSearchTextInputViewCommand hideSearchTextInputViewCommand = new HideSearchTextInputViewCommand();
        mViewCommands.beforeApply(hideSearchTextInputViewCommand);
        
        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        
        for (IMainView mainView : mViews) {
            mainView.hideSearchTextInputView();
        }
        
        mViewCommands.afterApply(hideSearchTextInputViewCommand);
    }
    
    /**
     * AddToEndSingleStrategy keeps only the newest pair: setLoadingScreenVisibility(true, false)
     * followed by (false, true) leaves just the (false, true) command, so a newly attached view
     * gets only the final visibility.
     */
    public class SetLoadingScreenVisibilityCommand extends ViewCommand<IMainView> {
        public final boolean visible;
        public final boolean hideAnimated;
        
        SetLoadingScreenVisibilityCommand(boolean visible, boolean hideAnimated) {
            super("setLoadingScreenVisibility", AddToEndSingleStrategy.class);
            this.visible = visible;
            this.hideAnimated = hideAnimated;
        }
        
        @Override
        public void apply(IMainView mvpView) { mvpView.setLoadingScreenVisibility(visible, hideAnimated);
        }
    }
    
    @Override
    public void setLoadingScreenVisibility(boolean visible, boolean hideAnimated) {
        SetLoadingScreenVisibilityCommand setLoadingScreenVisibilityCommand = new SetLoadingScreenVisibilityCommand(visible, hideAnimated);
        mViewCommands.beforeApply(setLoadingScreenVisibilityCommand);
        
        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        
        for (IMainView mainView : mViews) {
            mainView.setLoadingScreenVisibility(visible, hideAnimated);
        }
        
        // The command stays queued after delivery, so views attaching later start from the last
        // requested visibility.
        mViewCommands.afterApply(setLoadingScreenVisibilityCommand);
    }
    
    /**
     * All three arguments are captured so a call made while detached is delivered later with the
     * same error code, message and path, once.
     */
    public class ShowSendEngineErrorDialogCommand extends ViewCommand<IMainView> {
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
        public void apply(IMainView mvpView) { mvpView.showSendEngineErrorDialog(errorCode, msgException, bookPath);
        }
    }
    
    @Override
    public void showSendEngineErrorDialog(int errorCode, String msgException, String bookPath) {
        ShowSendEngineErrorDialogCommand showSendEngineErrorDialogCommand = new ShowSendEngineErrorDialogCommand(errorCode, msgException, bookPath);
        mViewCommands.beforeApply(showSendEngineErrorDialogCommand);
        
        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        
        for (IMainView mainView : mViews) {
            mainView.showSendEngineErrorDialog(errorCode, msgException, bookPath);
        }
        
        mViewCommands.afterApply(showSendEngineErrorDialogCommand);
    }
    
    /**
     * Uses the same one-shot strategy as ShowOpeningBookFragmentCommand, so a show and a hide
     * issued while detached replay in the order they were called.
     */
    public class HideOpeningBookFragmentCommand extends ViewCommand<IMainView> {
        
        HideOpeningBookFragmentCommand() {
            super("hideOpeningBookFragment", OneExecutionStateStrategy.class);
        }
        
        @Override
        public void apply(IMainView mvpView) { mvpView.hideOpeningBookFragment();
        }
    }
    
    @Override
    public void hideOpeningBookFragment() {
        HideOpeningBookFragmentCommand hideOpeningBookFragmentCommand = new HideOpeningBookFragmentCommand();
        mViewCommands.beforeApply(hideOpeningBookFragmentCommand);
        
        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        
        for (IMainView mainView : mViews) {
            mainView.hideOpeningBookFragment();
        }
        
        mViewCommands.afterApply(hideOpeningBookFragmentCommand);
    }
    
    /**
     * Unlike openBook, this uses SkipStrategy, so the call has an effect only on views attached
     * when it is made.
     */
    public class OpenBookInPdfAppCommand extends ViewCommand<IMainView> {
        public final BookInfo book;
        
        OpenBookInPdfAppCommand(BookInfo book) {
            super("openBookInPdfApp", SkipStrategy.class);
            this.book = book;
        }
        
        @Override
        public void apply(IMainView mvpView) { mvpView.openBookInPdfApp(book);
        }
    }
    
    @Override
    public void openBookInPdfApp(BookInfo book) {
        OpenBookInPdfAppCommand openBookInPdfAppCommand = new OpenBookInPdfAppCommand(book);
        mViewCommands.beforeApply(openBookInPdfAppCommand);
        
        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        
        for (IMainView mainView : mViews) {
            mainView.openBookInPdfApp(book);
        }
        
        mViewCommands.afterApply(openBookInPdfAppCommand);
    }
    
    /**
     * Stores the BookInfo, ViewLocation and Drawable references themselves, so the same objects
     * reach the view on replay and stay referenced by the queue until the first delivery.
     */
    public class ShowOpeningBookFragmentCommand extends ViewCommand<IMainView> {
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
        public void apply(IMainView mvpView) { mvpView.showOpeningBookFragment(bookInfo, openingBookImageViewLocation, openingBookImage);
        }
    }
    
    @Override
    public void showOpeningBookFragment(BookInfo bookInfo, ViewLocation openingBookImageViewLocation, Drawable openingBookImage) {
        ShowOpeningBookFragmentCommand showOpeningBookFragmentCommand = new ShowOpeningBookFragmentCommand(bookInfo, openingBookImageViewLocation, openingBookImage);
        mViewCommands.beforeApply(showOpeningBookFragmentCommand);
        
        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        
        for (IMainView mainView : mViews) {
            mainView.showOpeningBookFragment(bookInfo, openingBookImageViewLocation, openingBookImage);
        }
        
        // Once delivered, the command leaves the queue and its Drawable is no longer held by it.
        mViewCommands.afterApply(showOpeningBookFragmentCommand);
    }
    
    /**
     * Delivered once; a call made while detached is kept with its requestCode and
     * explanationMessage for the next attached view.
     */
    public class RequestReadExternalStoragePermissionsCommand extends ViewCommand<IMainView> {
        public final int requestCode;
        public final String explanationMessage;
        
        RequestReadExternalStoragePermissionsCommand(int requestCode, String explanationMessage) {
            super("requestReadExternalStoragePermissions", OneExecutionStateStrategy.class);
            this.requestCode = requestCode;
            this.explanationMessage = explanationMessage;
        }
        
        @Override
        public void apply(IMainView mvpView) { mvpView.requestReadExternalStoragePermissions(requestCode, explanationMessage);
        }
    }
    
    @Override
    public void requestReadExternalStoragePermissions(int requestCode, String explanationMessage) {
        RequestReadExternalStoragePermissionsCommand requestReadExternalStoragePermissionsCommand = new RequestReadExternalStoragePermissionsCommand(requestCode, explanationMessage);
        mViewCommands.beforeApply(requestReadExternalStoragePermissionsCommand);
        
        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        
        for (IMainView mainView : mViews) {
            mainView.requestReadExternalStoragePermissions(requestCode, explanationMessage);
        }
        
        mViewCommands.afterApply(requestReadExternalStoragePermissionsCommand);
    }
    
    /**
     * Serves the string-resource-id overload of showMessage; the String overload uses
     * ShowMessage1Command.
     */
    public class ShowMessageCommand extends ViewCommand<IMainView> {
        public final int msgResourceId;
        public final boolean isShortDuration;
        
        ShowMessageCommand(int msgResourceId, boolean isShortDuration) {
            super("showMessage", OneExecutionStateStrategy.class);
            this.msgResourceId = msgResourceId;
            this.isShortDuration = isShortDuration;
        }
        
        @Override
        public void apply(IMainView mvpView) { mvpView.showMessage(msgResourceId, isShortDuration);
        }
    }
    
    @Override
    public void showMessage(int msgResourceId, boolean isShortDuration) {
        ShowMessageCommand showMessageCommand = new ShowMessageCommand(msgResourceId, isShortDuration);
        mViewCommands.beforeApply(showMessageCommand);
        
        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        
        for (IMainView mainView : mViews) {
            mainView.showMessage(msgResourceId, isShortDuration);
        }
        
        mViewCommands.afterApply(showMessageCommand);
    }
    
    /**
     * Both showMessage overloads pass the tag "showMessage"; the 1 suffix only keeps this class
     * name apart from ShowMessageCommand.
     */
    public class ShowMessage1Command extends ViewCommand<IMainView> {
        public final String message;
        public final boolean isShortDuration;
        
        ShowMessage1Command(String message, boolean isShortDuration) {
            super("showMessage", OneExecutionStateStrategy.class);
            this.message = message;
            this.isShortDuration = isShortDuration;
        }
        
        @Override
        public void apply(IMainView mvpView) { mvpView.showMessage(message, isShortDuration);
        }
    }
    
    @Override
    public void showMessage(String message, boolean isShortDuration) {
        ShowMessage1Command showMessage1Command = new ShowMessage1Command(message, isShortDuration);
        mViewCommands.beforeApply(showMessage1Command);
        
        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        
        for (IMainView mainView : mViews) {
            mainView.showMessage(message, isShortDuration);
        }
        
        // Removes this one-shot command after delivery, just as the resource-id overload does.
        mViewCommands.afterApply(showMessage1Command);
    }
    
}

/*
 * Records each call made on the library screen's view interface as a command object and passes it
 * on to every attached view, so that a view attaching later can be brought up to date. Each
 * interface method builds its command and hands it to mViewCommands.beforeApply. The inherited
 * queue then stores the command or drops older ones, according to the command's strategy. The
 * method then calls the same method on each view in mViews and finally calls afterApply. If no
 * view is attached, the method returns before afterApply, and the queued command waits for the
 * next view to attach. The nested command classes hold the call's arguments, a tag naming the view
 * method, and a strategy class.
 */
package com.zalratec.books.mvp.views;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.SingleStateStrategy;
import com.zalratec.books.api.ErrorInfo;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.utils.files.FileChooser;

import java.util.List;
import java.util.Set;

/**
 * Container for commands of the ILibraryView interface.
 */
public class ILibraryView$$State extends MvpViewState<ILibraryView> implements ILibraryView {

    /**
     * Creates an empty state. The command queue and the set of attached views are inherited from
     * MvpViewState and fill up as calls arrive and views attach.
     */
    public ILibraryView$$State() {
    }

    @Override
    public void showFooterProgressIndicator(final boolean visible) {
        // The command is built even when no view is attached, because the command is the thing
        // that gets queued and replayed later.
        ShowFooterProgressIndicatorCommand command = new ShowFooterProgressIndicatorCommand(visible);

        // Queueing happens before the attached-view check, so a call made while the screen is
        // detached is not lost. The command's strategy decides whether it replaces earlier queued
        // commands.
        mViewCommands.beforeApply(command);

        // With no attached view the method stops here and skips afterApply. A command queued by
        // beforeApply therefore stays in the queue and is applied when a view next attaches.
        if (null == mViews || mViews.isEmpty()) {
            return;
        }

        // Each attached view gets the call directly. The queue is only used for replay, not for
        // this live delivery.
        for (ILibraryView view : mViews) {
            view.showFooterProgressIndicator(visible);
        }

        // afterApply runs only after a live delivery. For one-execution commands it removes the
        // command from the queue, so a later attach does not repeat it.
        mViewCommands.afterApply(command);
    }

    @Override
    public void blockActionForNonAuthorizedIfRequiredOrProcessBookClick(final BookInfo book,
                                                                        final String location) {
        // Uses the one-execution strategy. A click made while detached is delivered once to the
        // next attached view and then dropped, and it is not replayed on further attaches.
        BlockActionForNonAuthorizedIfRequiredOrProcessBookClickCommand command =
                new BlockActionForNonAuthorizedIfRequiredOrProcessBookClickCommand(book, location);

        mViewCommands.beforeApply(command);

        if (null == mViews || mViews.isEmpty()) {
            return;
        }

        for (ILibraryView view : mViews) {
            view.blockActionForNonAuthorizedIfRequiredOrProcessBookClick(book, location);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void onBookRemoved(final long localBookId, final long serverBookId) {
        // The two ids are stored as bookId and bookServerId in this order. The order here decides
        // which value each field holds on replay.
        OnBookRemovedCommand command = new OnBookRemovedCommand(localBookId, serverBookId);

        mViewCommands.beforeApply(command);

        if (null == mViews || mViews.isEmpty()) {
            return;
        }

        for (ILibraryView view : mViews) {
            view.onBookRemoved(localBookId, serverBookId);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void onBookListLoaded(List<BookInfo> books) {
        // The command keeps the same list reference, not a copy. A replayed delivery therefore
        // sees the list contents as they are at replay time.
        OnBookListLoadedCommand command = new OnBookListLoadedCommand(books);

        mViewCommands.beforeApply(command);

        if (null == mViews || mViews.isEmpty()) {
            return;
        }

        for (ILibraryView view : mViews) {
            view.onBookListLoaded(books);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void setIsLoadingIndicatorVisibility(boolean isVisible) {
        // Only the latest visibility is kept in the queue. Calling with true and then false while
        // detached leaves a single command holding false, and that is what a reattached view
        // receives.
        SetIsLoadingIndicatorVisibilityCommand command = new SetIsLoadingIndicatorVisibilityCommand(isVisible);

        mViewCommands.beforeApply(command);

        if (null == mViews || mViews.isEmpty()) {
            return;
        }

        for (ILibraryView view : mViews) {
            view.setIsLoadingIndicatorVisibility(isVisible);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void openBook(final BookInfo book) {
        // Opening a book is one-execution. With no view present, the book opens once on the next
        // attached view, and a later reattach does not open it again.
        OpenBookCommand command = new OpenBookCommand(book);

        mViewCommands.beforeApply(command);

        if (null == mViews || mViews.isEmpty()) {
            return;
        }

        for (ILibraryView view : mViews) {
            view.openBook(book);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void openFilePicker(final FileChooser fileChooser, final String[] formats) {
        // The FileChooser and the formats array are held by reference until the command is
        // applied. The array is not cloned.
        OpenFilePickerCommand command = new OpenFilePickerCommand(fileChooser, formats);

        mViewCommands.beforeApply(command);

        if (null == mViews || mViews.isEmpty()) {
            return;
        }

        for (ILibraryView view : mViews) {
            view.openFilePicker(fileChooser, formats);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void setProcessingPanelVisibility(final boolean visible) {
        // Keeps only its latest command, so the panel state a new view is given is the last one
        // requested.
        SetProcessingPanelVisibilityCommand command = new SetProcessingPanelVisibilityCommand(visible);

        mViewCommands.beforeApply(command);

        if (null == mViews || mViews.isEmpty()) {
            return;
        }

        for (ILibraryView view : mViews) {
            view.setProcessingPanelVisibility(visible);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void setFloatingButtonVisibility(final boolean visible) {
        // The latest call wins on replay. This command is kept separately from the
        // processing-panel and loading-indicator commands, because each command class keeps its
        // own latest entry.
        SetFloatingButtonVisibilityCommand command = new SetFloatingButtonVisibilityCommand(visible);

        mViewCommands.beforeApply(command);

        if (null == mViews || mViews.isEmpty()) {
            return;
        }

        for (ILibraryView view : mViews) {
            view.setFloatingButtonVisibility(visible);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void setEmptyListPanelVisibility(final boolean visible,
                                            final boolean showNothingFoundText) {
        // Both flags travel in one command, so replay restores them together. For example, (true,
        // true) followed by (false, false) leaves only (false, false) queued.
        SetEmptyListPanelVisibilityCommand command =
                new SetEmptyListPanelVisibilityCommand(visible, showNothingFoundText);

        mViewCommands.beforeApply(command);

        if (null == mViews || mViews.isEmpty()) {
            return;
        }

        for (ILibraryView view : mViews) {
            view.setEmptyListPanelVisibility(visible, showNothingFoundText);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void refreshContinueReadingBlock(final BookInfo lastOpenedBook,
                                            final boolean forceRefresh) {
        // The last opened book and the forceRefresh flag are replayed as a pair, and only the most
        // recent pair is kept.
        RefreshContinueReadingBlockCommand command =
                new RefreshContinueReadingBlockCommand(lastOpenedBook, forceRefresh);

        mViewCommands.beforeApply(command);

        if (null == mViews || mViews.isEmpty()) {
            return;
        }

        for (ILibraryView view : mViews) {
            view.refreshContinueReadingBlock(lastOpenedBook, forceRefresh);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void setEditBookListModeEnabled(final boolean enabled) {
        // Edit mode is kept as state: the latest enabled value is reapplied to any view that
        // attaches afterwards.
        SetEditBookListModeEnabledCommand command =
                new SetEditBookListModeEnabledCommand(enabled);

        mViewCommands.beforeApply(command);

        if (null == mViews || mViews.isEmpty()) {
            return;
        }

        for (ILibraryView view : mViews) {
            view.setEditBookListModeEnabled(enabled);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void onBooksSelected(final Set<Long> selectedIds,
                                final int selectableItemsTotalCount,
                                final boolean doNotRedrawItem) {
        // Selection is replayed as a whole. The id set, total selectable count and redraw flag
        // from the latest call replace any earlier selection command.
        OnBooksSelectedCommand command =
                new OnBooksSelectedCommand(selectedIds, selectableItemsTotalCount, doNotRedrawItem);

        mViewCommands.beforeApply(command);

        if (null == mViews || mViews.isEmpty()) {
            return;
        }

        for (ILibraryView view : mViews) {
            view.onBooksSelected(selectedIds, selectableItemsTotalCount, doNotRedrawItem);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void onBooksDeleted(Set<Integer> deletedItemsIndexes) {
        // Unlike selection, deletion indexes are one-execution. Once a view has received them, a
        // reattached view is not asked to remove the same rows again.
        OnBooksDeletedCommand command = new OnBooksDeletedCommand(deletedItemsIndexes);

        mViewCommands.beforeApply(command);

        if (null == mViews || mViews.isEmpty()) {
            return;
        }

        for (ILibraryView view : mViews) {
            view.onBooksDeleted(deletedItemsIndexes);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void updateEditModeButtonVisibility(boolean isVisible) {
        // The latest edit-mode button visibility replaces any earlier one in the queue.
        UpdateEditModeButtonVisibilityCommand command =
                new UpdateEditModeButtonVisibilityCommand(isVisible);

        mViewCommands.beforeApply(command);

        if (null == mViews || mViews.isEmpty()) {
            return;
        }

        for (ILibraryView view : mViews) {
            view.updateEditModeButtonVisibility(isVisible);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showDeleteBookConfirmationDialog(BookInfo selectedBook) {
        // The dialog request runs once. If no view is attached, the dialog appears when one
        // attaches, and it does not appear again on later attaches.
        ShowDeleteBookConfirmationDialogCommand command =
                new ShowDeleteBookConfirmationDialogCommand(selectedBook);

        mViewCommands.beforeApply(command);

        if (null == mViews || mViews.isEmpty()) {
            return;
        }

        for (ILibraryView view : mViews) {
            view.showDeleteBookConfirmationDialog(selectedBook);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showMultiDeleteConfirmationDialog(final int selectedBooksQty) {
        // The count is passed on unchanged; zero or negative values are not checked here.
        ShowMultiDeleteConfirmationDialogCommand command =
                new ShowMultiDeleteConfirmationDialogCommand(selectedBooksQty);

        mViewCommands.beforeApply(command);

        if (null == mViews || mViews.isEmpty()) {
            return;
        }

        for (ILibraryView view : mViews) {
            view.showMultiDeleteConfirmationDialog(selectedBooksQty);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void setLastReadBookBlockEnabled(final boolean enabled) {
        // The enabled flag ends up in a command field named visible; it holds the same value.
        SetLastReadBookBlockEnabledCommand command =
                new SetLastReadBookBlockEnabledCommand(enabled);

        mViewCommands.beforeApply(command);

        if (null == mViews || mViews.isEmpty()) {
            return;
        }

        for (ILibraryView view : mViews) {
            view.setLastReadBookBlockEnabled(enabled);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void afterBookContextMenuShown() {
        // Takes no arguments. As a one-execution command, each call made while detached queues its
        // own command, and all of them are applied in order on the next attach.
        AfterBookContextMenuShownCommand command =
                new AfterBookContextMenuShownCommand();

        mViewCommands.beforeApply(command);

        if (null == mViews || mViews.isEmpty()) {
            return;
        }

        for (ILibraryView view : mViews) {
            view.afterBookContextMenuShown();
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void exitSearchTextInputMode() {
        // One-execution: leaving search input is requested once per call and never replayed after
        // delivery.
        ExitSearchTextInputModeCommand command = new ExitSearchTextInputModeCommand();

        mViewCommands.beforeApply(command);

        if (null == mViews || mViews.isEmpty()) {
            return;
        }

        for (ILibraryView view : mViews) {
            view.exitSearchTextInputMode();
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void collapseLastReadBookViewIfExpanded() {
        // Queued per call while detached and removed once delivered, like the other argument-free
        // commands.
        CollapseLastReadBookViewIfExpandedCommand command =
                new CollapseLastReadBookViewIfExpandedCommand();

        mViewCommands.beforeApply(command);

        if (null == mViews || mViews.isEmpty()) {
            return;
        }

        for (ILibraryView view : mViews) {
            view.collapseLastReadBookViewIfExpanded();
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void updateCurrentScreenName(final String screenName) {
        // A screen name sent while detached reaches the next attached view once and is not
        // replayed after that.
        UpdateCurrentScreenNameCommand command = new UpdateCurrentScreenNameCommand(screenName);

        mViewCommands.beforeApply(command);

        if (null == mViews || mViews.isEmpty()) {
            return;
        }

        for (ILibraryView view : mViews) {
            view.updateCurrentScreenName(screenName);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void toggleSortSettingsPanelVisibility() {
        // Each toggle is queued separately. Two toggles made while detached are both applied on
        // the next attach, which leaves the panel as it was before them.
        ToggleSortSettingsPanelVisibilityCommand command =
                new ToggleSortSettingsPanelVisibilityCommand();

        mViewCommands.beforeApply(command);

        if (null == mViews || mViews.isEmpty()) {
            return;
        }

        for (ILibraryView view : mViews) {
            view.toggleSortSettingsPanelVisibility();
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void updateSortListModes(final int sortModesResId,
                                    final int selectedIndex) {
        // sortModesResId and selectedIndex are replayed together, and the latest pair replaces any
        // earlier one.
        UpdateSortListModesCommand command =
                new UpdateSortListModesCommand(sortModesResId, selectedIndex);

        mViewCommands.beforeApply(command);

        if (null == mViews || mViews.isEmpty()) {
            return;
        }

        for (ILibraryView view : mViews) {
            view.updateSortListModes(sortModesResId, selectedIndex);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void updateSearchIconVisibility(boolean isVisible) {
        // Only the most recent search icon visibility survives for a view that attaches later.
        UpdateSearchIconVisibilityCommand command =
                new UpdateSearchIconVisibilityCommand(isVisible);

        mViewCommands.beforeApply(command);

        if (null == mViews || mViews.isEmpty()) {
            return;
        }

        for (ILibraryView view : mViews) {
            view.updateSearchIconVisibility(isVisible);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void openAboutBookScreenForBook(BookInfo book) {
        // Runs once per call, so the about-book screen is not reopened when a view reattaches
        // after delivery.
        OpenAboutBookScreenForBookCommand command = new OpenAboutBookScreenForBookCommand(book);

        mViewCommands.beforeApply(command);

        if (null == mViews || mViews.isEmpty()) {
            return;
        }

        for (ILibraryView view : mViews) {
            view.openAboutBookScreenForBook(book);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showMessage(final int msgResourceId, final boolean isShortDuration) {
        // Messages given by resource id are one-execution: a message sent while detached is shown
        // once when a view attaches.
        ShowMessageCommand command = new ShowMessageCommand(msgResourceId, isShortDuration);

        mViewCommands.beforeApply(command);

        if (null == mViews || mViews.isEmpty()) {
            return;
        }

        for (ILibraryView view : mViews) {
            view.showMessage(msgResourceId, isShortDuration);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void showMessage(final String msg, final boolean isShortDuration) {


        // The text overload builds ShowMessage1Command rather than ShowMessageCommand, so each
        // overload's command stores its own argument type.
        ShowMessage1Command command = new ShowMessage1Command(msg, isShortDuration);

        mViewCommands.beforeApply(command);

        if (null == mViews || mViews.isEmpty()) {
            return;
        }

        for (ILibraryView view : mViews) {
            view.showMessage(msg, isShortDuration);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void onMoreItemsLoaded(final int itemsCount) {


        // This command uses the single-state strategy, which clears the whole queue before adding
        // itself. For example, a queue holding a book list command and a floating-button command
        // is reduced to just this command. A later attach then replays only this command and
        // anything queued after it.
        OnMoreItemsLoadedCommand command = new OnMoreItemsLoadedCommand(itemsCount);

        mViewCommands.beforeApply(command);

        if (null == mViews || mViews.isEmpty()) {
            return;
        }

        for (ILibraryView view : mViews) {
            view.onMoreItemsLoaded(itemsCount);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void onError(final ErrorInfo errorInfo) {


        // Errors also clear the queue. After onError, a view that attaches gets the error and any
        // later commands, but not the list or visibility commands queued before it.
        OnErrorCommand command = new OnErrorCommand(errorInfo);

        mViewCommands.beforeApply(command);

        if (null == mViews || mViews.isEmpty()) {
            return;
        }

        for (ILibraryView view : mViews) {
            view.onError(errorInfo);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void onBookDownloadsProgressUpdated(List<BookInfo> downloadingBooksList) {
        // Only the latest progress list is kept, so repeated progress updates while detached do
        // not pile up. The list reference is stored as given.
        OnBookDownloadsProgressUpdatedCommand command =
                new OnBookDownloadsProgressUpdatedCommand(downloadingBooksList);

        mViewCommands.beforeApply(command);

        if (null == mViews || mViews.isEmpty()) {
            return;
        }

        for (ILibraryView view : mViews) {
            view.onBookDownloadsProgressUpdated(downloadingBooksList);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void onBookDownloadFinished(BookInfo book) {
        // Unlike progress updates, each finished download queues its own command, so several books
        // finished while detached are each delivered once.
        OnBookDownloadFinishedCommand command =
                new OnBookDownloadFinishedCommand(book);

        mViewCommands.beforeApply(command);

        if (null == mViews || mViews.isEmpty()) {
            return;
        }

        for (ILibraryView view : mViews) {
            view.onBookDownloadFinished(book);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void updateServerBookInList(final long bookServerId) {
        // Each call queues its own one-execution command, and commands for different server ids do
        // not replace one another.
        UpdateServerBookInListCommand command =
                new UpdateServerBookInListCommand(bookServerId);

        mViewCommands.beforeApply(command);

        if (null == mViews || mViews.isEmpty()) {
            return;
        }

        for (ILibraryView view : mViews) {
            view.updateServerBookInList(bookServerId);
        }

        mViewCommands.afterApply(command);
    }

    /**
     * Holds one footer-visibility request; AddToEndSingleStrategy keeps only the newest command of
     * this class in the queue. Like every command here, it is a non-static inner class, so each
     * instance keeps a reference to this state object.
     */
    public class ShowFooterProgressIndicatorCommand extends ViewCommand<ILibraryView> {
        public final boolean visible;

        ShowFooterProgressIndicatorCommand(final boolean visible) {
            super("showFooterProgressIndicator", AddToEndSingleStrategy.class);
            this.visible = visible;
        }

        /**
         * The queue calls apply when replaying the stored call on a view that attaches later. Live
         * delivery in showFooterProgressIndicator calls the view directly instead.
         */
        @Override
        public void apply(final ILibraryView mvpView) {
            mvpView.showFooterProgressIndicator(visible);
        }
    }

    /**
     * The book and location are captured at call time and passed to the view unchanged when the
     * command is applied.
     */
    public class BlockActionForNonAuthorizedIfRequiredOrProcessBookClickCommand
            extends ViewCommand<ILibraryView> {
        public final BookInfo book;
        public final String location;

        BlockActionForNonAuthorizedIfRequiredOrProcessBookClickCommand(final BookInfo book,
                                                                        final String location) {
            super("blockActionForNonAuthorizedIfRequiredOrProcessBookClick",
                    OneExecutionStateStrategy.class);
            this.book = book;
            this.location = location;
        }

        @Override
        public void apply(ILibraryView mvpView) {
            mvpView.blockActionForNonAuthorizedIfRequiredOrProcessBookClick(book, location);
        }
    }

    /**
     * The field names differ from the interface parameters: bookId holds localBookId and
     * bookServerId holds serverBookId.
     */
    public class OnBookRemovedCommand extends ViewCommand<ILibraryView> {
        public final long bookId;
        public final long bookServerId;

        OnBookRemovedCommand(final long bookId, final long bookServerId) {
            super("onBookRemoved", OneExecutionStateStrategy.class);
            this.bookId = bookId;
            this.bookServerId = bookServerId;
        }

        @Override
        public void apply(ILibraryView mvpView) {
            mvpView.onBookRemoved(bookId, bookServerId);
        }
    }

    /**
     * Replaces any earlier book-list command in the queue, so a reattached view receives only the
     * newest list.
     */
    public class OnBookListLoadedCommand extends ViewCommand<ILibraryView> {
        public final List<BookInfo> books;

        OnBookListLoadedCommand(List<BookInfo> books) {
            super("onBookListLoaded", AddToEndSingleStrategy.class);
            this.books = books;
        }

        @Override
        public void apply(ILibraryView mvpView) {
            mvpView.onBookListLoaded(books);
        }
    }

    /**
     * The constructor parameter val becomes isVisible with no other processing.
     */
    public class SetIsLoadingIndicatorVisibilityCommand extends ViewCommand<ILibraryView> {
        public final boolean isVisible;

        SetIsLoadingIndicatorVisibilityCommand(boolean val) {
            super("setIsLoadingIndicatorVisibility", AddToEndSingleStrategy.class);
            this.isVisible = val;
        }

        @Override
        public void apply(ILibraryView mvpView) {
            mvpView.setIsLoadingIndicatorVisibility(isVisible);
        }
    }

    public class OpenBookCommand extends ViewCommand<ILibraryView> {
        public final BookInfo book;

        OpenBookCommand(final BookInfo book) {
            super("openBook", OneExecutionStateStrategy.class);
            this.book = book;
        }

        @Override
        public void apply(ILibraryView mvpView) {
            mvpView.openBook(book);
        }
    }

    /**
     * fileFormats is the formats array from openFilePicker, stored as the same array object.
     */
    public class OpenFilePickerCommand extends ViewCommand<ILibraryView> {
        public final FileChooser fileChooser;
        public final String[] fileFormats;

        OpenFilePickerCommand(final FileChooser fileChooser, final String[] fileFormats) {
            super("openFilePicker", OneExecutionStateStrategy.class);
            this.fileChooser = fileChooser;
            this.fileFormats = fileFormats;
        }

        @Override
        public void apply(ILibraryView mvpView) {
            mvpView.openFilePicker(fileChooser, fileFormats);
        }
    }

    public class SetProcessingPanelVisibilityCommand extends ViewCommand<ILibraryView> {
        public final boolean visible;

        SetProcessingPanelVisibilityCommand(final boolean visible) {
            super("setProcessingPanelVisibility", AddToEndSingleStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(ILibraryView mvpView) {
            mvpView.setProcessingPanelVisibility(visible);
        }
    }

    public class SetFloatingButtonVisibilityCommand extends ViewCommand<ILibraryView> {
        public final boolean visible;

        SetFloatingButtonVisibilityCommand(final boolean visible) {
            super("setFloatingButtonVisibility", AddToEndSingleStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(ILibraryView mvpView) {
            mvpView.setFloatingButtonVisibility(visible);
        }
    }

    public class SetEmptyListPanelVisibilityCommand extends ViewCommand<ILibraryView> {
        public final boolean visible;
        public final boolean showNothingFoundText;

        SetEmptyListPanelVisibilityCommand(final boolean visible,
                                           final boolean showNothingFoundText) {
            super("setEmptyListPanelVisibility", AddToEndSingleStrategy.class);
            this.visible = visible;
            this.showNothingFoundText = showNothingFoundText;
        }

        @Override
        public void apply(ILibraryView mvpView) {
            mvpView.setEmptyListPanelVisibility(visible, showNothingFoundText);
        }
    }

    /**
     * book holds lastOpenedBook from refreshContinueReadingBlock, exactly as the caller passed it;
     * no check happens here.
     */
    public class RefreshContinueReadingBlockCommand extends ViewCommand<ILibraryView> {
        public final BookInfo book;
        public final boolean forceRefresh;

        RefreshContinueReadingBlockCommand(final BookInfo book, final boolean forceRefresh) {
            super("refreshContinueReadingBlock", AddToEndSingleStrategy.class);
            this.book = book;
            this.forceRefresh = forceRefresh;
        }

        @Override
        public void apply(ILibraryView mvpView) {
            mvpView.refreshContinueReadingBlock(book, forceRefresh);
        }
    }

    public class SetEditBookListModeEnabledCommand extends ViewCommand<ILibraryView> {
        public final boolean enabled;

        SetEditBookListModeEnabledCommand(boolean val) {
            super("setEditBookListModeEnabled", AddToEndSingleStrategy.class);
            this.enabled = val;
        }

        @Override
        public void apply(ILibraryView mvpView) {
            mvpView.setEditBookListModeEnabled(enabled);
        }
    }

    /**
     * selectedLocalBookIds receives the selectedIds set from onBooksSelected, and the third
     * constructor parameter val becomes doNotRedrawItem.
     */
    public class OnBooksSelectedCommand extends ViewCommand<ILibraryView> {
        public final Set<Long> selectedLocalBookIds;
        public final int selectableItemsTotalCount;
        public final boolean doNotRedrawItem;

        OnBooksSelectedCommand(final Set<Long> selectedLocalBookIds,
                               final int selectableItemsTotalCount,
                               boolean val) {
            super("onBooksSelected", AddToEndSingleStrategy.class);
            this.selectedLocalBookIds = selectedLocalBookIds;
            this.selectableItemsTotalCount = selectableItemsTotalCount;
            this.doNotRedrawItem = val;
        }

        @Override
        public void apply(ILibraryView mvpView) {
            mvpView.onBooksSelected(selectedLocalBookIds, selectableItemsTotalCount, doNotRedrawItem);
        }
    }

    public class OnBooksDeletedCommand extends ViewCommand<ILibraryView> {
        public final Set<Integer> deletedItemsIndexes;

        OnBooksDeletedCommand(final Set<Integer> deletedItemsIndexes) {
            super("onBooksDeleted", OneExecutionStateStrategy.class);
            this.deletedItemsIndexes = deletedItemsIndexes;
        }

        @Override
        public void apply(ILibraryView mvpView) {
            mvpView.onBooksDeleted(deletedItemsIndexes);
        }
    }

    public class UpdateEditModeButtonVisibilityCommand extends ViewCommand<ILibraryView> {
        public final boolean visible;

        UpdateEditModeButtonVisibilityCommand(final boolean visible) {
            super("updateEditModeButtonVisibility", AddToEndSingleStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(ILibraryView mvpView) {
            mvpView.updateEditModeButtonVisibility(visible);
        }
    }

    public class ShowDeleteBookConfirmationDialogCommand extends ViewCommand<ILibraryView> {
        public final BookInfo book;

        ShowDeleteBookConfirmationDialogCommand(final BookInfo book) {
            super("showDeleteBookConfirmationDialog", OneExecutionStateStrategy.class);
            this.book = book;
        }

        @Override
        public void apply(ILibraryView mvpView) {
            mvpView.showDeleteBookConfirmationDialog(book);
        }
    }

    /**
     * booksCount holds selectedBooksQty from showMultiDeleteConfirmationDialog.
     */
    public class ShowMultiDeleteConfirmationDialogCommand extends ViewCommand<ILibraryView> {
        public final int booksCount;

        ShowMultiDeleteConfirmationDialogCommand(final int booksCount) {
            super("showMultiDeleteConfirmationDialog", OneExecutionStateStrategy.class);
            this.booksCount = booksCount;
        }

        @Override
        public void apply(ILibraryView mvpView) {
            mvpView.showMultiDeleteConfirmationDialog(booksCount);
        }
    }

    /**
     * The field is named visible but holds the enabled flag passed to setLastReadBookBlockEnabled.
     */
    public class SetLastReadBookBlockEnabledCommand extends ViewCommand<ILibraryView> {
        public final boolean visible;

        SetLastReadBookBlockEnabledCommand(final boolean visible) {
            super("setLastReadBookBlockEnabled", AddToEndSingleStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(ILibraryView mvpView) {
            mvpView.setLastReadBookBlockEnabled(visible);
        }
    }

    /**
     * Argument-free commands like this one carry only their tag and strategy, but each instance is
     * still a separate queue entry.
     */
    public class AfterBookContextMenuShownCommand extends ViewCommand<ILibraryView> {
        AfterBookContextMenuShownCommand() {
            super("afterBookContextMenuShown", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ILibraryView mvpView) {
            mvpView.afterBookContextMenuShown();
        }
    }

    public class ExitSearchTextInputModeCommand extends ViewCommand<ILibraryView> {
        ExitSearchTextInputModeCommand() {
            super("exitSearchTextInputMode", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ILibraryView mvpView) {
            mvpView.exitSearchTextInputMode();
        }
    }

    public class CollapseLastReadBookViewIfExpandedCommand extends ViewCommand<ILibraryView> {
        CollapseLastReadBookViewIfExpandedCommand() {
            super("collapseLastReadBookViewIfExpanded", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ILibraryView mvpView) {
            mvpView.collapseLastReadBookViewIfExpanded();
        }
    }

    public class UpdateCurrentScreenNameCommand extends ViewCommand<ILibraryView> {
        public final String screenName;

        UpdateCurrentScreenNameCommand(final String screenName) {
            super("updateCurrentScreenName", OneExecutionStateStrategy.class);
            this.screenName = screenName;
        }

        @Override
        public void apply(ILibraryView mvpView) {
            mvpView.updateCurrentScreenName(screenName);
        }
    }

    public class ToggleSortSettingsPanelVisibilityCommand extends ViewCommand<ILibraryView> {
        ToggleSortSettingsPanelVisibilityCommand() {
            super("toggleSortSettingsPanelVisibility", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ILibraryView mvpView) {
            mvpView.toggleSortSettingsPanelVisibility();
        }
    }

    public class UpdateSortListModesCommand extends ViewCommand<ILibraryView> {
        public final int sortModesResId;
        public final int selectedIndex;

        UpdateSortListModesCommand(final int sortModesResId,
                                   final int selectedIndex) {
            super("updateSortListModes", AddToEndSingleStrategy.class);
            this.sortModesResId = sortModesResId;
            this.selectedIndex = selectedIndex;
        }

        @Override
        public void apply(ILibraryView mvpView) {
            mvpView.updateSortListModes(sortModesResId, selectedIndex);
        }
    }

    public class UpdateSearchIconVisibilityCommand extends ViewCommand<ILibraryView> {
        public final boolean visible;

        UpdateSearchIconVisibilityCommand(final boolean visible) {
            super("updateSearchIconVisibility", AddToEndSingleStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(ILibraryView mvpView) {
            mvpView.updateSearchIconVisibility(visible);
        }
    }

    public class OpenAboutBookScreenForBookCommand extends ViewCommand<ILibraryView> {
        public final BookInfo book;

        OpenAboutBookScreenForBookCommand(final BookInfo book) {
            super("openAboutBookScreenForBook", OneExecutionStateStrategy.class);
            this.book = book;
        }

        @Override
        public void apply(ILibraryView mvpView) {
            mvpView.openAboutBookScreenForBook(book);
        }
    }

    /**
     * ShowMessageCommand and ShowMessage1Command both use the tag showMessage. This strategy
     * removes each command after its own delivery, so the shared tag does not merge them.
     */
    public class ShowMessageCommand extends ViewCommand<ILibraryView> {
        public final int msgResourceId;
        public final boolean isShortDuration;

        ShowMessageCommand(final int msgResourceId, final boolean isShortDuration) {
            super("showMessage", OneExecutionStateStrategy.class);
            this.msgResourceId = msgResourceId;
            this.isShortDuration = isShortDuration;
        }

        @Override
        public void apply(ILibraryView mvpView) {
            mvpView.showMessage(msgResourceId, isShortDuration);
        }
    }

    /**
     * Text counterpart of ShowMessageCommand, with the same tag and strategy, but it stores the
     * message string instead of a resource id.
     */
    public class ShowMessage1Command extends ViewCommand<ILibraryView> {
        public final String message;
        public final boolean isShortDuration;

        ShowMessage1Command(final String message, final boolean isShortDuration) {
            super("showMessage", OneExecutionStateStrategy.class);
            this.message = message;
            this.isShortDuration = isShortDuration;
        }

        @Override
        public void apply(ILibraryView mvpView) {
            mvpView.showMessage(message, isShortDuration);
        }
    }

    /**
     * loadedItemsCount holds the itemsCount argument of onMoreItemsLoaded.
     */
    public class OnMoreItemsLoadedCommand extends ViewCommand<ILibraryView> {
        public final int loadedItemsCount;

        OnMoreItemsLoadedCommand(final int loadedItemsCount) {
            super("onMoreItemsLoaded", SingleStateStrategy.class);
            this.loadedItemsCount = loadedItemsCount;
        }

        @Override
        public void apply(ILibraryView mvpView) {
            mvpView.onMoreItemsLoaded(loadedItemsCount);
        }
    }

    public class OnErrorCommand extends ViewCommand<ILibraryView> {
        public final ErrorInfo errorInfo;

        OnErrorCommand(final ErrorInfo errorInfo) {
            // This class and OnMoreItemsLoadedCommand are the only commands here that use
            // SingleStateStrategy and so clear the queue.
            super("onError", SingleStateStrategy.class);
            this.errorInfo = errorInfo;
        }

        @Override
        public void apply(ILibraryView mvpView) {
            mvpView.onError(errorInfo);
        }
    }

    /**
     * downloadingBooks is the list passed to onBookDownloadsProgressUpdated, kept by reference.
     */
    public class OnBookDownloadsProgressUpdatedCommand extends ViewCommand<ILibraryView> {
        public final List<BookInfo> downloadingBooks;

        OnBookDownloadsProgressUpdatedCommand(final List<BookInfo> downloadingBooks) {
            super("onBookDownloadsProgressUpdated", AddToEndSingleStrategy.class);
            this.downloadingBooks = downloadingBooks;
        }

        @Override
        public void apply(ILibraryView mvpView) {
            mvpView.onBookDownloadsProgressUpdated(downloadingBooks);
        }
    }

    /**
     * bookInfo holds the finished book, and the command leaves the queue after its first delivery.
     */
    public class OnBookDownloadFinishedCommand extends ViewCommand<ILibraryView> {
        public final BookInfo bookInfo;

        OnBookDownloadFinishedCommand(final BookInfo bookInfo) {
            super("onBookDownloadFinished", OneExecutionStateStrategy.class);
            this.bookInfo = bookInfo;
        }

        @Override
        public void apply(ILibraryView mvpView) {
            mvpView.onBookDownloadFinished(bookInfo);
        }
    }

    /**
     * Holds only the server id. The view receives that id and nothing else about the book.
     */
    public class UpdateServerBookInListCommand extends ViewCommand<ILibraryView> {
        public final long bookServerId;

        UpdateServerBookInListCommand(final long bookServerId) {
            super("updateServerBookInList", OneExecutionStateStrategy.class);
            this.bookServerId = bookServerId;
        }

        @Override
        public void apply(ILibraryView mvpView) {
            mvpView.updateServerBookInList(bookServerId);
        }
    }
}

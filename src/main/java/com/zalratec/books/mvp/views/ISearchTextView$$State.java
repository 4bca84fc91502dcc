/*
 * Relays search-screen view calls to attached views after recording them in the shared command
 * queue, using two strategies. Results, the empty-list label and the searching mode use
 * add-to-end-single. That strategy replaces any earlier queued command with the same tag, so a
 * reattached view gets only the latest value of each. Closing the screen and clearing the input
 * use the skip strategy. They reach only the views attached at the moment of the call and are not
 * stored for replay.
 */
package com.zalratec.books.mvp.views;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy;
import com.zalratec.books.data.book.TextSearchResult;

import java.util.List;

public class ISearchTextView$$State extends MvpViewState<ISearchTextView> implements ISearchTextView {
    @Override
    public void onSearchResultsAvailable(List<TextSearchResult> searchResults) {
        OnSearchResultsAvailableCommand command = new OnSearchResultsAvailableCommand(searchResults);
        // Under add-to-end-single this drops any queued onSearchResultsAvailable command and
        // appends this one, so only the newest result list is replayed.
        mViewCommands.beforeApply(command);

        // With no view attached the stored command is delivered later, when a view attaches.
        // Skipping afterApply does not matter here because this strategy keeps the command in
        // either case.
        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (ISearchTextView view : mViews) {
            view.onSearchResultsAvailable(searchResults);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void setEmptyListLabelVisibility(boolean visible) {
        SetEmptyListLabelVisibilityCommand command = new SetEmptyListLabelVisibilityCommand(visible);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (ISearchTextView view : mViews) {
            view.setEmptyListLabelVisibility(visible);
        }

        // For add-to-end-single, afterApply leaves the command in place, so a view that attaches
        // later still receives the current label visibility.
        mViewCommands.afterApply(command);
    }

    @Override
    public void setIsSearchingViewMode(boolean isSearching) {
        SetIsSearchingViewModeCommand command = new SetIsSearchingViewModeCommand(isSearching);
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (ISearchTextView view : mViews) {
            view.setIsSearchingViewMode(isSearching);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void closeScreen(boolean resultOk) {
        CloseScreenCommand command = new CloseScreenCommand(resultOk);
        // Under the skip strategy beforeApply stores nothing, so a closeScreen call made with no
        // attached view is dropped rather than deferred.
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (ISearchTextView view : mViews) {
            view.closeScreen(resultOk);
        }

        mViewCommands.afterApply(command);
    }

    @Override
    public void onClearSearchInput() {
        OnClearSearchInputCommand command = new OnClearSearchInputCommand();
        mViewCommands.beforeApply(command);

        if (mViews == null || mViews.isEmpty()) {
            return;
        }

        for (ISearchTextView view : mViews) {
            view.onClearSearchInput();
        }

        mViewCommands.afterApply(command);
    }

    public class OnSearchResultsAvailableCommand extends ViewCommand<ISearchTextView> {
        /**
         * The list reference is stored as given. apply passes that same reference, which the
         * interface allows to be null, to each replayed view.
         */
        public final List<TextSearchResult> results;

        OnSearchResultsAvailableCommand(List<TextSearchResult> results) {
            super("onSearchResultsAvailable", AddToEndSingleStrategy.class);
            this.results = results;
        }

        @Override
        public void apply(ISearchTextView mvpView) {
            mvpView.onSearchResultsAvailable(results);
        }
    }

    public class SetEmptyListLabelVisibilityCommand extends ViewCommand<ISearchTextView> {
        public final boolean isVisible;

        SetEmptyListLabelVisibilityCommand(boolean isVisible) {
            // The tag matches the method name, and that is how add-to-end-single finds the earlier
            // command to replace. For example, calls with true and then false leave only the false
            // command queued.
            super("setEmptyListLabelVisibility", AddToEndSingleStrategy.class);
            this.isVisible = isVisible;
        }

        @Override
        public void apply(ISearchTextView mvpView) {
            mvpView.setEmptyListLabelVisibility(isVisible);
        }
    }

    public class SetIsSearchingViewModeCommand extends ViewCommand<ISearchTextView> {
        public final boolean isSearching;

        SetIsSearchingViewModeCommand(boolean isSearching) {
            super("setIsSearchingViewMode", AddToEndSingleStrategy.class);
            this.isSearching = isSearching;
        }

        @Override
        public void apply(ISearchTextView mvpView) {
            mvpView.setIsSearchingViewMode(isSearching);
        }
    }

    public class CloseScreenCommand extends ViewCommand<ISearchTextView> {
        public final boolean setResultOk;

        CloseScreenCommand(boolean setResultOk) {
            super("closeScreen", SkipStrategy.class);
            this.setResultOk = setResultOk;
        }

        @Override
        public void apply(ISearchTextView mvpView) {
            mvpView.closeScreen(setResultOk);
        }
    }

    public class OnClearSearchInputCommand extends ViewCommand<ISearchTextView> {
        OnClearSearchInputCommand() {
            // The skip strategy means this request is never kept for views that attach after the
            // call.
            super("onClearSearchInput", SkipStrategy.class);
        }

        @Override
        public void apply(ISearchTextView mvpView) {
            mvpView.onClearSearchInput();
        }
    }
}

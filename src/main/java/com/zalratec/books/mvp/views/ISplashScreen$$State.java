/*
 * Mirrors calls on the splash-screen view as queued commands and forwards them to attached views.
 * The deploying-started notice is kept as a single latest copy, so a view attaching mid-deployment
 * still shows it. The request to open the library screen is delivered once and then removed.
 */
package com.zalratec.books.mvp.views;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;

public class ISplashScreen$$State extends MvpViewState<ISplashScreen> implements ISplashScreen {
    public ISplashScreen$$State() {
    }

    @Override
    public void openLibraryScreen() {
        ISplashScreen$$State.OpenLibraryScreenCommand openLibraryScreenCommand = new ISplashScreen$$State.OpenLibraryScreenCommand();
        // If no view is attached, afterApply is not reached and the open request stays queued, so
        // the navigation still happens when a view attaches.
        this.mViewCommands.beforeApply(openLibraryScreenCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            for (ISplashScreen view : this.mViews) {
                view.openLibraryScreen();
            }

            this.mViewCommands.afterApply(openLibraryScreenCommand);
        }

    }

    @Override
    public void onPreloadedBooksDeployingStarted() {
        ISplashScreen$$State.OnPreloadedBooksDeployingStartedCommand onPreloadedBooksDeployingStartedCommand = new ISplashScreen$$State.OnPreloadedBooksDeployingStartedCommand();
        // AddToEndSingleStrategy keeps one copy however many times deploying starts. The one-shot
        // open command does not remove it, so a reattached view replays it.
        this.mViewCommands.beforeApply(onPreloadedBooksDeployingStartedCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            for (ISplashScreen view : this.mViews) {
                view.onPreloadedBooksDeployingStarted();
            }

            this.mViewCommands.afterApply(onPreloadedBooksDeployingStartedCommand);
        }

    }

    public class OnPreloadedBooksDeployingStartedCommand extends ViewCommand<ISplashScreen> {
        OnPreloadedBooksDeployingStartedCommand() {
            super("onPreloadedBooksDeployingStarted", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(ISplashScreen mvpView) {
            mvpView.onPreloadedBooksDeployingStarted();
        }
    }

    public class OpenLibraryScreenCommand extends ViewCommand<ISplashScreen> {
        OpenLibraryScreenCommand() {
            super("openLibraryScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ISplashScreen mvpView) {
            mvpView.openLibraryScreen();
        }
    }
}

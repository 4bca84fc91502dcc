/*
 * Queues and forwards the subscription screen's view calls, so that a view attaching later is
 * restored to the latest subscription state. Each method builds a command, lets
 * mViewCommands.beforeApply place it by strategy, calls every attached view and then calls
 * afterApply. Status updates, check requests and resets each use SingleStateStrategy, so whichever
 * came last is the only state replayed. Authentication errors are one-shot.
 */
package com.zalratec.books.mvp.views;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.SingleStateStrategy;

public class ISubscribeMvpView$$State extends MvpViewState<ISubscribeMvpView> implements ISubscribeMvpView {
    public ISubscribeMvpView$$State() {
    }

    @Override
    public void onSubscriptionStatusUpdate(boolean isPartnerDetected, Boolean isSubscribed, String msisdn) {
        ISubscribeMvpView$$State.OnSubscriptionStatusUpdateCommand onSubscriptionStatusUpdateCommand = new ISubscribeMvpView$$State.OnSubscriptionStatusUpdateCommand(isPartnerDetected, isSubscribed, msisdn);
        // Clears the queue first, so an auth error that has not yet been shown is discarded along
        // with older states.
        this.mViewCommands.beforeApply(onSubscriptionStatusUpdateCommand);
        // With no view attached, no view is called and afterApply is skipped; the update stays
        // queued for the next view.
        if(this.mViews != null && !this.mViews.isEmpty()) {
            for (ISubscribeMvpView view : this.mViews) {
                view.onSubscriptionStatusUpdate(isPartnerDetected, isSubscribed, msisdn);
            }

            this.mViewCommands.afterApply(onSubscriptionStatusUpdateCommand);
        }

    }

    @Override
    public void onAuthError(String errorMessage) {
        ISubscribeMvpView$$State.OnAuthErrorCommand onAuthErrorCommand = new ISubscribeMvpView$$State.OnAuthErrorCommand(errorMessage);
        // This is one-shot: it is shown once to the attached views and then dropped. With no view
        // attached, it waits in the queue until one attaches or a later SingleStateStrategy call
        // clears it.
        this.mViewCommands.beforeApply(onAuthErrorCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            for (ISubscribeMvpView view : this.mViews) {
                view.onAuthError(errorMessage);
            }

            this.mViewCommands.afterApply(onAuthErrorCommand);
        }

    }

    @Override
    public void onSubscriptionCheckRequired() {
        ISubscribeMvpView$$State.OnSubscriptionCheckRequiredCommand onSubscriptionCheckRequiredCommand = new ISubscribeMvpView$$State.OnSubscriptionCheckRequiredCommand();
        // A check request replaces a queued status update, so a view attaching after an update
        // followed by a check request receives only the check request.
        this.mViewCommands.beforeApply(onSubscriptionCheckRequiredCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            for (ISubscribeMvpView view : this.mViews) {
                view.onSubscriptionCheckRequired();
            }

            this.mViewCommands.afterApply(onSubscriptionCheckRequiredCommand);
        }

    }

    @Override
    public void onSubscriptionStateReset() {
        ISubscribeMvpView$$State.OnSubscriptionStateResetCommand onSubscriptionStateResetCommand = new ISubscribeMvpView$$State.OnSubscriptionStateResetCommand();
        // After a reset, a newly attached view receives only the reset, not the status it cleared.
        this.mViewCommands.beforeApply(onSubscriptionStateResetCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            for (ISubscribeMvpView view : this.mViews) {
                view.onSubscriptionStateReset();
            }

            this.mViewCommands.afterApply(onSubscriptionStateResetCommand);
        }

    }

    public class OnSubscriptionStateResetCommand extends ViewCommand<ISubscribeMvpView> {
        OnSubscriptionStateResetCommand() {
            super("onSubscriptionStateReset", SingleStateStrategy.class);
        }

        @Override
        public void apply(ISubscribeMvpView mvpView) {
            mvpView.onSubscriptionStateReset();
        }
    }

    public class OnSubscriptionCheckRequiredCommand extends ViewCommand<ISubscribeMvpView> {
        OnSubscriptionCheckRequiredCommand() {
            super("onSubscriptionCheckRequired", SingleStateStrategy.class);
        }

        @Override
        public void apply(ISubscribeMvpView mvpView) {
            mvpView.onSubscriptionCheckRequired();
        }
    }

    public class OnAuthErrorCommand extends ViewCommand<ISubscribeMvpView> {
        public final String errorMessage;

        OnAuthErrorCommand(String errorMessage) {
            super("onAuthError", OneExecutionStateStrategy.class);
            this.errorMessage = errorMessage;
        }

        @Override
        public void apply(ISubscribeMvpView mvpView) {
            mvpView.onAuthError(this.errorMessage);
        }
    }

    public class OnSubscriptionStatusUpdateCommand extends ViewCommand<ISubscribeMvpView> {
        /**
         * Holds the value passed as isPartnerDetected. The constructor's first argument fills it,
         * and apply hands it back in that same position.
         */
        public final boolean isAuthorized;
        /**
         * This is a boxed Boolean, so a null value, which the interface allows, is kept and
         * replayed as distinct from false.
         */
        public final Boolean isSubscribed;
        /**
         * May be null, as the interface allows, and is replayed unchanged.
         */
        public final String msisdn;

        OnSubscriptionStatusUpdateCommand(boolean isAuthorized, Boolean isSubscribed, String msisdn) {
            super("onSubscriptionStatusUpdate", SingleStateStrategy.class);
            this.isAuthorized = isAuthorized;
            this.isSubscribed = isSubscribed;
            this.msisdn = msisdn;
        }

        @Override
        public void apply(ISubscribeMvpView mvpView) {
            mvpView.onSubscriptionStatusUpdate(this.isAuthorized, this.isSubscribed, this.msisdn);
        }
    }
}

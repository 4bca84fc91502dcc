package com.zalratec.books.gui.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.arellomobile.mvp.MvpAppCompatFragment;
import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.PresenterType;
import com.zalratec.books.R;
import com.zalratec.books.data.book.Book;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.gui.activities.IReaderActivity;
import com.zalratec.books.gui.views.reader.IReadPositionAccessController;
import com.zalratec.books.mvp.presenters.SubscribePresenter;
import com.zalratec.books.mvp.views.ISubscribeMvpView;
import com.zalratec.books.subscribe.NonSubscribedAccessController;
import com.zalratec.books.subscribe.PostponedAction;

/**
 * Simple abstract class for checking subscription status
 */
public abstract class SubscriptionCheckingFragment extends MvpAppCompatFragment
        implements ISubscribeMvpView {

    private static final String TAG = "SubscriptionCheckingFragment";
    /**
     * This Bundle key carries the postponed action across recreation.
     */
    private static final String POSTPONED_ACTION_INFO = "POSTPONED_ACTION_INFO";
    @InjectPresenter(tag = "SubscribePresenter", type = PresenterType.GLOBAL)
    SubscribePresenter presenter;

    /**
     * The controller is consulted only for books with a server id when the user is not known to be
     * subscribed.
     */
    private IReadPositionAccessController accessController =
            new NonSubscribedAccessController();

    /**
     * Info about permission/prohibition of page turning of current book for non subscribed user.
     * null - not defined yet; non-null - defined. No more requests to defining permission need
     */

    @Nullable
    protected Boolean isSubscribed = null;

    /**
     * @see #blockActionForNonSubscribed(Book, int)
     * @see #blockReadingForNonSubscribed(Book)
     */

    @Nullable
    private PendingAccessCheck pendingCheck = null;
    @Nullable

    private PostponedAction postponedAction;
    /**
     * Used for interception clicks.See {@link #setOverlayVisible(boolean)}
     */

    private View overlay;
    private AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Only the postponed action is restored. pendingCheck is not saved, so a pending access
        // check is lost on recreation.
        if (savedInstanceState != null) {
            postponedAction = savedInstanceState.getParcelable(POSTPONED_ACTION_INFO);
        }

        presenter.attachView(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The key is written only when an action exists, so a restore without it leaves
        // postponedAction null.
        if (postponedAction != null) {
            outState.putParcelable(POSTPONED_ACTION_INFO, postponedAction);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The retry dialog is dismissed so it does not outlive the host window.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * When user cancels the dialog and returnToLibraryOnDialogDismiss == true, closes the reader,
     * or shows the trial dialog if the activity is not a reader
     */
    private void handleDialogResult(boolean returnToLibraryOnDialogDismiss, String dialogId,
                                    DialogInterface dialog, int which) {

        // The Cancel listener is set only for reader calls, so in practice this runs with true and
        // closes the reader.
        if (returnToLibraryOnDialogDismiss) {
            if (getActivity() != null &&
                    getActivity() instanceof IReaderActivity) {
                ((IReaderActivity) getActivity()).closeReader(true);
            } else {
                showTrialDialog(dialogId, true);
            }
        }
    }

    private void onRetryClick(DialogInterface dialog, int which) {
        // The overlay swallows taps until onSubscriptionStatusUpdate removes it.
        setOverlayVisible(true);
        presenter.checkSubscriptionStatus(this, false);
    }


    private void showTrialDialog(@NonNull String dialogId,
                                 boolean returnToLibraryOnDialogDismiss) {
        // If a dialog is already shown under this tag, no second one is added.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(dialogId);
        TrialDialogFragment dialogFragment = fragment instanceof TrialDialogFragment ? (TrialDialogFragment) fragment : null;

        if (dialogFragment == null) {
            TrialDialogFragment.showDialog(getChildFragmentManager(),
                    2,
                    getString(R.string.tvTrialTitle_subscribe),
                    returnToLibraryOnDialogDismiss,
                    dialogId,
                    "\u041f\u0440\u0438 \u0447\u0442\u0435\u043d\u0438\u0438 \u043a\u043d\u0438\u0433\u0438");
        }
    }

    private void showAuthorizeDialog(@NonNull String title,
                                     @NonNull String dialogId,
                                     @NonNull String screenName) {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(dialogId);
        TrialDialogFragment dialogFragment = fragment instanceof TrialDialogFragment ? (TrialDialogFragment) fragment : null;

        if (dialogFragment == null) {
            TrialDialogFragment.showDialog(getChildFragmentManager(),
                    1,
                    title,
                    false,
                    dialogId,
                    screenName);
        }
    }

    /**
     * Shows/Hides overlay view that intercepts clicks on the fragment's view
     *
     * @param visible - true - shows overlay, false - hides
     */
    private void setOverlayVisible(boolean visible) {
        // Without an attached ViewGroup view nothing happens, and that includes hiding the
        // overlay.
        if (getContext() != null && getView() != null && getView() instanceof ViewGroup) {
            // Create the overlay on first use
            if (overlay == null) {
                // The overlay is created once and reused for every later show and hide.
                overlay = new View(getContext());
                overlay.setBackgroundColor(Color.TRANSPARENT);
                overlay.setOnClickListener(SubscriptionCheckingFragment::onOverlayClick);
            }

            ViewGroup parent = (ViewGroup) getView();
            if (visible) {
                parent.addView(overlay, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                if (overlay != null) {
                    parent.removeView(overlay);
                }
            }

        }
    }


    private boolean checkBookAccess(@NonNull Book book, int position, boolean calledFromReader) {
        // Books without a server id are always allowed, and so are confirmed subscribers.
        // Otherwise the controller decides by position.
        boolean allowPageTurn = !book.getBookInfo().hasServerId() ||
                (isSubscribed != null && isSubscribed) ||
                accessController.isBookPositionAccessible(book, position);

        if (!allowPageTurn) {
            Context context = getContext();
            if (context != null) {
                // The check is remembered so the first subscription status can re-run it.
                pendingCheck = new PendingAccessCheck(book, position, calledFromReader);

                // For example, book text "X" at position 12 gives "X12", so one dialog is shown
                // per book and position.
                String dialogId = book.toString() + String.valueOf(position);
                // If user has authorized and subscription status hasn't been received yet
                // then show the error message with a retry option
                if (presenter.isAuthorized(context) && isSubscribed == null) {
                    context = getContext();

                    if (context != null) {
                        // Reader mode requires an IReaderActivity host, because cancelling the
                        // dialog closes the reader.
                        if (calledFromReader && !(getActivity() instanceof IReaderActivity)) {
                            throw new IllegalArgumentException("activity must implement " +
                                    "IReaderActivity to use: returnToLibraryOnDialogDismiss == true");
                        }
                        String errorMsg = presenter.getAuthErrorMessage(context, 2);

                        // In reader mode the dialog cannot be dismissed by back, and Cancel closes
                        // the reader. Elsewhere Cancel only dismisses it.
                        dialog = new AlertDialog.Builder(context)
                                .setMessage(errorMsg)
                                .setPositiveButton(R.string.btnRetry, this::onRetryClick)
                                .setNegativeButton(R.string.btnCancel,
                                        !calledFromReader ? null : (dialog, which) ->
                                                handleDialogResult(calledFromReader, dialogId, dialog, which))
                                .setCancelable(!calledFromReader)
                                .show();
                    }
                    // otherwise show trial dialog
                } else {
                    showTrialDialog(dialogId, calledFromReader);
                }
            }
        }

        // A true result means the caller must block the action.
        return !allowPageTurn;
    }

    /**
     * Issues a request to fetch info about subscription status of current user
     */
    protected void initSubscriptionStatusCache() {
        // Only authorized users trigger a request, so for others isSubscribed stays null.
        if (getActivity() != null && presenter.isAuthorized(getActivity())) {
            presenter.initSubscriptionStatusCache(this, false);
        }
    }

    protected boolean blockActionForNonSubscribed(@NonNull Book book, int position) {
        return checkBookAccess(book, position, false);
    }

    protected boolean blockReadingForNonSubscribed(@NonNull Book book) {
        // The check uses the book's stored read position.
        return checkBookAccess(book, book.getReadPosition(), true);
    }

    /**
     * Shows a dialog requesting to authorize if current user has not been authorized.
     *
     * @param title                   title of the dialog. May be bookTitle to be opened or
     *                                an appropriate text
     * @param bookId                  id of book to be opened
     * @param customVisibleScreenName String representation of screen name to track
     * @return true - if actions are blocked for non authorized user,
     * false - if actions are allowed
     */
    protected boolean blockActionForNonAuthorized(@NonNull String title, long bookId,
                                                  @NonNull String customVisibleScreenName) {
        // Without a context this stays false, so the action is blocked and no dialog is shown.
        boolean isAuthorized = false;
        if (getContext() != null) {
            isAuthorized = presenter.isAuthorized(getContext());
            if (!isAuthorized) {
                showAuthorizeDialog(title, String.valueOf(bookId), customVisibleScreenName);
            }

        }
        return !isAuthorized;
    }

    /**
     * Sets the info about postponed action that will be executed after subscription status
     * has been fetched
     *
     * @param postponedActionType - type of postponed action
     * @param postponedActionParam - value of action parameter used for executing action when
     *                             information about subscription was fetched
     * @see #executePostponedAction(int, long, boolean, Boolean)
     */
    protected void setPostponedActionDetails(int postponedActionType,
                                             long postponedActionParam) {
        postponedAction = new PostponedAction(postponedActionType, postponedActionParam);
    }

    @Override
    public void onSubscriptionStatusUpdate(boolean isAuthorized, @Nullable Boolean isSubscribed,
                                           @Nullable String errorMessage) {
        // Only the first status after null replays the pending check. A state reset makes the next
        // update count as first again.
        boolean isFirstStatusReceiving = this.isSubscribed == null;
        this.isSubscribed = isSubscribed;
        // The overlay is removed only while it is attached.
        if (overlay != null && overlay.getParent() != null) {
            setOverlayVisible(false);
        }

        // If the book in a position was opened before subscribe status was received
        // then check again with gotten subscription status
        if (isFirstStatusReceiving && pendingCheck != null) {
            checkBookAccess(pendingCheck.book, pendingCheck.position,
                    pendingCheck.calledFromReader);
        }

        // The action is kept when execution returns false, so the next status update retries it.
        if (postponedAction != null && executePostponedAction(postponedAction.getActionType(),
                postponedAction.getValue(), isAuthorized, isSubscribed)) {
            postponedAction = null;
        }
    }


    @Override
    public void onSubscriptionCheckRequired() {
        initSubscriptionStatusCache();
    }

    @Override
    public void onSubscriptionStateReset() {
        // Resetting to null makes the next status update replay pendingCheck.
        isSubscribed = null;
    }

    protected boolean blockActionForNonAuthorized(@NonNull BookInfo bookInfo, String screenName) {
        boolean isAuthorized = false;
        if (getContext() != null) {
            // Books without a server id never require authorization.
            isAuthorized =
                    !bookInfo.hasServerId() || getContext() == null || presenter.isAuthorized(getContext());
            if (!isAuthorized) {
                String bookTitle = bookInfo.toString();
                // The dialog tag is the book's text, so repeated taps on the same book show one
                // dialog.
                showAuthorizeDialog(getString(R.string.tvTrialTitle_authorize_open), bookTitle, screenName);
            }

        }
        return !isAuthorized;
    }

    @Override
    public void onAuthError(@NonNull String errorMessage) {
        // NOP
    }

    /**
     * Executes an action postponed due to the need to check subscription status
     *
     * @param actionType   type of postponed action
     * @param actionParam  value of action parameter
     * @param isAuthorized whether the user is authorized
     * @param isSubscribed subscription status, null if unknown
     * @return true - do not repeat - means successful completion of action.
     * Otherwise postponed action will be repeated
     */
    protected boolean executePostponedAction(int actionType,
                                             long actionParam, boolean isAuthorized,
                                             @Nullable Boolean isSubscribed) {
        // By default the postponed action is dropped after the first update. Overrides return
        // false to keep it for a retry.
        return true;
    }

    /**
     * Consumes clicks on the overlay when it is visible
     */
    private static void onOverlayClick(View view) {
        // NOP
    }

    /**
     * Holds the info about access check to book. Used after subscription info was got
     *
     * @see #checkBookAccess(Book, int, boolean)
     */
    static final class PendingAccessCheck {
        /**
         * These final fields hold the arguments of the access check that was deferred until
         * subscription status arrives.
         */
        final Book book;
        final int position;
        final boolean calledFromReader;

        private PendingAccessCheck(Book book, int position, boolean calledFromReader) {
            this.book = book;
            this.position = position;
            this.calledFromReader = calledFromReader;
        }


    }


}

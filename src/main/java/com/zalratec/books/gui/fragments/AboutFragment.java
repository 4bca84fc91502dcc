/*
 * Profile screen showing the user's authorization and subscription state. onCreateView binds the
 * views and lets init set the action bar, link texts, listeners and version text. It then asks
 * subscribePresenter for the authorization state and phone number and draws the screen with
 * updateViews. Log out, refresh, subscribe and the debug-only cancel all go to the presenter,
 * which reports back through the ISubscribeMvpView callbacks. Those callbacks update the
 * authorized, subscribed and phoneNumber fields, end the loading state and redraw. setLoading
 * disables the buttons and spins the refresh icon while a request is in progress.
 */
package com.zalratec.books.gui.fragments;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.arellomobile.mvp.MvpAppCompatFragment;
import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.PresenterType;
import com.melnerel.beelineui.Typefaces;
import com.zalratec.books.App;
import com.zalratec.books.R;
import com.zalratec.books.gui.activities.ICustomActionBarHolder;
import com.zalratec.books.gui.views.ICustomActionBar;
import com.zalratec.books.mvp.presenters.SubscribePresenter;
import com.zalratec.books.mvp.views.ISubscribeMvpView;
import com.zalratec.books.utils.StatisticsHelper;


public class AboutFragment extends MvpAppCompatFragment implements ISubscribeMvpView {
    private static final String TAG = "AboutFragment";

    /**
     * The tag and type match those declared in AboutFragment$$PresentersBinder.
     */
    @InjectPresenter(tag = "SubscribePresenter", type = PresenterType.GLOBAL)
    SubscribePresenter subscribePresenter;

    /**
     * Kept in a field so onDetach can dismiss it if it is still showing.
     */
    private AlertDialog logOutDialog;

    private View authorizedLayout;
    private View serviceInfoLayout;
    private TextView notSubscribedTitleView;
    private TextView subscribedTitleView;
    private TextView subscribeButton;
    private View refreshStatusView;
    private ObjectAnimator refreshAnimator;
    private TextView termsView;
    private TextView serviceWebPageView;
    private TextView serviceWebPageTitleView;
    private TextView authIdView;
    private ImageView logOutButton;

    /**
     * These three fields are the only inputs of updateViews; callbacks overwrite them before each
     * redraw.
     */
    private boolean subscribed = false;
    private boolean authorized = false;
    private String phoneNumber;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_about, container, false);

        authorizedLayout = layout.findViewById(R.id.layoutAuthorized);
        notSubscribedTitleView = layout.findViewById(R.id.tvTitleNotSubscribed);
        subscribedTitleView = layout.findViewById(R.id.tvTitleSubscribed);
        serviceInfoLayout = layout.findViewById(R.id.layoutServiceInfo);
        subscribeButton = layout.findViewById(R.id.tvSubscribe);
        refreshStatusView = layout.findViewById(R.id.imgRefreshStatus);
        termsView = layout.findViewById(R.id.tvTermsAndConditions);
        serviceWebPageTitleView = layout.findViewById(R.id.tvServiceWebPageTitle);
        serviceWebPageView = layout.findViewById(R.id.tvServiceWebPage);
        authIdView = layout.findViewById(R.id.tvAuthId);
        logOutButton = layout.findViewById(R.id.imgLogOut);

        init(layout);

        // Attaches the MVP delegate before subscribePresenter is used just below.
        getMvpDelegate().onAttach();

        Context context = getContext();
        if (context != null) {
            authorized = subscribePresenter.isAuthorized(context);
            if (authorized) {
                phoneNumber = subscribePresenter.getPhoneNumber(context);
                // The subscription status is fetched only for authorized users; others are drawn
                // straight from the defaults.
                subscribePresenter.initSubscriptionStatusCache(this, false);
            }
        }

        updateViews();

        if (savedInstanceState == null) {
            // Logged only on first creation, not when the fragment is rebuilt from saved state.
            new StatisticsHelper().logCurrentScreen("О приложении");
        }

        return layout;
    }

    @Override
    public void onDetach() {
        if (logOutDialog != null) {
            // A dialog still showing is dismissed so it does not stay on screen after the fragment
            // detaches.
            if (logOutDialog.isShowing()) {
                logOutDialog.dismiss();
            }
        }

        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only results with request code 10000 reach the presenter; any other code is ignored
            // here.
            case 10000:
                subscribePresenter.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    protected void init(@NonNull View layout) {
        // The action bar is touched only when the host activity implements ICustomActionBarHolder
        // and returns a bar; its title is set and its menu is cleared.
        if (getActivity() instanceof ICustomActionBarHolder) {
            ICustomActionBar customActionBar = ((ICustomActionBarHolder) getActivity()).getCustomActionBar();
            if (customActionBar != null) {
                customActionBar.setTitle(getString(R.string.menu_item_profile), 1);

                customActionBar.getMenuView().getMenu().clear();
            }
        }

        new CustomControlInitializer().initTextViewWithClickableUrl(getActivity(), termsView,
                R.string.tvTermsAndConditions,
                R.string.url_service_terms_and_conditions);
        new CustomControlInitializer().initTextViewWithClickableUrl(getActivity(), serviceWebPageView,
                R.string.tvServiceWebPage,
                R.string.url_service_web_page);

        logOutButton.setOnClickListener(this::onLogOutClicked);
        refreshStatusView.setOnClickListener(this::onRefreshStatusClicked);
        subscribeButton.setOnClickListener(this::onSubscribeClicked);
        if (App.isDebug()) {
            layout.findViewById(R.id.tvTitleSubscribed).setOnLongClickListener(this::onSubscribeLongClicked);
        }

        String versionText = getString(R.string.tvAppVersion, "1.30");
        TextView appVersionTextView = layout.findViewById(R.id.tvAppVersion);
        appVersionTextView.setText(versionText);

        Typeface typeface = Typefaces.get(getContext(), 0);
        TextView titleView = layout.findViewById(R.id.tvTitle);
        titleView.setTypeface(typeface);
    }

    private void onLogOutClicked(@NonNull View view) {
        // The negative button has no listener, so it just closes the dialog.
        logOutDialog = new AlertDialog.Builder(view.getContext())
                .setMessage(R.string.msg_auth_log_out_confirmation)
                .setPositiveButton(R.string.btnLogout, this::onLogOutConfirmed)
                .setNegativeButton(R.string.btnCancel, null)
                .create();
        logOutDialog.show();
    }

    private void onLogOutConfirmed(DialogInterface dialog, int which) {
        if (getContext() == null) {
            return;
        }

        subscribePresenter.signOut(getContext(), "В профиле");
    }

    private void onRefreshStatusClicked(@NonNull View v) {
        // The icon keeps spinning until a callback calls setLoading(false), which cancels the
        // animator.
        subscribePresenter.checkSubscriptionStatus(AboutFragment.this, true);
        updateRefreshAnimation(true);
    }

    private void onSubscribeClicked(@NonNull View v) {
        if (getActivity() == null) {
            return;
        }

        // Ignored when already subscribed; otherwise the buttons stay disabled until a status or
        // error callback arrives.
        if (!subscribed) {
            subscribePresenter.subscribe(this, "В профиле");
            setLoading(true);
        }
    }

    private boolean onSubscribeLongClicked(@NonNull View v) {
        // Reached only in debug builds, and cancels only when the user is both authorized and
        // subscribed.
        if (authorized && subscribed && getActivity() != null) {
            subscribePresenter.cancelSubscription(this);
        }

        // Always returns true, which marks the long click as consumed.
        return true;
    }

    private void updateRefreshAnimation(boolean isAnimated) {
        // A spin starts only when one is requested, the icon is visible and no animator exists;
        // any other call cancels a running animator. For example, two calls with true in a row
        // start the spin and then stop it.
        if (isAnimated
            && refreshStatusView != null
            && refreshStatusView.getVisibility() == View.VISIBLE
            && refreshAnimator == null) {
            // One turn counter-clockwise, from 0 to -360 degrees, every 600 ms, restarted
            // endlessly.
            refreshAnimator = ObjectAnimator
                    .ofFloat(refreshStatusView, "rotation", 0.0F, -360.0F)
                    .setDuration(600);
            refreshAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            refreshAnimator.setRepeatMode(ObjectAnimator.RESTART);
            refreshAnimator.start();
        } else if (refreshAnimator != null) {
            refreshAnimator.cancel();
            refreshAnimator = null;
        }
    }

    private synchronized void updateViews() {
        // Subscribed users see the title and web-page link; others see the offer, terms and
        // subscribe button.
        notSubscribedTitleView.setVisibility(subscribed ? View.GONE : View.VISIBLE);
        serviceInfoLayout.setVisibility(subscribed ? View.GONE : View.VISIBLE);
        termsView.setVisibility(subscribed ? View.GONE : View.VISIBLE);
        subscribeButton.setVisibility(subscribed ? View.GONE : View.VISIBLE);
        serviceWebPageTitleView.setVisibility(subscribed ? View.VISIBLE : View.GONE);
        serviceWebPageView.setVisibility(subscribed ? View.VISIBLE : View.GONE);
        subscribedTitleView.setVisibility(subscribed ? View.VISIBLE : View.GONE);
        authorizedLayout.setVisibility(authorized ? View.VISIBLE : View.GONE);
        // The phone number is shown only when the user is authorized and the number is non-empty;
        // otherwise the unknown text is shown.
        authIdView.setText(authorized && phoneNumber != null && phoneNumber.length() > 0
                           ? phoneNumber : getString(R.string.tvAuthId_unknown));
        refreshStatusView.setVisibility(authorized ? View.VISIBLE : View.GONE);
    }

    private void setLoading(boolean isLoading) {
        // Guards against calls that arrive before onCreateView has bound the views.
        if (subscribeButton == null) {
            return;
        }

        refreshStatusView.setEnabled(!isLoading);
        subscribeButton.setEnabled(!isLoading);
        logOutButton.setEnabled(!isLoading);
        updateRefreshAnimation(isLoading);
    }

    private void refreshSubscriptionStatus() {
        // Refreshes only for an authorized user while the fragment is attached to an activity.
        if (authorized && getActivity() != null && isAdded()) {
            subscribePresenter.initSubscriptionStatusCache(this, false);
        }
    }

    @Override
    public synchronized void onSubscriptionStatusUpdate(boolean authorized,
            @Nullable Boolean subscribed,
            @Nullable String phoneNumber) {
        setLoading(false);

        this.authorized = authorized;
        // A null subscription value counts as not subscribed.
        this.subscribed = subscribed != null && subscribed;
        this.phoneNumber = phoneNumber;
        updateViews();
    }

    @Override
    public synchronized void onAuthError(@NonNull String errorMessage) {
        Context context = getContext();
        // Without a context the error is dropped; otherwise the subscription is cleared and
        // authorization is read again from the presenter.
        if (context != null) {
            setLoading(false);

            subscribed = false;
            authorized = subscribePresenter.isAuthorized(context);
            updateViews();
        }
    }

    @Override
    public void onSubscriptionCheckRequired() {
        refreshSubscriptionStatus();
    }

    @Override
    public void onSubscriptionStateReset() {
        refreshSubscriptionStatus();
    }

}

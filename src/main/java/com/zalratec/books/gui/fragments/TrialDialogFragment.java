/*
 * Shows a cancelable dialog that either asks the user to authorize or offers a subscription, and
 * dismisses itself once the shared SubscribePresenter reports the wanted state. showDialog packs
 * the mode, message, return flag and location tag into arguments. onCreateDialog reads them back,
 * settles the mode and wires the buttons. Each click turns on the loading state and calls a
 * presenter method, and the presenter answers through the ISubscribeMvpView callbacks, which clear
 * loading and may dismiss. If the dialog is dismissed without a subscription and the flag was set,
 * the reader activity is closed.
 */
package com.zalratec.books.gui.fragments;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.PresenterType;
import com.zalratec.books.R;
import com.zalratec.books.gui.activities.IReaderActivity;
import com.zalratec.books.mvp.presenters.SubscribePresenter;
import com.zalratec.books.mvp.views.ISubscribeMvpView;

public class TrialDialogFragment extends MvpAppCompatDialogFragment implements ISubscribeMvpView {
  public static final int MODE_AUTHORIZE = 1;
  public static final int MODE_SUBSCRIBE = 2;
  private static final String TAG = "TrialDialogFragment";
  @InjectPresenter(tag = "SubscribePresenter", type = PresenterType.GLOBAL)
  SubscribePresenter presenter;
  private TextView activateButton;
  private View activateLayout;
  private View closeButton;
  private View largeLogo;
  /**
   * Stays 0 until onCreateDialog normalises it to one of the two mode constants.
   */
  private int mode = 0;
  private String locationTag;
  private String message;
  private boolean shouldReturnToLibraryOnDismiss = false;
  private TextView priceInfo;
  private View refreshStatusImage;
  private TextView trialSubtitle;
  private TextView termsAndConditions;
  private TextView trialTitle;
  private View authProgressView;
  private @Nullable ObjectAnimator rotationAnimator;
  /**
   * Lets presenter callbacks that arrive before onCreateDialog skip touching views that do not
   * exist yet.
   */
  private boolean isDialogCreated = false;
  /**
   * Set from the latest status update and read in onDismiss to decide whether to close the reader.
   */
  private boolean isSubscribed = false;

  /**
   * fragmentTag only names the fragment in the FragmentManager, while locationTag is later passed
   * to the presenter calls. The bundle keys must match the ones read in onCreateDialog.
   */
  public static TrialDialogFragment showDialog(@NonNull FragmentManager fragmentManager, int mode,
                                               @NonNull String message,
                                               boolean shouldReturnToLibraryOnDismiss,
                                               @NonNull String fragmentTag,
                                               @NonNull String locationTag) {
    TrialDialogFragment dialog = new TrialDialogFragment();
    Bundle bundle = new Bundle();
    bundle.putInt("dialog_mode", mode);
    bundle.putString("dialog_message", message);
    bundle.putBoolean("should_return_to_library_on_dismiss",
        shouldReturnToLibraryOnDismiss);
    bundle.putString("location_tag_for_statistics_log",
        locationTag);

    dialog.setArguments(bundle);
    dialog.show(fragmentManager, fragmentTag);

    return dialog;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = new Dialog(getContext(), R.style.TransparentWindowBackgroundTheme);
    dialog.setCancelable(true);
    dialog.setContentView(R.layout.fragment_trial_dialog);
    termsAndConditions = (TextView) dialog.findViewById(R.id.tvTermsAndConditions);
    trialTitle = (TextView) dialog.findViewById(R.id.tvTrialTitle);
    activateButton = (TextView) dialog.findViewById(R.id.tvActivate);
    trialSubtitle = (TextView) dialog.findViewById(R.id.tvTrialSubtitle);
    priceInfo = (TextView) dialog.findViewById(R.id.tvPriceInfo);
    activateLayout = dialog.findViewById(R.id.layoutActivate);
    closeButton = dialog.findViewById(R.id.imgClose);
    largeLogo = dialog.findViewById(R.id.imgLargeLogo);
    refreshStatusImage = dialog.findViewById(R.id.imgRefreshStatus);
    authProgressView = dialog.findViewById(R.id.vAuthInProgress);

    Bundle bundle = getArguments();
    // This default holds only when there are no arguments at all.
    mode = MODE_AUTHORIZE;

    if (bundle != null) {
      // A missing key gives 0, which the check below turns into MODE_SUBSCRIBE.
      mode = bundle.getInt("dialog_mode");
      shouldReturnToLibraryOnDismiss
          = bundle.getBoolean("should_return_to_library_on_dismiss", false);
      locationTag = bundle.getString("location_tag_for_statistics_log");
      message = bundle.getString("dialog_message");

      // Fails at creation, so a host that could not later be closed by onDismiss is rejected at
      // once.
      if (shouldReturnToLibraryOnDismiss && !(getActivity() instanceof IReaderActivity)) {
        throw new IllegalArgumentException("Activity must implement IReaderActivity interface "
            + "to use shouldReturnToLibraryOnDismiss == true");
      }
    }

    // Any value other than 1 or 2 becomes subscribe mode; for example, 0 or 3 both become 2.
    if (mode != MODE_SUBSCRIBE && mode != MODE_AUTHORIZE) {
      mode = MODE_SUBSCRIBE;
    }

    final int currentMode = mode;
    closeButton.setOnClickListener(this::onCloseClicked);

    new CustomControlInitializer()
        .initTextViewWithClickableUrl(getActivity(), termsAndConditions,
            R.string.tvTermsAndConditions, R.string.url_service_terms_and_conditions);

    // Hidden at first; only setLoading shows the progress view.
    authProgressView.setVisibility(View.GONE);

    // Authorize mode hides the subscription details and the refresh icon. Subscribe mode shows
    // them and lets the refresh icon re-check the status.
    if (currentMode == MODE_AUTHORIZE) {
      termsAndConditions.setVisibility(View.GONE);
      priceInfo.setVisibility(View.GONE);
      trialSubtitle.setVisibility(View.GONE);
      activateButton.setText(R.string.tvActivate_authorize);
      trialTitle.setText(message);
      largeLogo.setVisibility(View.VISIBLE);
      refreshStatusImage.setVisibility(View.GONE);
      activateLayout.setOnClickListener(this::onAuthorizeClicked);
    } else {
      termsAndConditions.setVisibility(View.VISIBLE);
      priceInfo.setVisibility(View.VISIBLE);
      trialSubtitle.setVisibility(View.VISIBLE);
      activateButton.setText(R.string.tvActivate_subscribe);
      trialTitle.setText(message);

      refreshStatusImage.setVisibility(View.VISIBLE);
      refreshStatusImage.setOnClickListener(this::onRefreshStatusClicked);
      activateLayout.setOnClickListener(this::onSubscribeClicked);
    }

    // From here on, onSubscriptionStatusUpdate may change the views.
    isDialogCreated = true;

    return dialog;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode,
                               Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Every activity result is passed on to the presenter after the base class has seen it.
    presenter.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);

    // The rotation repeats forever, so it is stopped here and does not outlive the dialog.
    if (rotationAnimator != null) {
      rotationAnimator.cancel();
      rotationAnimator = null;
    }

    // The reader is closed only if the last status update did not report an active subscription
    // and the fragment is still attached to an IReaderActivity.
    if (shouldReturnToLibraryOnDismiss && !isSubscribed
        && getActivity() != null
        && getActivity() instanceof IReaderActivity) {
      ((IReaderActivity) getActivity()).closeReader(true);
    }
  }

  private void onCloseClicked(View view) {
    // Allowing state loss lets the close button work even after the host has saved its state.
    dismissAllowingStateLoss();
  }

  private void onRefreshStatusClicked(View view) {
    // A detached fragment sends no request and shows no loading state.
    if (getActivity() != null) {
      setLoading(true);
      presenter.checkSubscriptionStatus(this, true);
    }
  }

  private void onSubscribeClicked(View view) {
    if (getActivity() != null) {
      setLoading(true);
      presenter.subscribe(this, locationTag);
    }
  }

  private void onAuthorizeClicked(View view) {
    if (getActivity() != null) {
      setLoading(true);
      presenter.authorizeWithSubscriptionCheck(this, locationTag);
    }
  }

  /**
   * Does nothing before onCreateDialog has found the views, because activateButton is still null
   * then. While loading, both buttons are disabled and the progress view is shown.
   */
  private void setLoading(boolean isLoading) {
    if (activateButton != null) {
      activateButton.setEnabled(!isLoading);
      closeButton.setEnabled(!isLoading);

      authProgressView.setVisibility(isLoading ? View.VISIBLE : View.GONE);

      // Starts the rotation only if none is running; otherwise any running rotation is stopped
      if (isLoading && refreshStatusImage != null
          && refreshStatusImage.getVisibility() == View.VISIBLE
          && rotationAnimator == null) {
        // Turns the icon from 0 to -360 degrees every 600 ms, which is one full counter-clockwise
        // turn, restarting forever until it is cancelled.
        rotationAnimator = ObjectAnimator.ofFloat(refreshStatusImage,
            "rotation", 0, -360f)
            .setDuration(600);
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.setRepeatMode(ValueAnimator.RESTART);

        rotationAnimator.start();
      } else {
        if (rotationAnimator != null) {
          rotationAnimator.cancel();
          rotationAnimator = null;
        }
      }
    }
  }

  /**
   * Left empty: the dialog reacts only to status updates and auth errors.
   */
  @Override
  public void onSubscriptionCheckRequired() {
  }

  @Override
  public void onSubscriptionStatusUpdate(boolean isAuthorized, @Nullable Boolean isSubscriptionActual, @Nullable String id) {
    // A null subscription flag counts as not subscribed.
    isSubscribed = isSubscriptionActual != null && isSubscriptionActual;

    // Skipped when the fragment is detached or its views are not built yet, but isSubscribed is
    // still recorded for onDismiss.
    if (getContext() != null && isDialogCreated) {
      setLoading(false);

      // Authorize mode needs the reported flag and the presenter's own isAuthorized check to agree
      // before it closes.
      if (isAuthorized && mode == MODE_AUTHORIZE
          && presenter.isAuthorized(getContext())) {
        dismissAllowingStateLoss();
      } else if (isSubscribed && mode == MODE_SUBSCRIBE) {
        dismissAllowingStateLoss();
      }
    }
  }

  @Override
  public void onSubscriptionStateReset() {
  }

  @Override
  public void onAuthError(@NonNull String message) {
    // The message is not shown; loading simply stops, so the user can try again.
    if (getContext() != null) {
      setLoading(false);
    }
  }
}

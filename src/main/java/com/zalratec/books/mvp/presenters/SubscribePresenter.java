/*
 * Wraps the subscription service returned by ServiceSubscriberHolder for authorization, status
 * checks, subscribing, cancelling and sign-out, and turns each outcome into view-state calls.
 * Every operation builds its listener with createSubscriptionListener, tagged with an ACTION_TYPE
 * constant. After an authorization, that listener fetches a user id when the profile has none,
 * then reports status to the view, logs statistics outside debug builds and caches the result in
 * subscriptionStatus. statusCheckInProgress blocks a second checkSubscriptionStatus until a
 * callback clears it. The initSubscriptionStatusCache overloads start a check only while the cache
 * is empty, so they do nothing again until it is reset.
 */
package com.zalratec.books.mvp.presenters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.zalratec.books.App;
import com.zalratec.books.R;
import com.zalratec.books.api.IApiHelper;
import com.zalratec.books.data.ProfileManager;
import com.zalratec.books.data.ReadStatsServerCollector;
import com.zalratec.books.mvp.views.ISubscribeMvpView;
import com.zalratec.books.subscribe.ISubscribeResultListener;
import com.zalratec.books.subscribe.ServiceSubscriberHolder;
import com.zalratec.books.utils.StatisticsHelper;
import com.zalratec.books.utils.SystemUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

@InjectViewState
public class SubscribePresenter extends MvpPresenter<ISubscribeMvpView> {
	private static final String TAG = "SubscribePresenter";

	/**
	 * Action codes passed to createSubscriptionListener and getAuthErrorMessage. They choose which
	 * statistics actions a result logs and which error text is shown.
	 */
	public static final int ACTION_TYPE_SUBSCRIBE                       = 1;
	public static final int ACTION_TYPE_CHECK_STATUS                    = 2;
	public static final int ACTION_TYPE_AUTHORIZE_AND_CHECK_SUBSCRIPTION= 3;
	public static final int ACTION_TYPE_CANCEL_SUBSCRIPTION             = 4;
	public static final int ACTION_TYPE_LOG_OUT                         = 5;

	@Inject IApiHelper apiHelper;
	@Inject ProfileManager profileManager;
	@Inject ServiceSubscriberHolder serviceSubscriberHolder;
	@Inject ReadStatsServerCollector readStatsCollector;

	/**
	 * Null means no check has been started since creation or the last reset.
	 * initSubscriptionStatusCache sets it to false before starting a check, and a reported status
	 * overwrites it. Errors leave it unchanged.
	 */
	@Nullable
	private Boolean subscriptionStatus = null;
	/**
	 * Set when checkSubscriptionStatus starts a check and cleared when a listener reports a status
	 * or an error. The initSubscriptionStatusCache overloads never set it, but their listeners
	 * still clear it.
	 */
	private final AtomicBoolean statusCheckInProgress = new AtomicBoolean(false);

	public SubscribePresenter() {
		App.getAppComponent().inject(this);
	}

	/**
	 * Switches to the application context before asking the subscriber, so the activity passed in
	 * is not handed to it.
	 */
	public boolean isAuthorized(@NonNull Context context) {
		context = context.getApplicationContext();

		return serviceSubscriberHolder.getServiceSubscriber().isAuthorized(context);
	}

	@Nullable
	public String getPhoneNumber(@NonNull Context context) {
		return serviceSubscriberHolder.getServiceSubscriber().getMsisdn(context);
	}

	/**
	 * Does nothing while the fragment has no activity or another check is running. silentRequest
	 * is forwarded unchanged, together with whether the profile still lacks a user id.
	 */
	public void checkSubscriptionStatus(@NonNull Fragment fragment, boolean silentRequest) {
		if (fragment.getActivity() != null &&
				!statusCheckInProgress.get()) {
			statusCheckInProgress.set(true);
			Context context = fragment.getActivity().getApplicationContext();
			serviceSubscriberHolder.getServiceSubscriber().authorizeAndCheckSubscribeStatus(fragment.getActivity(), fragment,
					createSubscriptionListener(context, ACTION_TYPE_CHECK_STATUS, null, null),
					silentRequest, true, isUserIdMissing());
		}
	}

	/**
	 * Returns true only when a check actually started. The first call with an attached fragment
	 * marks the cache false and starts a check if the user is authorized. For an unauthorized user
	 * the cache stays false, so later calls also return false until a reset. synchronized on the
	 * presenter, so two threads cannot both see null.
	 */
	public synchronized boolean initSubscriptionStatusCache(@NonNull Fragment fragment, boolean silentRequest) {
		boolean operationStarted = false;
		Activity activity = fragment.getActivity();
		if (subscriptionStatus == null && activity != null) {
			subscriptionStatus = false; // Лишний запрос не отправляем, даже если он и начнется
			if (isAuthorized(activity)) {
				Context context = activity.getApplicationContext();
				serviceSubscriberHolder.getServiceSubscriber().authorizeAndCheckSubscribeStatus(activity, fragment,
						createSubscriptionListener(context, ACTION_TYPE_CHECK_STATUS, null, null),
						silentRequest, true, isUserIdMissing());
				operationStarted = true;
			}
		}
		return operationStarted;
	}

	/**
	 * Same as the fragment overload, except that no fragment is passed to the subscriber and no
	 * attachment check is needed.
	 */
	public synchronized boolean initSubscriptionStatusCache(@NonNull Activity activity, boolean silentRequest) {
		boolean operationStarted = false;
		if (subscriptionStatus == null) {
			subscriptionStatus = false; // Лишний запрос не отправляем, даже если он и начнется
			if (isAuthorized(activity)) {
				Context context = activity.getApplicationContext();
				serviceSubscriberHolder.getServiceSubscriber().authorizeAndCheckSubscribeStatus(activity, null,
						createSubscriptionListener(context, ACTION_TYPE_CHECK_STATUS, null, null),
						silentRequest, true, isUserIdMissing());
				operationStarted = true;
			}
		}
		return operationStarted;
	}

	/**
	 * Always sends a non-silent request, and authSource becomes the listener's auth tag for
	 * statistics. Does nothing for a detached fragment.
	 */
	public void authorizeWithSubscriptionCheck(@NonNull Fragment fragment, @NonNull String authSource) {
		if (fragment.getActivity() != null) {
			Context context = fragment.getActivity().getApplicationContext();
			serviceSubscriberHolder.getServiceSubscriber().authorizeAndCheckSubscribeStatus(fragment.getActivity(), fragment,
					createSubscriptionListener(context, ACTION_TYPE_AUTHORIZE_AND_CHECK_SUBSCRIPTION, authSource, null),
					false, true, isUserIdMissing());
		}
	}

	public void subscribe(@NonNull final Fragment fragment, @NonNull final String subscriptionSource) {
		if (fragment.getActivity() != null) {
			Context context = fragment.getActivity().getApplicationContext();
			// The auth tag is set only when the user is not yet authorized. A logged-out user who
			// subscribes successfully therefore logs an authorization action under the same
			// source, while an already authorized user logs only the subscription.
			String authLocation = serviceSubscriberHolder.getServiceSubscriber().isAuthorized(context) ? null : subscriptionSource;
			final ISubscribeResultListener listener = createSubscriptionListener(context, ACTION_TYPE_SUBSCRIBE, authLocation, subscriptionSource);
			// Wraps the shared listener so that, when the user ends up authorized and subscribed,
			// it also schedules a cache reset after 60000 ms (one minute) and asks the view to
			// re-check. Errors are only forwarded.
			serviceSubscriberHolder.getServiceSubscriber().subscribe(fragment, isUserIdMissing(), new ISubscribeResultListener() {
				@Override
				public void onSubscriptionStatusUpdate(boolean isAuthorized, boolean isSubscribed, @Nullable String msisdn) {
					listener.onSubscriptionStatusUpdate(isAuthorized, isSubscribed, msisdn);

					// The Handler is created inside the callback, so it posts to the looper of the
					// thread delivering the callback. On a thread without a looper the Handler
					// constructor throws.
					if (isAuthorized && isSubscribed) {
						// Сбрасываем кэш, чтобы в следующий раз проверить подписку на сервере.
						new Handler().postDelayed(() -> {
							resetSubscriptionCache();

							getViewState().onSubscriptionCheckRequired();
						}, 60000);
					}
				}

				@Override
				public void onError(@Nullable String errorDescription) {
					listener.onError(errorDescription);
				}
			});
		}
	}

	/**
	 * Does nothing for a detached fragment. The listener carries no tags, so a cancellation logs
	 * no statistics.
	 */
	public void cancelSubscription(@NonNull final Fragment fragment) {
		if (fragment.getActivity() != null) {
			final ISubscribeResultListener listener = createSubscriptionListener(fragment.getActivity().getApplicationContext(), ACTION_TYPE_CANCEL_SUBSCRIPTION, null, null);
			serviceSubscriberHolder.getServiceSubscriber().cancelSubscription(fragment, listener);
		}
	}

	/**
	 * The profile is logged out and offline read stats are cleared right after the sign-out
	 * request is issued, without waiting for its listener. unsubscribeSource is the auth tag, so a
	 * result reporting isAuthorized false logs a log-out action.
	 */
	public void signOut(@NonNull Context context, @NonNull String unsubscribeSource) {
		final ISubscribeResultListener listener = createSubscriptionListener(context.getApplicationContext(), ACTION_TYPE_LOG_OUT, unsubscribeSource, null);
		serviceSubscriberHolder.getServiceSubscriber().signOut(context, listener);
		profileManager.onLogOut();
		readStatsCollector.clearOfflineStats();
	}

	/**
	 * Passes activity results straight to the subscriber. It is synchronized on the presenter like
	 * the cache initializers, so it cannot interleave with them.
	 */
	public synchronized void onActivityResult(int requestCode, int resultCode, @NonNull Intent data) {
		serviceSubscriberHolder.getServiceSubscriber().onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Picks a message by action type and current connectivity: ACTION_TYPE_SUBSCRIBE while offline
	 * gives err_subscribe_failed_no_internet. Cancel, log-out and any other code fall to
	 * err_authlib_unknown, whatever the network state.
	 */
	@NonNull
	public String getAuthErrorMessage(@NonNull Context context, int authActionType) {
		String errorMessage;
		boolean internetAvailable = new SystemUtils().isNetworkConnected(context);
		switch (authActionType) {
			case ACTION_TYPE_AUTHORIZE_AND_CHECK_SUBSCRIPTION:
				errorMessage = context.getString(internetAvailable ? R.string.err_authorization_failed_unknown : R.string.err_authorization_failed_no_internet);
				break;
			case ACTION_TYPE_CHECK_STATUS:
				errorMessage = context.getString(internetAvailable ? R.string.err_check_status_failed_unknown : R.string.err_check_status_failed_no_internet);
				break;
			case ACTION_TYPE_SUBSCRIBE:
				errorMessage = context.getString(internetAvailable ? R.string.err_subscribe_failed_unknown : R.string.err_subscribe_failed_no_internet);
				break;
			default:
				errorMessage = context.getString(R.string.err_authlib_unknown);
		}
		return errorMessage;
	}

	/**
	 * Always clears both the cached status and the subscriber's own state. The view hears about it
	 * only when the flag is true.
	 */
	public void reset(boolean notifySubscriptionViewAboutReset) {
		resetSubscriptionCache();
		if (notifySubscriptionViewAboutReset)
			getViewState().onSubscriptionStateReset();
	}

	private void resetSubscriptionCache() {
		subscriptionStatus = null;
		serviceSubscriberHolder.getServiceSubscriber().reset();
	}

	/**
	 * True while the profile has no user id. The listener uses the same test to decide whether to
	 * fetch one after authorization.
	 */
	private boolean isUserIdMissing() {
		return !profileManager.hasUserId();
	}

	@NonNull
	private ISubscribeResultListener createSubscriptionListener(@NonNull Context context, final int actionType, @Nullable final String authTag,
	                                                            @Nullable final String subscribeTag) {
		// Read once, when the listener is built, so view updates carry the number known before the
		// operation rather than msisdnAfterAuth.
		final String phoneNumber = getPhoneNumber(context);

		return new ISubscribeResultListener() {
			@Override
			public void onSubscriptionStatusUpdate(boolean isAuthorized, boolean isSubscriptionActive, @Nullable final String msisdnAfterAuth) {
				// When an authorization reports a msisdn and the profile has no user id, a user id
				// is first requested with the subscriber's token, and reporting is deferred to
				// requestUserId. Without a token it reports at once and skips the lookup.
				if (isAuthorized && !profileManager.hasUserId() && msisdnAfterAuth != null) {
					String accessToken = serviceSubscriberHolder.getServiceSubscriber().getToken(context);
					if (accessToken != null) {
						profileManager.requestUserId(context, msisdnAfterAuth, accessToken, (userId) -> requestUserId(isSubscriptionActive, msisdnAfterAuth, userId));
						return;
					}
				}

				// The flag is cleared before the view is notified, so a check the view starts in
				// response is not refused.
				statusCheckInProgress.set(false);
				getViewState().onSubscriptionStatusUpdate(isAuthorized, isSubscriptionActive, phoneNumber);

				// No statistics in debug builds. With an auth tag, an authorized SUBSCRIBE or
				// AUTHORIZE_AND_CHECK result logs one action under authTag, and a LOG_OUT result
				// reporting unauthorized logs another. subscribeTag is logged only when the
				// subscription is active.
				if (!App.isDebug()) {
					if (authTag != null) {
						if ((isAuthorized && (actionType == ACTION_TYPE_SUBSCRIBE || actionType == ACTION_TYPE_AUTHORIZE_AND_CHECK_SUBSCRIPTION)))
							new StatisticsHelper().logSubscriptionAction("\u0410\u0432\u0442\u043e\u0440\u0438\u0437\u0430\u0446\u0438\u044f", authTag);
						else if (actionType == ACTION_TYPE_LOG_OUT && !isAuthorized)
							new StatisticsHelper().logSubscriptionAction("\u0412\u044b\u0445\u043e\u0434 \u0438\u0437 \u0430\u043a\u043a\u0430\u0443\u043d\u0442\u0430", authTag);
					}
					if (subscribeTag != null && isSubscriptionActive)
						new StatisticsHelper().logSubscriptionAction("\u041f\u043e\u0434\u043f\u0438\u0441\u043a\u0430", subscribeTag);
				}

				// Any reported status leaves the cache non-null, so initSubscriptionStatusCache
				// starts nothing more until a reset.
				subscriptionStatus = isSubscriptionActive;
			}

			// Continues after the user-id request. With an id, it re-enters
			// onSubscriptionStatusUpdate as authorized so the normal path runs. Without one, it
			// still reports authorized to the view, logs as that path would for SUBSCRIBE or
			// AUTHORIZE_AND_CHECK, and caches the status. It never logs a log-out, since it only
			// follows an authorization.
			private void requestUserId(boolean isSubscribed, String msisdn, Long userId) {
				if (userId != null) {
					onSubscriptionStatusUpdate(true, isSubscribed, msisdn);
				} else {
					statusCheckInProgress.set(false);
					getViewState().onSubscriptionStatusUpdate(true, isSubscribed, phoneNumber);

					if (!App.isDebug()) {
						if (authTag != null) {
							if (actionType == ACTION_TYPE_SUBSCRIBE || actionType == ACTION_TYPE_AUTHORIZE_AND_CHECK_SUBSCRIPTION)
								new StatisticsHelper().logSubscriptionAction("\u0410\u0432\u0442\u043e\u0440\u0438\u0437\u0430\u0446\u0438\u044f", authTag);
						}
						if (subscribeTag != null && isSubscribed)
							new StatisticsHelper().logSubscriptionAction("\u041f\u043e\u0434\u043f\u0438\u0441\u043a\u0430", subscribeTag);
					}

					subscriptionStatus = isSubscribed;
				}
			}

			// Errors clear the in-progress flag, report the current authorization with a null
			// subscription state, then show the message for this action type. subscriptionStatus
			// is left unchanged.
			@Override
			public void onError(@Nullable String errorDescription) {
				statusCheckInProgress.set(false);

				getViewState().onSubscriptionStatusUpdate(isAuthorized(context), null, phoneNumber);

				getViewState().onAuthError(getAuthErrorMessage(context, actionType));
			}
		};
	}
}

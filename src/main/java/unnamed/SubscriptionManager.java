/*
 * Provides authorization and subscription operations, keeping the token in PrefsHelper and a
 * cached subscribed flag in memory. Authorize, subscribe and cancel each register their listener
 * under a task type (8902, 8901, 8903) and start an AuthActionHelper flow. onActivityResult later
 * reads the returned Intent, finds the listener by task type, updates the cached flag, calls
 * either onError or onSubscriptionStatusUpdate, and removes the listener. Results arrive only
 * through onActivityResult, so the host must forward it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;

import com.zalratec.books.subscribe.AuthActionHelper;
import com.zalratec.books.subscribe.IServiceSubscriber;
import com.zalratec.books.subscribe.ISubscribeResultListener;
import com.melnerel.authlib.AuthHelper;
import com.melnerel.authlib.oper.PrefsHelper;

public class SubscriptionManager implements IServiceSubscriber {

    private static final String TAG = "vx";

    private final PrefsHelper prefs;

    /**
     * Null means unknown; onActivityResult sets it, while signOut and reset clear it back to null.
     */
    @Nullable
    private Boolean subscribed = null;

    /**
     * Pending listeners keyed by task type; put replaces an earlier listener of the same type, so
     * only the newest one hears that type's result.
     */
    private final SparseArray<ISubscribeResultListener> listeners = new SparseArray<>();

    public SubscriptionManager(@NonNull PrefsHelper prefs) {
        this.prefs = prefs;
    }

    @Override
    public boolean isAuthorized(@NonNull Context context) {
        // Authorization depends only on whether a token is stored in prefs; the context is not
        // consulted.
        return getToken(context) != null;
    }

    @Override
    public String getToken(@NonNull Context context) {
        return prefs.getToken();
    }

    @Override
    public void signOut(@NonNull Context context,
                        @NonNull ISubscribeResultListener listener) {
        prefs.clearAuthInfo(true);
        subscribed = null;
        // The listener is told at once that the user is neither authorized nor subscribed, with no
        // msisdn.
        listener.onSubscriptionStatusUpdate(false, false, null);
    }

    @Nullable
    @Override
    public Boolean isSubscribed() {
        return subscribed;
    }

    @Nullable
    @Override
    public String getMsisdn(@NonNull Context context) {
        return AuthHelper.getMsisdn(true, context);
    }

    @Override
    public void authorizeAndCheckSubscribeStatus(@NonNull Activity activity,
                                                 @Nullable Fragment fragment,
                                                 @NonNull ISubscribeResultListener listener,
                                                 boolean forceAuthorization,
                                                 boolean ignoreBindCheck,
                                                 boolean autoSubscribe) {
        // Task type 8902 is decoded by the subscription_status branch in onActivityResult.
        startAuthAction(activity, fragment,
                8902, forceAuthorization, ignoreBindCheck,
                listener, autoSubscribe);
    }

    @Override
    public void subscribe(@NonNull Fragment fragment,
                          boolean autoTrial,
                          @NonNull ISubscribeResultListener listener) {
        // Task type 8901 is decoded by the subscription extra, where 100 means subscribed.
        startSubscribeAction(fragment,
                8901, autoTrial,
                listener);
    }

    @Override
    public void cancelSubscription(@NonNull Fragment fragment,
                                   @NonNull ISubscribeResultListener listener) {
        // Task type 8903 is decoded by the unsubscription extra; success reports authorized but
        // not subscribed.
        startSubscribeAction(fragment,
                8903, false,
                listener);
    }

    @Override
    public void reset() {
        subscribed = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 10000 with RESULT_OK is handled; any other result leaves the listener
        // registered and uncalled.
        if (requestCode == 10000 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // A missing task_type gives -1, which matches no listener, so the result is
                // dropped.
                int taskType = data.getIntExtra("task_type", -1);
                ISubscribeResultListener listener = listeners.get(taskType);
                if (listener != null) {
                    int errCode = data.getIntExtra("ERROR_CODE", -1);
                    boolean subscribed = false;
                    String message = data.getStringExtra("message");
                    String msisdn = data.getStringExtra("authorized_msisdn");

                    boolean auth = false, error = false;

                    // A non-negative ERROR_CODE overrides the task-specific extras: codes 1, 200,
                    // 1700, 1800, 1900 and 2200 go to onError, and any other code, such as 600,
                    // reports auth false and subscribed false.
                    if (errCode >= 0) {
                        new StringBuilder("processAuthActionResult: errCode = ").append(errCode)
                                .append("; message: ").append(message);
                        switch (errCode) {

                            case 1:
                            case 200:
                            case 1700:
                            case 1800:
                            case 1900:
                            case 2200:
                                error = true;
                                break;

                            case 600:
                                break;

                            case 99998:
                            case 99999:
                                break;

                            default:
                                break;
                        }
                    } else {
                        // With no error code, each task type decides auth and subscribed; an
                        // unlisted type keeps both false and reports no error.
                        switch (taskType) {

                            case 8900:
                                // Task type 8900 takes auth from auth_result, which defaults to
                                // true when absent.
                                auth = data.getBooleanExtra("auth_result", true);
                                break;

                            case 8901:
                                // A missing extra defaults to 101, which counts as failure: auth
                                // true and error true, so onError receives the message.
                                int subscribeResult = data.getIntExtra("subscription", 101);
                                if (subscribeResult == 100) {
                                    subscribed = true;
                                    auth = true;
                                } else {
                                    new StringBuilder("Subscribe result = ").append(subscribeResult)
                                            .append(": ").append(message);
                                    auth = true;
                                    error = true;
                                }
                                break;

                            case 8903:
                                // As with subscribing, a missing extra defaults to 101 and goes to
                                // onError.
                                int unsubscribeResult = data.getIntExtra("unsubscription", 101);
                                if (unsubscribeResult == 100) {
                                    auth = true;
                                } else {
                                    auth = true;
                                    error = true;
                                }
                                break;

                            case 8902:
                                int statusCode = data.getIntExtra("subscription_status", 0);
                                // 6501 means authorized but not subscribed, 6503 and 6507 mean
                                // subscribed, and 6500, 6505 or any other value, including the
                                // default 0, go to onError.
                                switch (statusCode) {
                                    case 6501:
                                        auth = true;
                                        break;

                                    case 6503:
                                    case 6507:
                                        subscribed = true;
                                        auth = true;
                                        break;

                                    case 6500:
                                    case 6505:
                                    default:
                                        auth = true;
                                        error = true;
                                        break;
                                }
                        }
                    }

                    // The cached flag is overwritten on every handled result, so after an error
                    // isSubscribed returns false, not null.
                    this.subscribed = subscribed;

                    if (error) {
                        listener.onError(message);
                    } else {
                        listener.onSubscriptionStatusUpdate(auth, subscribed, msisdn);
                    }

                    // Each listener gets one delivery; a later result of the same type with no new
                    // start is ignored.
                    listeners.remove(taskType);
                }
            }
        }
    }

    private void startAuthAction(@NonNull Activity activity,
                                            @Nullable Fragment fragment,
                                            int taskType,
                                            boolean forceAuthorization,
                                            boolean ignoreBindCheck,
                                            @NonNull ISubscribeResultListener listener,
                                            boolean autoSubscribe) {
        AuthActionHelper action = new AuthActionHelper();
        // Registering before starting keeps the listener in place by the time the result comes
        // back.
        listeners.put(taskType, listener);
        // The task type travels with the flow and returns as the task_type extra, which is how
        // onActivityResult finds this listener.
        action.startAuthentication(activity, fragment, taskType, forceAuthorization, ignoreBindCheck, autoSubscribe);
    }

    private void startSubscribeAction(@NonNull Fragment fragment,
                                      int taskType,
                                      boolean autoSubscribe,
                                      @NonNull ISubscribeResultListener listener) {
        FragmentActivity activity = fragment.getActivity();
        // If the fragment has no activity, nothing starts and the listener is never registered or
        // called.
        if (activity != null) {
            startAuthAction(activity, fragment, taskType, false,
                    false, listener, autoSubscribe);
        }
    }
}

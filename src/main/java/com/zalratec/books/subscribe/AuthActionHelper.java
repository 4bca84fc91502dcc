/*
 * Launches the authentication library's AuthActivity with a fully configured Intent. The
 * constructor loads a native library, reads the client secret from it, and fixes the client id,
 * the subscribe and unsubscribe numbers and the ordering channel. startAuthentication copies these
 * into Intent extras along with per-call flags. It then starts the activity for a result under
 * request code 10000, through the fragment when one is passed and otherwise through the activity.
 */
package com.zalratec.books.subscribe;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.zalratec.books.R;
import com.zalratec.books.utils.Log;
import com.melnerel.authintlib.AuthActivity;

public class AuthActionHelper {

    private final String clientId;
    private final String clientSecret;
    private final String orderingChannel;
    private final String subscribeNumber;
    private final String unsubscribeNumber;

    /**
     * The native library must be loaded before getSecret runs, since that static native method is
     * resolved from it; calling it earlier fails with UnsatisfiedLinkError.
     */
    public AuthActionHelper() {
        System.loadLibrary("bee-native");

        clientId = "YOUR_CLIENT_ID";
        clientSecret = getSecret();

        subscribeNumber = "0123456789";
        unsubscribeNumber = "012345678";
        orderingChannel = "AppAndroid";
    }

    /**
     * Client secret is provided by the native library.
     */
    private native static String getSecret();

    /**
     * Each flag goes into its own extra and nothing is validated here, so the caller alone decides
     * taskType and the silent, forced-check and return-number options.
     */
    public final void startAuthentication(@NonNull Activity activity, @Nullable Fragment fragment,
                                                    int taskType, boolean silentMode,
                                                    boolean isCheckingSubscribeRequired,
                                                    boolean shouldReturnAuthorizedMsisdn) {
        Intent authIntent = new Intent(activity, AuthActivity.class);

        authIntent.putExtra("agreement", activity.getString(
                R.string.url_service_terms_and_conditions));
        authIntent.putExtra("preferences_storage_name",
                            "prefsNoBackup");
        authIntent.putExtra("task_type", taskType);
        authIntent.putExtra("client_id", clientId);
        authIntent.putExtra("client_secret", clientSecret);
        authIntent.putExtra("beenumber_to_subscribe", subscribeNumber);
        authIntent.putExtra("beenumber_to_unsubscribe", unsubscribeNumber);
        authIntent.putExtra("ordering_channel", orderingChannel);
        authIntent.putExtra("force_check_status", isCheckingSubscribeRequired);
        // Indicate how much days should pass before subscription required next time to check
        authIntent.putExtra("days_of_unchecked_success", 1);
        authIntent.putExtra("confirmation_type",
                            9500);

        // Sends the package name, not the visible app label.
        authIntent.putExtra("app_name", activity.getPackageName());

        authIntent.putExtra("init_statistics", false);

        // Library logging is switched on only when the app's own Log wrapper reports itself
        // enabled.
        authIntent.putExtra("show_logs", Log.isEnabled());
        authIntent.putExtra("silent_mode", silentMode);

        authIntent.putExtra("should_return_authorized_msisdn",
                            shouldReturnAuthorizedMsisdn);

        if (fragment != null) {
            fragment.startActivityForResult(authIntent, 10000);
        } else {
            activity.startActivityForResult(authIntent, 10000);
        }
    }
}

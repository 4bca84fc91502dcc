/*
 * Caches the signed-in user's ID in memory and mirrors it to preferences under one key, loading it
 * once at construction. The value -1 is reserved to mean "no user", so setUserId maps null to -1
 * and getUserId maps -1 back to null. requestUserId asks the API for the profile only when the
 * network is up, and routes the answer through onProfileInfoReceived, which stores the ID before
 * notifying the listener.
 */
package com.zalratec.books.data;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalratec.books.api.IApiHelper;
import com.zalratec.books.api.model.ProfileInfo;
import com.zalratec.books.utils.NetworkUtils;
import com.zalratec.books.utils.Prefs;

public class ProfileManager {

    private static final String TAG = "ProfileManager";

    private static final String USER_ID_KEY = "user_id";
    private static final long USER_ID_DEFAULT = -1L;

    @NonNull
    private final Prefs prefs;
    @NonNull
    private final IApiHelper apiHelper;
    private final NetworkUtils networkUtils;

    private final UserIdHolder userIdHolder = new UserIdHolder();

    public ProfileManager(@NonNull final Prefs prefs, @NonNull final IApiHelper apiHelper,
                          @NonNull final NetworkUtils networkUtils) {
        this.prefs = prefs;
        this.apiHelper = apiHelper;
        this.networkUtils = networkUtils;
        // Restores the ID saved by an earlier session; when nothing is stored, the default -1
        // leaves hasUserId false.
        this.userIdHolder.userId = prefs.getLongValue(USER_ID_KEY, USER_ID_DEFAULT);
    }

    public void setUserId(@Nullable final Long userId) {
        if (userId == null) {
            this.prefs.clearValue(USER_ID_KEY);
        } else {
            this.prefs.setLongValue(USER_ID_KEY, userId);
        }

        // Preferences are written first and the cache second, so both end up holding the same ID;
        // null removes the key rather than storing -1.
        this.userIdHolder.userId = userId == null ? USER_ID_DEFAULT : userId;
    }

    public boolean hasUserId() {
        return this.userIdHolder.userId != USER_ID_DEFAULT;
    }

    @Nullable
    public Long getUserId() {
        return this.userIdHolder.userId != USER_ID_DEFAULT ? this.userIdHolder.userId : null;
    }

    public void onLogOut() {
        this.setUserId(null);
    }

    public void requestUserId(@NonNull final Context context,
                              @NonNull final String authToken,
                              @NonNull final String anonymousToken,
                              @NonNull final ICompletionResultListener<Long> completionListener) {
        if (this.networkUtils.isNetworkAvailable(context)) {
            apiHelper.getProfileInfo(authToken, anonymousToken, (result, error, statusCode) ->
                    onProfileInfoReceived(completionListener, result, error, statusCode));
        } else {
            // When offline, the listener gets null at once and the stored ID stays unchanged.
            completionListener.onComplete(null);
        }
    }

    private void onProfileInfoReceived(final ICompletionResultListener<Long> completionListener,
                                       final ProfileInfo result, final String error,
                                       final int statusCode) {
        Long finalUserId = null;

        // On an API error the stored ID is kept and the listener gets null; on success, even a
        // null userId in the profile clears the stored ID.
        if (error == null) {
            final Long userId = result.userId;

            setUserId(userId);
            finalUserId = userId;
        }

        completionListener.onComplete(finalUserId);
    }

    /** Holds the cached user ID. */
    static final class UserIdHolder {
        long userId = USER_ID_DEFAULT;
    }
}

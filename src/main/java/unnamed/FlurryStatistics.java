package unnamed;

import android.support.annotation.NonNull;

import com.flurry.android.FlurryAgent;

import java.util.Collections;

/**
 * Flurry settings of the statistics library: the API key its sessions start with.
 */
public final class FlurryStatistics {
    @NonNull
    public final String apiKey;

    public FlurryStatistics(@NonNull String apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * Flurry has no screen views, so a screen is sent as an event with the screen name.
     */
    public void logScreenName(@NonNull String screenName) {
        FlurryAgent.logEvent("Screen", Collections.singletonMap("name", screenName));
    }
}

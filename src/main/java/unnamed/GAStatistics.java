package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Google Analytics settings of the statistics library: the tracking id and the tracker made for
 * it.
 */
public final class GAStatistics {
    @NonNull
    public final String trackingId;
    @Nullable
    public Tracker tracker;

    public GAStatistics(@NonNull String trackingId) {
        this.trackingId = trackingId;
    }

    /**
     * Sends an event: the category, the key as its action and the value as its label.
     */
    public void log(@NonNull String category, @NonNull String key, @NonNull String value) {
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(key).setLabel(value).build());
        }
    }

    public void logScreenName(@NonNull String screenName) {
        if (tracker != null) {
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }
}

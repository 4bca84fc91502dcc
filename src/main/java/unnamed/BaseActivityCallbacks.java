/*
 * Base lifecycle hooks that activities forward their create, start, stop and destroy events to;
 * only creation does work, starting Fabric with the Crashlytics kit for the activity. Each hook is
 * marked CallSuper, so overrides must call these versions.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

/**
 * Common callbacks for activity lifecycle events.
 */
public class BaseActivityCallbacks {

    protected BaseActivityCallbacks() {
    }

    @CallSuper
    public void onActivityCreate(@NonNull final Activity activity,
                                 @Nullable final Bundle savedInstanceState) {
        Fabric.with(activity, new Crashlytics());
    }

    @CallSuper
    public void onActivityStart(@NonNull final Activity activity) {
    }

    @CallSuper
    public void onActivityStop(@NonNull final Activity activity) {
    }

    @CallSuper
    public void onActivityDestroy(@NonNull final Activity activity) {
    }
}

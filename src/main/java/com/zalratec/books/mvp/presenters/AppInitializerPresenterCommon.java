/*
 * Runs the splash-screen start-up. onActivityCreate records whether the launch came from recent
 * tasks, and createStartActivityIntentForIncomingIntent later uses that when it copies the
 * incoming intent into one for MainActivity. onActivityResume opens the library at once when the
 * preloaded books are already deployed. Otherwise it starts the deployment once, tells the view
 * and logs the first-run event, and afterInitFinished opens the library when the deployment
 * reports back.
 */
package com.zalratec.books.mvp.presenters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.zalratec.books.App;
import com.zalratec.books.data.book.BookManager;
import com.zalratec.books.gui.activities.MainActivity;
import com.zalratec.books.mvp.views.ISplashScreen;
import com.zalratec.books.utils.funnelstatistics.IFunnelStatisticsCollector;

import javax.inject.Inject;

@InjectViewState
public class AppInitializerPresenterCommon extends MvpPresenter<ISplashScreen> {

    private static final String TAG = AppInitializerPresenter.class.getSimpleName();
    @Inject
    Context context;
    @Inject
    BookManager bookManager;
    @Inject
    IFunnelStatisticsCollector funnelStatisticsCollector;

    /**
     * Guards against starting a second deployment when the activity resumes again while one is
     * running.
     */
    private boolean preloadedBooksDeploying = false;
    private boolean launchedFromHistory;

    AppInitializerPresenterCommon() {
        App.getAppComponent().inject(this);
    }

    public void onActivityCreate(@Nullable Intent intent) {
        launchedFromHistory = false;
        if (intent != null) {
            // Bit test: true only when the launched-from-history bit is set in the intent's flags.
            launchedFromHistory = (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)
                    == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY;
        }
    }

    protected void afterInitFinished() {
        preloadedBooksDeploying = false;

        getViewState().openLibraryScreen();
    }

    /**
     * Prepare Intent for starting new activity from the original incoming intent.
     *
     * @param origInitialActivitiesIntent original incoming intent
     */
    public @NonNull
    Intent createStartActivityIntentForIncomingIntent(@NonNull Intent origInitialActivitiesIntent,
                                                      @NonNull Activity hostActivity) {
        Intent startMainActivityOnUp = new Intent(hostActivity, MainActivity.class);
        startMainActivityOnUp.putExtras(origInitialActivitiesIntent);
        startMainActivityOnUp.setAction(origInitialActivitiesIntent.getAction());
        startMainActivityOnUp.setFlags(origInitialActivitiesIntent.getFlags());

        // Launches from history forward no data URI or referrer; extras, action and flags are
        // copied either way.
        if (!launchedFromHistory) {
            startMainActivityOnUp.setData(origInitialActivitiesIntent.getData());
            // Activity.getReferrer exists only from API 22.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                startMainActivityOnUp.putExtra(Intent.EXTRA_REFERRER, hostActivity.getReferrer());
            }
        }

        // Added on top of the copied flags, so MainActivity starts in a task and activities above
        // an existing instance are cleared.
        startMainActivityOnUp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return startMainActivityOnUp;
    }

    public void onActivityResume() {
        if (bookManager.arePreloadedBooksDeployed()) {
            afterInitFinished();
        } else {
            if (!preloadedBooksDeploying) {
                preloadedBooksDeploying = true;

                // afterInitFinished is the completion callback; it clears the guard before opening
                // the library.
                bookManager.deployPreloadedBooksAsync(context, this::afterInitFinished);
                getViewState().onPreloadedBooksDeployingStarted();

                funnelStatisticsCollector.enableAndLogAppFirstRunEvent();
            }
        }
    }
}

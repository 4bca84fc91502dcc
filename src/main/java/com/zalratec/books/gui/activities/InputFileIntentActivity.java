package com.zalratec.books.gui.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zalratec.books.gui.activities.base.AppCompatActivityWithCrashlytics;

/**
 * Helper class just to allow to start single main activity
 * (in fact the very first {@link SplashActivity})
 * even in cases when coming to app from outer intent.
 */
public class InputFileIntentActivity extends AppCompatActivityWithCrashlytics {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A relaunch from recents redelivers the original intent, so its data and referrer are not
        // copied in that case.
        boolean wasOpenedFromHistory = getIntent() != null
                && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY;

        Intent splashIntent = new Intent(this, SplashActivity.class);

        // Copy all fields from intent opened by user
        Intent intentOpenedByUser = getIntent();
        // Copies every extra of the incoming intent to the splash intent.
        splashIntent.putExtras(intentOpenedByUser);
        splashIntent.setAction(intentOpenedByUser.getAction());
        // Copies the caller's flags first. The task flags below are added afterwards so they are
        // not overwritten.
        splashIntent.setFlags(intentOpenedByUser.getFlags());

        if (!wasOpenedFromHistory) {
            splashIntent.setData(intentOpenedByUser.getData());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                // getReferrer requires API 22 (LOLLIPOP_MR1).
                splashIntent.putExtra(Intent.EXTRA_REFERRER, getReferrer());
            }
        }

        // NEW_TASK together with CLEAR_TASK makes SplashActivity the root of a fresh task,
        // discarding the task's existing screens.
        splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(splashIntent);
        finish();
    }

}

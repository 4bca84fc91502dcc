/*
 * Checks the app's first start through the real App class: the launcher intent opens
 * SplashActivity, which finishes after starting the library, and the library then lists the
 * preloaded books. The test drives each step by hand, building the next activity from the intent
 * the previous one started. waitFor runs the main looper until a condition holds or ten seconds
 * pass, and collectTitles lays out any RecyclerView it meets so that its rows exist before their
 * titles are read.
 */
package com.zalratec.books.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnerel.statisticslib.Statistics;
import com.zalratec.books.App;
import com.zalratec.books.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The start: the launcher activity (through the real App) deploys the preloaded books and opens
 * the library, which lists them.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensLibraryListingPreloadedBooks() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric creates the application class named in the manifest, so this checks the
        // app's own startup code ran.
        assertTrue(app instanceof App);
        // the app has started its statistics: events go to the analytics services
        assertNotNull(Statistics.getInstance().getGATracker());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);

        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The splash screen finishes once it has started the next activity, whose intent is read
        // right after.
        waitFor(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        List<String> titles = new ArrayList<>();
        // The list fills in while the looper runs, so titles are collected afresh on each pass
        // until at least two show.
        waitFor(() -> {
            titles.clear();
            collectTitles(main.findViewById(R.id.viewContents), titles);
            return titles.size() >= 2;
        });
        assertTrue(titles.toString(), titles.contains("Маяк на краю косы"));
        assertTrue(titles.toString(), titles.contains("Как пользоваться приложением"));
    }

    /** Runs the main looper while background work goes on, until the condition holds (10 s at most). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long giveUp = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // Returns on timeout as well as on success; the assertions after the call then fail
            // and print the titles that were found.
            if (condition.getAsBoolean() || System.currentTimeMillis() > giveUp) {
                return;
            }
            Thread.sleep(20);
        }
    }

    /** The titles of the book items the lists under root show. */
    private static void collectTitles(View root, List<String> titles) {
        if (root instanceof RecyclerView) {
            // A RecyclerView creates its item views only when measured and laid out, so it is
            // given a full 1080 x 1920 screen first.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
        }
        if (root instanceof TextView && root.getId() == R.id.tvTitle) {
            titles.add(((TextView) root).getText().toString());
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collectTitles(((ViewGroup) root).getChildAt(i), titles);
            }
        }
    }
}

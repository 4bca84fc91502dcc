/*
 * Detects a stalled main thread. A background thread posts a runnable that sets an atomic flag on
 * the main looper, then checks the flag once per second. While the flag stays unset, consecutive
 * misses are counted. On the fourth miss the HangListener is called once, from the watchdog
 * thread, unless a debugger is attached. When the main thread finally runs the runnable, a new
 * round begins; start may be called only once, because a Thread cannot be started twice.
 */
package com.yandex.browser.crashreports;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.WorkerThread;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Watchdog thread that reports when the main thread stops responding.
 */
public class CrashWatchdog {

    public interface HangListener {
        @WorkerThread
        void onHang();
    }

    /**
     * The check interval is 1000 ms, so the fourth miss comes about 4 s after a post.
     */
    private static final long CHECK_INTERVAL_MS = TimeUnit.SECONDS.toMillis(1);

    private final HangListener listener;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Thread watchDogThread = new WatchDogThread();

    /**
     * Written as true on the main thread by markResponded, and read and reset on the watchdog
     * thread. Atomic access keeps those writes visible across threads.
     */
    private final AtomicBoolean responded = new AtomicBoolean();

    private final Runnable markResponded = new Runnable() {
        @Override
        public void run() {
            responded.set(true);
        }
    };

    public CrashWatchdog(final HangListener listener) {
        this.listener = listener;
    }

    public void start() {
        try {
            // A SecurityException from naming the thread is ignored, so the watchdog still starts
            // unnamed.
            watchDogThread.setName("CR-WatchDog");
        } catch (SecurityException ignored) {
        }
        watchDogThread.start();
    }

    @VisibleForTesting
    public void notifyHang() {
        listener.onHang();
    }

    final class WatchDogThread extends Thread {

        @Override
        public void run() {
            boolean checkForHang = false;
            int missedChecks = 0;
            while (!isInterrupted()) {
                if (!checkForHang) {
                    // The flag is cleared before posting, so a true left over from the previous
                    // round cannot count as a response to the new post.
                    responded.set(false);
                    mainHandler.post(markResponded);
                    checkForHang = true;
                    missedChecks = 0;
                }
                try {
                    sleep(CHECK_INTERVAL_MS);
                } catch (InterruptedException e) {
                    // An interrupt during sleep ends the thread.
                    return;
                }
                if (responded.get()) {
                    // The main thread answered, so the next pass posts a fresh runnable and resets
                    // the miss count.
                    checkForHang = false;
                    continue;
                }
                // Report once after the fourth missed check; keep waiting until the main thread responds.
                if (++missedChecks == 4 && !Debug.isDebuggerConnected()) {
                    // The report fires only when the count equals exactly 4, so a long stall
                    // reports once per round. For example, with a 10 s stall it reports at about 4
                    // s and stays silent at 5 s and later. If a debugger is attached at the fourth
                    // miss, that round reports nothing.
                    notifyHang();
                }
            }
        }
    }
}

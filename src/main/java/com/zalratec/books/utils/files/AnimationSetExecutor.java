/*
 * Replays an Animatable from its start at a fixed period, using a Handler, until stopped. start
 * restarts the animatable at once and posts a tick, and each tick restarts it and posts the next
 * one. stop removes the pending tick. The running flag and the posted Runnable are shared between
 * these calls under the object's lock.
 */
package com.zalratec.books.utils.files;

import android.graphics.drawable.Animatable;
import android.os.Handler;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

@MainThread
public class AnimationSetExecutor {

    private static final String logTag = AnimationSetExecutor.class.getSimpleName();

    @NonNull
    private final Animatable animatable;
    @NonNull
    private final Handler handler;
    private final int delayMillis;
    private Runnable scheduledRunnable;

    private boolean running = false;

    @MainThread
    public AnimationSetExecutor(@NonNull Animatable animatable, @NonNull Handler handler, int delayMillis) {
        this.animatable = animatable;
        this.handler = handler;
        this.delayMillis = delayMillis;
    }

    @MainThread
    public void start() {
        if (!isRunning()) {
            // The added 10 ms carries into every later tick, because each tick reschedules with
            // the delay it was given. For example, delayMillis 500 restarts the animation every
            // 510 ms.
            scheduleAnimation(animatable, delayMillis + 10);
        }
    }

    public synchronized boolean isRunning() {
        return running;
    }

    public synchronized void stop() {
        // removeCallbacks needs the very Runnable that was posted, which is why it is kept in
        // scheduledRunnable.
        if (running && scheduledRunnable != null) {
            handler.removeCallbacks(scheduledRunnable);
        }
        scheduledRunnable = null;
        running = false;
    }

    /**
     * Stops the animatable if it is still playing, so every call plays it from the beginning
     * before the next tick is posted.
     */
    private synchronized void scheduleAnimation(@NonNull final Animatable animatable, final int delayMillis) {
        if (animatable.isRunning()) {
            animatable.stop();
        }
        animatable.start();

        scheduledRunnable = () -> onScheduledTick(animatable, delayMillis);
        handler.postDelayed(scheduledRunnable, delayMillis);

        running = true;
    }

    private void onScheduledTick(Animatable animatable, int delay) {
        scheduleAnimation(animatable, delay);
    }

}

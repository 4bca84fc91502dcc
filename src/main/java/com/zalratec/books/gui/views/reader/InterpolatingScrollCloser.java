package com.zalratec.books.gui.views.reader;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.Interpolator;

import com.zalratec.books.data.book.Book;

/**
 * An interpolation-based page close algorithm.
 */
public class InterpolatingScrollCloser extends ScrollCloser {
    private static final String TAG = "InterpolatingScrollCloser";

    @NonNull
    private final Interpolator interpolator;

    public InterpolatingScrollCloser(@NonNull Book book,
                                     @NonNull View renderTarget,
                                     @NonNull Interpolator interpolator) {
        super(book, renderTarget);
        this.interpolator = interpolator;
    }

    /**
     * @return interpolated scroll progress in percent
     */
    @Override
    protected long getScrolledPercentage() {
        // Fraction of drawTime elapsed since startTime. For example, 150 ms into a 300 ms
        // animation gives 0.5.
        float runTime = (float) (System.currentTimeMillis() - startTime) / drawTime;

        // Clamp the run time to the end of the animation
        if (runTime > 1.0F) {
            // Past the end it stays at 1, so the result settles at the interpolator's final value.
            runTime = 1.0F;
        }

        // Scaled to percent and truncated, so an interpolation of 0.456 gives 45.
        return (long)(interpolator.getInterpolation(runTime) * 100.0F);
    }
}

/*
 * Maps animation progress t to 1 − (scale·e)^(−t/decay)·cos(frequency·t), a cosine swing around 1
 * whose amplitude shrinks as t grows.
 */
package com.zalratec.books.gui.views;

import android.view.animation.Interpolator;

/**
 * Interpolator that adds bounce effect with customizable properties
 */
public class CustomOvershootBounceInterpolator implements Interpolator {
    private final double decay;
    private final double frequency;
    private final double scale;

    public CustomOvershootBounceInterpolator() {
        this.decay = 0.05;
        this.frequency = 20;
        this.scale = 1.0;
    }

    public CustomOvershootBounceInterpolator(double decay, double frequency, double scale) {
        super();
        this.decay = decay;
        this.frequency = frequency;
        this.scale = scale;
    }

    @Override
    public float getInterpolation(float input) {
        // With the defaults, t=0 gives 0, t=0.1 gives 1 + e^−2·0.416 ≈ 1.056 (an overshoot), and
        // t=1 gives about 1.
        double exponent = -input / this.decay;
        return (float) (1.0 - Math.pow(this.scale * Math.E, exponent)
                       * Math.cos(this.frequency * input)
        );
    }
}

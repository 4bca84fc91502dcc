/*
 * Slides a view in and out of its parent along one edge by animating its x or y property. Reveals
 * are posted to the view's queue and run later, while hides start at once; both cancel a running
 * animation first. getState derives the panel state from whether the animator runs, the hiding
 * flag and the view's visibility, and the public methods act only from states where the move
 * applies. Listeners make the view visible when an animation starts, clear the animator when it
 * ends, and make the view INVISIBLE after a hide.
 */
package com.zalratec.books.gui.views.viewcontroller;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class HideOffscreenPanelAnimator {

    private static final String TAG = HideOffscreenPanelAnimator.class.getSimpleName();

    @NonNull
    private final View view;
    @NonNull
    private final HideDirection direction;

    private final long duration;

    /**
     * Cleared by the listeners when an animation ends, including after a cancel.
     */
    @Nullable private ObjectAnimator animator;

    /**
     * A posted reveal that has not run yet; hidePanel drops it.
     */
    @Nullable private Runnable pendingSlideIn;

    /**
     * The view sizes are replaced by measureView before every animation; the parent sizes keep
     * these constructor values when the view's parent is not a ViewGroup.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;
    private int parentWidth = 0;
    private int parentHeight = 0;

    /**
     * Tells getState which way a running animation is moving.
     */
    private boolean hiding = false;

    private HideOffscreenPanelAnimator(@NonNull View view,
                                       @NonNull HideDirection direction,
                                       long duration) {
        this.view = view;
        this.direction = direction;
        this.duration = duration;
    }

    public HideOffscreenPanelAnimator(@NonNull View view,
                                      @NonNull HideDirection direction,
                                      int viewWidth, int viewHeight,
                                      long duration,
                                      int parentWidth, int parentHeight) {
        this(view, direction, duration);
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.parentWidth = parentWidth;
        this.parentHeight = parentHeight;
    }

    public void revealPanel() {
        startSlideIn(view, false);
    }

    /**
     * Same as revealPanel but with a zero duration, so the panel jumps into place once the posted
     * reveal runs.
     */
    public void restoreFootnotePanel() {
        startSlideIn(view, true);
    }

    /**
     * Returns true only when the panel was revealed or revealing, a posted reveal included. A
     * second hide, or a hide of a hidden panel, starts nothing.
     */
    public boolean hidePanel() {
        boolean animationStarted = false;
        final View view = this.view;
        if (pendingSlideIn != null) {
            view.removeCallbacks(pendingSlideIn);
            pendingSlideIn = null;
            // The reveal that was about to start is dropped, so the panel stays hidden.
            animationStarted = true;
        }
        if (getState() == PanelState.STATE_IDLE_REVEALED
                || getState() == PanelState.STATE_MOVING_REVEALING) {
            animationStarted = true;
            // Cancelling a running reveal fires its end listener, which clears animator before the
            // hide animator replaces it.
            if (animator != null && animator.isRunning()) {
                animator.cancel();
            }
            hiding = true;
            measureView(view);
            // For example, BOTTOM with a parent height of 1000 moves y to 1000, just below the
            // parent.
            int translation = getHiddenOffset();
            // A single target value animates from the property's current value, so a reveal
            // interrupted midway hides from where it stopped.
            animator = ObjectAnimator.ofFloat(view, getTranslationProperty(), translation);
            animator.setDuration(duration)
                    .setInterpolator(new FastOutLinearInInterpolator());
            animator.addListener(new HidingPanelAnimatorListener(view, this));
            animator.start();
        }
        return animationStarted;
    }

    /**
     * A running animator takes priority over visibility, e.g. an ongoing reveal reports
     * MOVING_REVEALING although the view is already VISIBLE. When idle, INVISIBLE and GONE both
     * count as hidden.
     */
    public PanelState getState() {
        if (animator != null && animator.isRunning()) {
            if (hiding) {
                return PanelState.STATE_MOVING_HIDING;
            } else {
                return PanelState.STATE_MOVING_REVEALING;
            }
        } else if (view.getVisibility() == View.VISIBLE) {
            return PanelState.STATE_IDLE_REVEALED;
        } else {
            return PanelState.STATE_IDLE_HIDDEN;
        }
    }

    private void startSlideIn(@NonNull final View view,
                              final boolean immediately) {
        // A reveal starts only from hidden or hiding; a panel that is revealed or revealing is
        // left alone.
        if ((getState() == PanelState.STATE_IDLE_HIDDEN)
                || (getState() == PanelState.STATE_MOVING_HIDING)) {
            if (animator != null && animator.isRunning()) {
                // Cancelling a hide fires HidingPanelAnimatorListener, which makes the view
                // INVISIBLE and clears animator, so the state reads IDLE_HIDDEN until the posted
                // reveal runs.
                animator.cancel();
            }
            hiding = false;
            postSlideIn(view, immediately);
        }
    }

    private void postSlideIn(@NonNull final View view, final boolean immediately) {
        // Replacing an earlier posted reveal ensures that at most one runs.
        if (pendingSlideIn != null) {
            view.removeCallbacks(pendingSlideIn);
        }
        pendingSlideIn = () -> {
            // Cleared before sliding, so hidePanel no longer counts this reveal as pending once it
            // has begun.
            pendingSlideIn = null;
            slideIn(view, immediately);
        };
        view.post(pendingSlideIn);
    }

    private void slideIn(View view, boolean immediately) {
        measureView(view);
        int currentPosition, hiddenPosition;
        // Resting positions: LEFT and TOP end at 0, while RIGHT and BOTTOM end flush with the far
        // edge. For example, with RIGHT, a parent width of 1080 and a view width of 300, x
        // animates from 1080 to 780.
        switch (direction) {
            case LEFT:
                currentPosition = 0;
                break;
            case RIGHT:
                currentPosition = parentWidth - viewWidth;
                break;
            case TOP:
                currentPosition = 0;
                break;
            case BOTTOM:
                currentPosition = parentHeight - viewHeight;
                break;
            default:
                throw new IllegalStateException();
        }
        hiddenPosition = getHiddenOffset();
        animator = ObjectAnimator.ofFloat(view, getTranslationProperty(),
                hiddenPosition, currentPosition);
        // An immediate reveal uses a zero duration but still runs through the listener, which
        // makes the view visible.
        animator.setDuration(immediately ? 0 : duration)
                .setInterpolator(new LinearOutSlowInInterpolator());
        animator.addListener(new PanelAnimatorListener(view, this));
        animator.start();
    }

    private void measureView(@NonNull View view) {
        this.viewWidth = view.getWidth();
        this.viewHeight = view.getHeight();
        ViewParent parent = view.getParent();
        //noinspection ConstantConditions
        if(parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup)parent;
            this.parentWidth = group.getWidth();
            this.parentHeight = group.getHeight();
        }
    }

    @NonNull
    private String getTranslationProperty() {
        switch (direction) {
            case LEFT:
            case RIGHT:
                return "x";
            case TOP:
            case BOTTOM:
                return "y";
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * LEFT and TOP use the negative of the view's own size so the view sits just before the
     * parent's start; RIGHT and BOTTOM use the parent's size so it sits just past the parent's
     * end.
     */
    private int getHiddenOffset() {
        switch (direction) {
            case LEFT:
                return -viewWidth;
            case RIGHT:
                return parentWidth;
            case TOP:
                return -viewHeight;
            case BOTTOM:
                return parentHeight;
            default:
                throw new IllegalStateException();
        }
    }

    public enum HideDirection {
        LEFT,
        RIGHT,
        TOP,
        BOTTOM
    }

    public enum PanelState {
        STATE_IDLE_REVEALED,
        STATE_IDLE_HIDDEN,
        STATE_MOVING_REVEALING,
        STATE_MOVING_HIDING
    }

    static class PanelAnimatorListener implements Animator.AnimatorListener {

        final View view;

        @NonNull
        private final HideOffscreenPanelAnimator owner;

        private PanelAnimatorListener(@NonNull View view,
                                      @NonNull HideOffscreenPanelAnimator owner) {
            this.view = view;
            this.owner = owner;
        }

        /**
         * Makes a sliding-in view visible from its first frame; a hiding view is already visible.
         */
        @Override
        public void onAnimationStart(Animator animator) {
            this.view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            owner.animator = null;
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }

    static final class HidingPanelAnimatorListener extends PanelAnimatorListener {

        private HidingPanelAnimatorListener(@NonNull View view,
                                            @NonNull HideOffscreenPanelAnimator animator) {
            super(view, animator);
        }

        @Override
        public final void onAnimationEnd(Animator animator) {
            super.onAnimationEnd(animator);
            view.setVisibility(View.INVISIBLE);
        }
    }
}

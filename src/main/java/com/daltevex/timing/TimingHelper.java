package com.daltevex.timing;

import org.jdesktop.animation.timing.Animator;

/**
 * Creates the animators of animated zooms.
 */
public class TimingHelper {

    /**
     * Fraction of the duration spent speeding up, and again slowing down, when eased.
     */
    private static final float EASING_FRACTION = 0.3f;

    private TimingHelper() {
    }

    /**
     * Stops the previous animator if it still runs, so two zooms do not fight over the same
     * ranges, and returns a fresh animator for the new one. The previous animation is cancelled
     * rather than ended, so its targets stay where they are instead of jumping onto their old
     * goal, and the new animation starts from there.
     *
     * @param previous the animator of the previous call, may be null
     * @param duration the duration in milliseconds; 0 for no animation
     * @param eased    true to accelerate at the start and decelerate at the end
     * @return a new animator, not started and without targets, or null when duration is 0 (the
     *         caller then sets the values directly)
     */
    public static Animator getAnimator(Animator previous, int duration, boolean eased) {
        if (previous != null && previous.isRunning()) {
            previous.cancel();
        }
        // Checked after cancelling, so an instant zoom still halts a running animation.
        if (duration == 0) {
            return null;
        }
        final Animator animator = new Animator(duration);
        if (eased) {
            // Example: a 500 ms zoom spends 150 ms speeding up, 200 ms at steady speed and 150 ms
            // slowing down. The two shares together must stay at or below 1.
            animator.setAcceleration(EASING_FRACTION);
            animator.setDeceleration(EASING_FRACTION);
        }
        return animator;
    }
}

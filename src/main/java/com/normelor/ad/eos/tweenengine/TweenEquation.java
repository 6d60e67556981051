/*
 * Easing curves are subclasses with a single compute method, and QUAD_INOUT is the one built in.
 */
package com.normelor.ad.eos.tweenengine;

/**
 * An easing: maps linear progress t in 0..1 onto eased progress, 0 at 0 and 1 at 1.
 */
public abstract class TweenEquation {

    /**
     * Quadratic in-out: slow at both ends, fastest in the middle.
     */
    public static final TweenEquation QUAD_INOUT = new TweenEquation() {
        @Override
        public float compute(float t) {
            // The two halves meet at 0.5: t = 0.25 gives 0.125, and t = 0.75 gives 1 - 2 × 0.0625
            // = 0.875.
            if (t < 0.5F) {
                return 2.0F * t * t;
            }
            return 1.0F - 2.0F * (1.0F - t) * (1.0F - t);
        }
    };

    public abstract float compute(float t);
}

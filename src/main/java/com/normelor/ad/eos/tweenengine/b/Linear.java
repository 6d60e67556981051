/*
 * Reads a value off a piecewise-linear path: the fraction picks a segment and is mapped to a local
 * fraction inside it.
 */
package com.normelor.ad.eos.tweenengine.b;

import com.normelor.ad.eos.tweenengine.TweenPath;

public class Linear implements TweenPath {
    /**
     * At fraction 1 with n = 5, i is clamped from 4 to 3 and k = 1, which gives points[4].
     */
    @Override
    public float compute(float fraction, float[] points, int n) {
        // Clamp the segment index to the valid range of point pairs.
        int i = Math.min(Math.max((int) Math.floor((n - 1) * fraction), 0), n - 2);

        // Return a value between the two closest numbers.
        float k = (n - 1) * fraction - i;

        // For n = 5 and fraction 0.6, i = 2 and k = 0.4, so the result lies 40% of the way from
        // points[2] to points[3].
        return points[i] + k * (points[i + 1] - points[i]);
    }
}

package com.normelor.ad.eos.tweenengine.b;

import com.normelor.ad.eos.tweenengine.i;

public class b implements i {
    @Override
    public float a(float fraction, float[] points, int n) {
        // Clamp the segment index to the valid range of point pairs.
        int _i = Math.min(Math.max((int) Math.floor((n - 1) * fraction), 0), n - 2);

        // Return a value between the two closest numbers.
        float _k = (n - 1) * fraction - _i;

        // For n = 5 and fraction 0.6, _i = 2 and _k = 0.4, so the result lies 40% of the way from
        // points[2] to points[3].
        return points[_i] + _k * (points[_i + 1] - points[_i]);
    }
}

package com.normelor.ad.eos.tweenengine.b;

import com.normelor.ad.eos.tweenengine.i;

public class a implements i {
    @Override
    public float a(float fraction, float[] points, int n) {
        // Clamp the segment index to the valid range of point pairs.
        int _i = Math.min(Math.max((int) Math.floor((n - 1) * fraction), 0), n - 2);

        // Local fraction between p_i and p_(i+1)
        float _k = (n - 1) * fraction - _i;

        float result;

        // The first segment has no point before it, so points[0] is repeated in its place. This
        // branch reads points[2], so at least three points are needed.
        if (_i == 0) {
            result = a(points[0], points[0], points[1], points[2], _k);
        } else if (_i == n - 2) {
            // The last segment repeats points[n - 1] as its missing successor, so nothing past
            // index n - 1 is read.
            result = a(points[n - 3], points[n - 2], points[n - 1], points[n - 1], _k);
        } else {
            float _p0 = points[_i - 1];
            float _p1 = points[_i];
            float _p2 = points[_i + 1];
            _i += 2;
            result = a(_p0, _p1, _p2, points[_i], _k);
        }

        return result;
    }

    // Catmull-Rom segment in Hermite form, tension 0.5
    private float a(float _p0, float _p1, float _p2, float _p3, float _t) {
        return (_p2 - _p0) * 0.5F * (_t * _t * _t - 2.0F * _t * _t + _t)
                + ((2.0F * _t * _t * _t - 3.0F * _t * _t + 1.0F) * _p1 + (-2.0F * _t * _t * _t + 3.0F * _t * _t) * _p2)
                + (_p3 - _p1) * 0.5F * (_t * _t * _t - _t * _t);
    }
}

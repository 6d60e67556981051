/*
 * Evaluates a Catmull-Rom spline through the first n points. The fraction picks a segment and a
 * local fraction within it, and each segment is drawn with its two neighbouring points as tangent
 * guides; at the first and last segments the end points are repeated in place of the missing
 * neighbours.
 */
package com.normelor.ad.eos.tweenengine.b;

import com.normelor.ad.eos.tweenengine.TweenPath;

public class CatmullRom implements TweenPath {
    @Override
    public float compute(float fraction, float[] points, int n) {
        // Clamp the segment index to the valid range of point pairs.
        int i = Math.min(Math.max((int) Math.floor((n - 1) * fraction), 0), n - 2);

        // Local fraction between p_i and p_(i+1)
        float k = (n - 1) * fraction - i;

        float result;

        // The first segment has no point before it, so points[0] is repeated in its place. This
        // branch reads points[2], so at least three points are needed.
        if (i == 0) {
            // For n = 4 and fraction 0.1, i = 0 and k = 0.3.
            result = catmullRomSpline(points[0], points[0], points[1], points[2], k);
        } else if (i == n - 2) {
            // The last segment repeats points[n - 1] as its missing successor, so nothing past
            // index n - 1 is read.
            result = catmullRomSpline(points[n - 3], points[n - 2], points[n - 1], points[n - 1], k);
        } else {
            float p0 = points[i - 1];
            float p1 = points[i];
            float p2 = points[i + 1];
            // i is reused as the index of the following neighbour; for n = 5 and fraction 0.6, i =
            // 2 and points 1 to 4 are read.
            i += 2;
            result = catmullRomSpline(p0, p1, p2, points[i], k);
        }

        return result;
    }

    // Catmull-Rom segment in Hermite form, tension 0.5
    private float catmullRomSpline(float p0, float p1, float p2, float p3, float t) {
        // At t = 0 this gives p1 and at t = 1 it gives p2, so neighbouring segments join without a
        // jump.
        return (p2 - p0) * 0.5F * (t * t * t - 2.0F * t * t + t)
                + ((2.0F * t * t * t - 3.0F * t * t + 1.0F) * p1 + (-2.0F * t * t * t + 3.0F * t * t) * p2)
                + (p3 - p1) * 0.5F * (t * t * t - t * t);
    }
}

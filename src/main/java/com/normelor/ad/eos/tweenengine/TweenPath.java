/*
 * Declares how a value is read off a path of n points at a given fraction.
 */
package com.normelor.ad.eos.tweenengine;

/**
 * A path through n points: returns the value at fraction t, 0 at the first point and 1 at the
 * last.
 */
public interface TweenPath {
    float compute(float t, float[] points, int n);
}

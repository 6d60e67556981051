package com.normelor.ad.eos.tweenengine;

/**
 * Reads and writes the values a tween type drives on a target.
 */
public interface d {
    /**
     * Sets the target's values for the type.
     */
    void a(Object target, int type, float[] values);

    /**
     * Reads the target's values for the type into values and returns how many there are.
     */
    int b(Object target, int type, float[] values);
}

package com.normelor.ad.eos.tweenengine;

/**
 * Reads and writes the values a tween type drives on a target.
 */
public interface TweenAccessor {
    /**
     * Sets the target's values for the type.
     */
    void setValues(Object target, int type, float[] values);

    /**
     * Reads the target's values for the type into values and returns how many there are.
     */
    int getValues(Object target, int type, float[] values);
}

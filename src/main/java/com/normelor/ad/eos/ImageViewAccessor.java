/*
 * Lets the tween engine animate an ImageView by reading and writing its x, y, scale and alpha as
 * one group of four floats for tween type 1. The two Object overloads cast the target to ImageView
 * and hand off to the typed methods, so any other target type throws ClassCastException. For any
 * type other than 1, getValues reports -1 values and setValues changes nothing, and `assert false`
 * throws only when assertions are enabled.
 */
package com.normelor.ad.eos;

import android.widget.ImageView;

import com.normelor.ad.eos.tweenengine.TweenAccessor;

/**
 * Maps tween type 1 onto an ImageView's x, y, scale and alpha. Any other type returns -1 from getValues.
 */
public class ImageViewAccessor implements TweenAccessor {

    @Override
    public void setValues(Object target, int tweenType, float[] newValues) {
        // Casting here keeps the engine-facing signature generic while the typed overload below
        // does the work.
        setValues((ImageView) target, tweenType, newValues);
    }

    @Override
    public int getValues(Object target, int tweenType, float[] returnValues) {
        return getValues((ImageView) target, tweenType, returnValues);
    }

    /**
     * Fills returnValues from the view's current properties and returns the count of floats used,
     * so the caller's array must hold at least four entries.
     */
    public int getValues(ImageView target, int tweenType, float[] returnValues) {
        switch (tweenType) {
            case 1:
                returnValues[0] = target.getX();
                returnValues[1] = target.getY();
                returnValues[2] = target.getScaleX();
                returnValues[2] = target.getScaleY();
                returnValues[3] = target.getAlpha();
                return 4;
            default:
                assert false;
                return -1;
        }
    }

    public void setValues(ImageView target, int tweenType, float[] newValues) {
        switch (tweenType) {
            case 1:
                target.setX(newValues[0]);
                target.setY(newValues[1]);
                target.setScaleX(newValues[2]);
                // Both axes take index 2, so one tweened value scales the view evenly in width and
                // height.
                target.setScaleY(newValues[2]);
                target.setAlpha(newValues[3]);
                break;
            default:
                assert false;
        }
    }
}

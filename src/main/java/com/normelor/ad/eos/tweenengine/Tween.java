/*
 * Each tween is built with to() and the chained setters, then handed to a TweenManager, whose
 * update calls drive it. Start values are read lazily on the first update past the delay, through
 * an accessor found by walking the target's class hierarchy in a static registry. Each update then
 * writes start + (target - start) × eased progress back through that accessor.
 */
package com.normelor.ad.eos.tweenengine;

import java.util.HashMap;
import java.util.Map;

/**
 * A tween: moves a target's values, read through the accessor registered for its class when the
 * tween begins, to the target values over its duration, after its delay, shaped by its easing.
 * Times are in seconds.
 */
public class Tween {

    /**
     * Shared by all tweens and keyed by exact class; findAccessor supplies the subclass lookup.
     */
    private static final Map<Class, TweenAccessor> accessors = new HashMap<Class, TweenAccessor>();

    private Object target;
    private int type;
    private float duration;
    private float delay;
    /**
     * Empty by default, so a tween whose target() was never called reads and writes zero values.
     */
    private float[] targetValues = new float[0];
    private TweenEquation easing;
    private float time;
    private TweenAccessor accessor;
    private float[] startValues;

    /**
     * Registers the accessor used for targets of this class and of its subclasses.
     */
    public static void registerAccessor(Class cls, TweenAccessor accessor) {
        accessors.put(cls, accessor);
    }

    public static Tween to(Object target, int type, float duration) {
        Tween tween = new Tween();
        tween.target = target;
        tween.type = type;
        tween.duration = duration;
        return tween;
    }

    public Tween target(float... targetValues) {
        this.targetValues = targetValues;
        return this;
    }

    public Tween ease(TweenEquation easing) {
        this.easing = easing;
        return this;
    }

    public Tween delay(float delay) {
        this.delay = delay;
        return this;
    }

    /**
     * Starts the tween in the manager.
     */
    public Tween start(TweenManager manager) {
        manager.add(this);
        return this;
    }

    /**
     * Advances by delta seconds and returns true once the target values are reached.
     */
    boolean update(float delta) {
        // time counts from the first update, with the delay included.
        time += delta;
        if (time < delay) {
            return false;
        }
        // Start values are taken once, on the first update past the delay, so changes made to the
        // target during the delay become the starting point.
        if (startValues == null) {
            accessor = findAccessor(target.getClass());
            startValues = new float[targetValues.length];
            accessor.getValues(target, type, startValues);
        }
        // With delay 0.5, duration 2 and time 1.5, progress is (1.5 - 0.5) / 2 = 0.5. A zero
        // duration jumps straight to 1, and the min holds any overshoot at 1.
        float progress = duration > 0 ? Math.min((time - delay) / duration, 1.0F) : 1.0F;
        float eased = easing != null ? easing.compute(progress) : progress;
        float[] values = new float[targetValues.length];
        for (int n = 0; n < values.length; n++) {
            values[n] = startValues[n] + (targetValues[n] - startValues[n]) * eased;
        }
        accessor.setValues(target, type, values);
        return progress >= 1.0F;
    }

    private static TweenAccessor findAccessor(Class cls) {
        // Walks up the superclass chain, so the accessor of the nearest registered ancestor wins.
        while (cls != null && !accessors.containsKey(cls)) {
            cls = cls.getSuperclass();
        }
        return accessors.get(cls);
    }
}

/*
 * Holds the started tweens and steps all of them on each update call, removing each one whose
 * update reports that it has finished.
 */
package com.normelor.ad.eos.tweenengine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Runs started tweens. Tweens may be started from any thread; the list is guarded by this
 * manager's lock.
 */
public class TweenManager {

    private final List<Tween> tweens = new ArrayList<Tween>();

    /**
     * Package-private, so tweens join only through Tween.start.
     */
    synchronized void add(Tween tween) {
        tweens.add(tween);
    }

    /**
     * Advances every started tween by delta seconds and drops the finished ones.
     */
    public synchronized void update(float delta) {
        Iterator<Tween> iterator = tweens.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().update(delta)) {
                // Removing through the iterator keeps the loop valid while the list shrinks.
                iterator.remove();
            }
        }
    }
}

// Stand-in for the reveal library's animator: wraps a framework Animator and reports its end.
package com.mingle.widget.a;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class a {
    private final Animator animator;
    private b listener;

    public a(Animator animator) {
        this.animator = animator;
    }

    public void a(b listener) {
        this.listener = listener;
    }

    /** Starts the reveal; when it ends the listener (if any) is told. */
    public void a() {
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.a(a.this);
                }
            }
        });
        animator.start();
    }
}

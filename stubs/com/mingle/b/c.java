// Stand-in for the reveal library's helper: builds a circular reveal with the framework's ViewAnimationUtils.
package com.mingle.b;

import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

import com.mingle.widget.a.a;

public class c {
    private final View view;

    public c(View view) {
        this.view = view;
    }

    /** Returns null where the view can't run a reveal (before API 21, or not attached to a window). */
    public a a(int centerX, int centerY, float startRadius, float endRadius) {
        if (Build.VERSION.SDK_INT < 21 || !view.isAttachedToWindow()) {
            return null;
        }
        return new a(ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius));
    }
}

// Stand-in for the obfuscated Lottie view copy: an adapter handing on to Lottie 2.0.0's LottieAnimationView.
package com.sample.lottie;

import android.content.Context;
import android.util.AttributeSet;

public class LottieAnimationView extends com.airbnb.lottie.LottieAnimationView {
    public LottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets looping. */
    public void a(boolean loop) {
        loop(loop);
    }

    /** Plays the animation. */
    public void c() {
        playAnimation();
    }
}

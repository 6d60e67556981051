/*
 * Plays a camera-style shutter effect over the whole screen for a given bitmap: a brief white
 * flash with a drop-in, then a zoom or fade out, together with the shutter click. The constructor
 * inflates the overlay views, builds the window parameters, reads the real display size and
 * preloads the click sound. takeScreenshot reports onStart, then either reports failure at once
 * for a null bitmap or hands off to startAnimation. startAnimation adds the overlay window and
 * chains the flash animator and the zoom animator, which share the three views and the scale
 * field. When the chain ends, the callback gets success, the window is removed and the bitmap
 * released.
 */
package com.android.touch.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.media.MediaActionSound;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.eosmobi.assistive.touch.R;

/**
 * 屏幕截屏快门动画效果类
 *
 */
public class ScreenshotOverlay {
    private Context context;
    private View rootView;
    private ImageView backgroundView;
    private ImageView screenshotView;
    private ImageView flashView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private Display display;
    private DisplayMetrics metrics;
    private MediaActionSound shutterSound;

    /**
     * Kept across calls so that a new screenshot can end the previous animation before starting
     * its own.
     */
    private AnimatorSet animatorSet;

    /**
     * Set by takeScreenshot and cleared again when the animation ends.
     */
    private Bitmap screenshot;
    /**
     * Small extra scale added to every screenshot scale value, so the image starts slightly larger
     * than the screen.
     */
    private float scale;
    private float padding;
    /**
     * Replaced on each takeScreenshot; when it is null, no events are reported.
     */
    private Callback callback;


    /**
     * Asynchronous callback of the post screenshot.
     */
    public interface Callback {

        /**
         * Invoked before the screenshot animation starts.
         */
        void onStart();

        /**
         * Invoked when the animation has finished, or with false when there is no screenshot.
         */
        void onFinished(boolean success);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public ScreenshotOverlay(Context context) {
        Resources resources = context.getResources();
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the view becomes the root of its own window.
        this.rootView = inflater.inflate(R.layout.global_screenshot, null);
        this.backgroundView = (ImageView) rootView.findViewById(R.id.global_screenshot_background);
        this.screenshotView = (ImageView) rootView.findViewById(R.id.global_screenshot);
        this.flashView = (ImageView) rootView.findViewById(R.id.global_screenshot_flash);

        // Setup the window that we are going to use
        this.rootView.setFocusable(true);

        // Consumes every touch that reaches the overlay while it is shown.
        this.rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Full-screen translucent window laid out over the whole screen, including over the lock
        // screen, with hardware acceleration for the scale and alpha animations.
        layoutParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                0, 0, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, PixelFormat.TRANSLUCENT);
        layoutParams.setTitle("ScreenshotAnimation");

        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.display = windowManager.getDefaultDisplay();
        this.metrics = new DisplayMetrics();
        // getRealMetrics gives the full display size including the system bar areas; this size is
        // later passed to the zoom animator.
        this.display.getRealMetrics(this.metrics);

        this.padding = resources.getDimensionPixelSize(R.dimen.global_screenshot_bg_padding);
        // Example: a padding of 20 px on a 1080 px wide screen gives 20 / 1080 ≈ 0.0185, so a
        // nominal scale of 1 becomes about 1.019.
        this.scale = padding / this.metrics.widthPixels;
        //Android提供的系统声音，快门的声音
        this.shutterSound = new MediaActionSound();
        // Loaded once here so the click is ready to play when the animation starts.
        this.shutterSound.load(MediaActionSound.SHUTTER_CLICK);

    }

    /**
     * Stores the bitmap and callback and calls onStart first. A null bitmap then gets
     * onFinished(false) and nothing is shown. Otherwise the bitmap is marked opaque and prepared
     * for drawing, then animated at the full real display size. The two bar flags only choose
     * which exit animation the zoom animator builds.
     */
    public void takeScreenshot(Bitmap screenshot, Callback callback, boolean statusBarVisible, boolean navBarVisible) {
        this.screenshot = screenshot;
        this.callback = callback;

        if (this.callback != null) {
            this.callback.onStart();
        }

        if (this.screenshot == null) {
            notifyFailed(context);
        } else {
            this.screenshot.setHasAlpha(false);
            this.screenshot.prepareToDraw();
            startAnimation(this.metrics.widthPixels, this.metrics.heightPixels, statusBarVisible, navBarVisible);
        }
    }

    /**
     * The order matters. The bitmap is bound and any previous animation is ended before the view
     * is added. The chain is started from a posted runnable, so it runs after the newly added view
     * has been attached.
     */
    private void startAnimation(int screenshotLayoutWidth, int screenshotLayoutHeight, boolean statusBarVisible, boolean navBarVisible) {
        this.screenshotView.setImageBitmap(screenshot);
        this.rootView.requestFocus();

        // If a previous set is still running, ending it runs its end listener, which reports
        // success and removes the overlay view, so the view is no longer attached when it is added
        // below; its listeners are dropped afterwards.
        if (this.animatorSet != null) {
            this.animatorSet.end();
            this.animatorSet.removeAllListeners();
        }
        this.windowManager.addView(rootView, layoutParams);
        ValueAnimator flashAnimator = createFlashAnimator();
        ValueAnimator zoomAnimator = createZoomAnimator(screenshotLayoutWidth, screenshotLayoutHeight, statusBarVisible, navBarVisible);

        this.animatorSet = new AnimatorSet();
        // The flash animator runs to completion before the zoom animator starts, and the zoom
        // animator then waits out its own 500 ms start delay.
        this.animatorSet.playSequentially(flashAnimator, zoomAnimator);
        // Runs once, after both animators. It reports success before removing the window, then
        // drops the bitmap from the field and from the view.
        this.animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                notifyDone();
                windowManager.removeView(rootView);
                screenshot = null;
                screenshotView.setImageBitmap(null);
            }
        });

        this.rootView.post(new Runnable() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void run() {
                shutterSound.play(MediaActionSound.SHUTTER_CLICK);
                // The layer is built up front so that the per-frame scale and alpha changes draw
                // from a cached layer; the zoom animator's end listener turns it off again.
                screenshotView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                screenshotView.buildLayer();
                animatorSet.start();
            }
        });
    }

    /**
     * Builds the 430 ms first phase, in which one 0→1 value drives three things: a flash that
     * peaks and fades early, a linear fade-in of the screenshot, and a shrink with background
     * dimming that starts at the flash peak.
     */
    private ValueAnimator createFlashAnimator() {
        final float SCREENSHOT_FLASH_TO_PEAK_DURATION = 130f;
        final float SCREENSHOT_DROP_IN_DURATION = 430f;
        final float BACKGROUND_ALPHA = 0.5f;
        final float SCREENSHOT_SCALE = 1f;
        final float SCREENSHOT_DROP_IN_MIN_SCALE = SCREENSHOT_SCALE * 0.725f;

        // 130 / 430 ≈ 0.302 of the phase is the flash rise, and the whole flash lasts twice that,
        // about 0.605.
        final float flashPeakDurationPct = SCREENSHOT_FLASH_TO_PEAK_DURATION / (SCREENSHOT_DROP_IN_DURATION);
        final float flashDurationPct = 2f * flashPeakDurationPct;

        Interpolator flashAlphaInterpolator = new Interpolator() {
            @Override
            public float getInterpolation(float x) {
                // Flash the flash view in and out quickly
                if (x <= flashDurationPct) {
                    // A half sine over 0..0.605: alpha is 0 at the start, 1 at x ≈ 0.302 and 0
                    // again at x ≈ 0.605, and it stays 0 after that.
                    return (float) Math.sin(Math.PI * (x / flashDurationPct));
                }
                return 0;
            }
        };
        Interpolator scaleInterpolator = new Interpolator() {
            @Override
            public float getInterpolation(float x) {
                // We start scaling when the flash is at it's peak
                if (x < flashPeakDurationPct) {
                    return 0;
                }
                // Stays 0 until the flash peak, then rises linearly to 1 at x = 1; for example, x
                // = 0.651 gives (0.651 − 0.302) / 0.698 ≈ 0.5.
                return (x - flashPeakDurationPct) / (1f - flashPeakDurationPct);
            }
        };
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setDuration((int) SCREENSHOT_DROP_IN_DURATION);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Resets every view to its starting state at the start of the phase, so a reused
                // overlay does not begin with values left from the previous run.
                backgroundView.setAlpha(0f);
                backgroundView.setVisibility(View.VISIBLE);
                screenshotView.setAlpha(0f);
                screenshotView.setTranslationX(0f);
                screenshotView.setTranslationY(0f);
                screenshotView.setScaleX(SCREENSHOT_SCALE + scale);
                screenshotView.setScaleY(SCREENSHOT_SCALE + scale);
                screenshotView.setVisibility(View.VISIBLE);
                flashView.setAlpha(0f);
                flashView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The flash view can be hidden here because its alpha has already been 0 since x ≈
                // 0.605.
                flashView.setVisibility(View.GONE);
            }
        });
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (Float) animation.getAnimatedValue();
                // The scale goes from 1 + scale down to 0.725 + scale as the shrink curve goes
                // from 0 to 1; halfway through the shrink it is 0.8625 + scale.
                float scaleT = SCREENSHOT_SCALE + scale - scaleInterpolator.getInterpolation(t) * (SCREENSHOT_SCALE - SCREENSHOT_DROP_IN_MIN_SCALE);
                // The background dims to at most 0.5 alpha in step with the shrink.
                backgroundView.setAlpha(BACKGROUND_ALPHA * scaleInterpolator.getInterpolation(t));
                screenshotView.setAlpha(t);
                screenshotView.setScaleX(scaleT);
                screenshotView.setScaleY(scaleT);
                flashView.setAlpha(flashAlphaInterpolator.getInterpolation(t));
            }
        });
        return anim;
    }

    /**
     * Builds the exit phase. It starts 500 ms after the flash phase ends, and at its end it hides
     * both views and drops the hardware layer. With both bars visible, the screenshot shrinks
     * further, fades and slides toward the top-left over 430 ms. Otherwise it only shrinks
     * slightly and fades over 320 ms.
     */
    private ValueAnimator createZoomAnimator(int screenshotLayoutWidth, int screenshotLayoutHeight, boolean statusBarVisible, boolean navBarVisible) {
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setStartDelay(500);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                backgroundView.setVisibility(View.GONE);
                screenshotView.setVisibility(View.GONE);
                screenshotView.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });

        if (statusBarVisible && navBarVisible) {
            final float BACKGROUND_ALPHA = 0.5f;
            final float SCREENSHOT_SCALE = 1;
            final float SCREENSHOT_ZOOM_MIN_SCALE = SCREENSHOT_SCALE * 0.45f;
            final float PREVIEW_ZOOM_MIN_SCALE = SCREENSHOT_SCALE * 0.725f;

            // Half the screen size minus the padding, negated: on a 1080 × 1920 screen with 20 px
            // padding this gives dx = −520 and dy = −940.
            final float screenshotDx = -(screenshotLayoutWidth - 2 * this.padding) / 2;
            final float screenshotDy = -(screenshotLayoutHeight - 2 * this.padding) / 2;
            // The slide that goes with a scale of 0.45 is d × (1 − 0.45), so −286 and −517 in the
            // example above; the view covers it linearly in t.
            final PointF dropOutRecipientDelta = new PointF(screenshotDx - screenshotDx * SCREENSHOT_ZOOM_MIN_SCALE,
                    screenshotDy - screenshotDy * SCREENSHOT_ZOOM_MIN_SCALE);

            final float zoomOutDurationPct = 0.8604651f;

            final Interpolator zoomAlphaInterpolator = new Interpolator() {
                @Override
                public float getInterpolation(float x) {
                    // Ease out, then hold at the end
                    if (x < zoomOutDurationPct) {
                        // Quadratic ease-out that reaches 1 at x = 0.8604651 and holds there; for
                        // example, x ≈ 0.43 gives 1 − 0.5² = 0.75.
                        return (float) (1 - Math.pow(1 - x / zoomOutDurationPct, 2));
                    }
                    return 1f;
                }
            };
            anim.setDuration(430);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float t = (Float) animation.getAnimatedValue();
                    // Needs to pause for a bit and then drop out
                    float zoomScale = PREVIEW_ZOOM_MIN_SCALE + scale - zoomAlphaInterpolator.getInterpolation(t) * (PREVIEW_ZOOM_MIN_SCALE - SCREENSHOT_ZOOM_MIN_SCALE);
                    backgroundView.setAlpha(BACKGROUND_ALPHA * (1f - t));
                    screenshotView.setAlpha(1f - zoomAlphaInterpolator.getInterpolation(t));
                    screenshotView.setScaleX(zoomScale);
                    screenshotView.setScaleY(zoomScale);
                    screenshotView.setTranslationX(dropOutRecipientDelta.x * t);
                    screenshotView.setTranslationY(dropOutRecipientDelta.y * t);
                }
            });
        } else {
            // The scale goes linearly from 0.725 + scale to 0.6 + scale. Screenshot alpha goes
            // from 1 to 0 and background alpha from 0.5 to 0, with no slide.
            float delta = 0.725f;
            anim.setDuration(320);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float t = (Float) animation.getAnimatedValue();
                    float fadeScale = delta + scale - t * 0.125f;
                    backgroundView.setAlpha((1f - t) * 0.5f);
                    screenshotView.setAlpha(1f - t);
                    screenshotView.setScaleX(fadeScale);
                    screenshotView.setScaleY(fadeScale);
                }
            });
        }
        return anim;
    }

    /**
     * Reports failure only when a callback was given; takeScreenshot uses it when it receives no
     * bitmap.
     */
    private void notifyFailed(Context context) {
        if (callback != null) {
            callback.onFinished(false);
        }
    }

    /**
     * Called from the animator set's end listener, before the overlay window is removed.
     */
    private void notifyDone() {
        if (callback != null) {
            callback.onFinished(true);
        }
    }
}

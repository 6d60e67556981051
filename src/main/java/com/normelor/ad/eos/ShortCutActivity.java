/*
 * Runs an animated memory-cleanup screen: a spinning image turns while a rocket image jitters
 * through tweens, and a background thread kills the background processes of installed packages and
 * measures the change in available memory. A timer thread feeds elapsed time to the TweenManager
 * on the UI thread, and a separate thread queues a new jitter tween every 80 ms. The cleanup
 * thread and a two-second timer each raise counter on the UI thread, and only the second arrival
 * starts the finish sequence: the rocket flies up, the freed size appears, the static listener is
 * told, and a background tap closes the screen. onStop stops both loops and drops pending posts,
 * so the screen never survives leaving the foreground.
 */
package com.normelor.ad.eos;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normelor.ad.eos.tweenengine.Tween;
import com.normelor.ad.eos.tweenengine.TweenEquation;
import com.normelor.ad.eos.tweenengine.TweenManager;

import java.text.DecimalFormat;
import java.util.List;

public class ShortCutActivity extends Activity {

    // Fields
    FrameLayout backgroundLayout;
    /**
     * The view fields are null until initViews runs inside onCreate, so nothing may touch them
     * earlier.
     */
    ImageView rotatingImage;
    ImageView rocketImage;
    LinearLayout textLayout;
    TextView sizeText;
    private Handler handler;
    /**
     * Volatile because the timer thread polls it and onStop clears it from the UI thread.
     */
    private volatile boolean running;
    /**
     * Changed only on the UI thread, once by the cleanup callback and once by the two-second shake
     * timer; the value 2 means both phases are done.
     */
    private int counter;
    /**
     * Volatile so the jitter loop on its own thread sees the UI thread clear it and exits after at
     * most one more pass.
     */
    private volatile boolean shaking;
    private TweenManager tweenManager;
    private Animation rotateAnimation, zoomAnimation;
    /**
     * Written by the cleanup thread before it posts to the UI thread, and read only when the
     * finish sequence formats it.
     */
    private long freedMemory;
    /**
     * The "#" pattern prints no fraction digits, so every unit shown by formatSize is a rounded
     * whole number.
     */
    private static DecimalFormat sizeFormat = new DecimalFormat("#");

    protected void initViews() {// 布局

        backgroundLayout = (FrameLayout) findViewById(Resources2.Id.short_backg);
        rotatingImage = (ImageView) findViewById(Resources2.Id.short_zhuan);
        rocketImage = (ImageView) findViewById(Resources2.Id.short_huojian);
        textLayout = (LinearLayout) findViewById(Resources2.Id.short_text);
        sizeText = (TextView) findViewById(Resources2.Id.short_size);

    }

    /**
     * Static, so one listener is shared by every instance and stays set until replaced; it is
     * called when the text zoom ends.
     */
    public static FinishListener listener;//监听实现类

    public static void setListener(FinishListener listener) {
        ShortCutActivity.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Resources2.Layout.layout_short_cut);

        // Initialize views
        initViews();

        // Initialize animations
        rotateAnimation = AnimationUtils.loadAnimation(this, Resources2.Anim.rotate_zheng);// 旋转1
        // Loaded now but started only in playFinishAnimation, on the text layout.
        zoomAnimation = AnimationUtils.loadAnimation(this, Resources2.Anim.fang);
        rotatingImage.startAnimation(rotateAnimation);

        // Initialize tween manager and handler
        tweenManager = new TweenManager();
        // Created on the UI thread, so its delayed posts, including the shake timer's counter
        // increment, run on the UI thread even when posted from another thread.
        handler = new Handler();

        // Setup TweenManager accessors
        Tween.registerAccessor(ImageView.class, new ImageViewAccessor());

        // Start running timer
        running = true;
        // The timer must be running before any shake tweens are queued, since the manager only
        // advances when update is called.
        startTimer();

        // Start shaking after 500ms delay
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The 500 ms delay lets layout finish first, so the rocket's getTop and getLeft
                // read real positions instead of zero.
                startShaking();
            }
        }, 500);

        // Clean memory in a background thread
        new Thread(new Runnable() {
            public void run() {
                // Kill background processes and measure freed memory
                runCleanup(ShortCutActivity.this);

                //  Increment counter
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Raising the counter on the UI thread keeps it from racing with the
                        // increment posted by the shake timer.
                        counter++;
                        playFinishAnimation();
                    }
                });
            }
        }).start();
    }


    /**
     * Turns a byte count into a whole number with a B, K, M or G suffix, dividing by powers of
     * 1024; for example 3072 gives 3072/1024.0 = 3.0, shown as "3K", and 5,000,000 gives about
     * 4.77 MB, shown as "5M".
     */
    public static String formatSize(long byteCount) {
        StringBuffer sizeStr = new StringBuffer();
        String amount;
        // Zero or a negative change, which cleanMemory returns when available memory fell, yields
        // an empty string, so the text view shows no size.
        if (byteCount <= 0) {
            amount = "";
        } else if (byteCount < 1024) {
            sizeStr.append(byteCount);
            sizeStr.append("B");
            amount = sizeStr.toString();
        } else if (byteCount < 1048576) {
            sizeStr.append(sizeFormat.format(byteCount / 1024.0));
            sizeStr.append("K");
            amount = sizeStr.toString();
        } else if (byteCount < 1073741824) {
            sizeStr.append(sizeFormat.format(byteCount / (1024.0 * 1024)));
            sizeStr.append("M");
            amount = sizeStr.toString();
        } else {
            sizeStr.append(sizeFormat.format(byteCount / (1024.0 * 1024 * 1024)));
            sizeStr.append("G");
            amount = sizeStr.toString();
        }
        return amount;
    }


    /**
     * Start finish animation
     */
    private void playFinishAnimation() {
        // Called once by each phase, so the first call does nothing and the second, with counter
        // at 2, runs the sequence once; after onStop sets counter to 0, stale calls cannot reach
        // 2.
        if (counter == 2) { // Both cleanup and shaking finished
            // Stop rotating image
            rotatingImage.clearAnimation();
            rotatingImage.setVisibility(View.INVISIBLE);

            // Stop shaking
            shaking = false;

            // Reset rocket image size
            rocketImage.setScaleX(1.0f);
            // Jitter tweens leave the rocket at 0.8 scale, so it is restored to full size before
            // the fly-off.
            rocketImage.setScaleY(1.0f);

            sizeText.setText(formatSize(freedMemory));

            // Initialize rocket fly animation
            ObjectAnimator animator = ObjectAnimator.ofFloat(rocketImage, View.TRANSLATION_Y, 0, -2000);
            // Moves the rocket 2000 pixels up from its layout position in 400 ms, which in
            // practice takes it off screen.
            animator.setDuration(400);
            animator.start();

            // Initialize zoom animation
            textLayout.startAnimation(zoomAnimation);
            // Made visible after the zoom starts, so the text appears already under the
            // animation's transform.
            textLayout.setVisibility(View.VISIBLE);

            zoomAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The background tap that closes the screen is only wired up after the zoom
                    // ends, so the user cannot close it during the reveal.
                    if (listener != null) {
                        listener.onFinished(ShortCutActivity.this);
                    }

                    // Add background click to exit Activity
                    backgroundLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });


        }
    }

    /**
     * Cleans memory and stores the freed amount
     */
    private void runCleanup(Context context) {
        // Clean memory
        freedMemory = cleanMemory(context);
    }

    /**
     * Returns available memory after killing minus available memory before, sampled through
     * ActivityManager.MemoryInfo.availMem; the result is negative when memory fell meanwhile.
     */
    public long cleanMemory(Context context) {
        ActivityManager activityManager = (ActivityManager)
                context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        long memorySize = getAvailMemory(activityManager);

        // Flag 0 requests only basic package data, which is enough because only packageName is
        // read.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        int countProcess = 0;
        for (PackageInfo packageInfo : packages) {
            // Skips empty names, this app's own package and two listed launcher packages; every
            // other installed package has its background processes killed, which requires the
            // KILL_BACKGROUND_PROCESSES permission.
            if (!TextUtils.isEmpty(packageInfo.packageName) && !packageInfo.packageName.equals
                    (context.getPackageName()) && !packageInfo.packageName.equals
                    ("com.pop.launcher") && !packageInfo.packageName.equals("com.oppo.launcherSystem")) {
                activityManager.killBackgroundProcesses(packageInfo.packageName);
                countProcess++;
            }
        }
        // For example 1.2 GB available before and 1.5 GB after gives about 300 MB, which
        // formatSize shows as "286M" because it divides by 1024 twice.
        memorySize = getAvailMemory(activityManager) - memorySize;

        return memorySize;
    }

    /**
     * Fills a fresh MemoryInfo on each call, so the two samples in cleanMemory do not share state.
     */
    private long getAvailMemory(ActivityManager manager) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(mi);
        return mi.availMem;
    }

    /**
     * Start shaking
     */
    private void startShaking() {
        // Get original positions
        final float originalY = rocketImage.getTop();
        // Left and top are the layout position before any translation, so every jitter centers on
        // the rocket's resting place.
        final float originalX = rocketImage.getLeft();
        // Set before the thread starts, so the loop condition is already true on its first check.
        shaking = true;

        // Launch new shaking thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Count the shaking phase as done after 2 seconds
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread through the handler, two seconds after the shake
                        // thread starts, marking the shake phase done whatever the jitter loop is
                        // doing.
                        counter++;
                        playFinishAnimation();
                    }
                }, 2000);

                // Each pass picks offsets from -8 to 7 pixels, since (int)(random*16) is 0 to 15,
                // and queues an 80 ms tween to that spot at 0.8 scale and full alpha.
                while (shaking) {
                    // Calculate random positions
                    int randomX = (int) (Math.random() * 16) - 8;
                    int randomY = (int) (Math.random() * 16) - 8;

                    try {
                        // The 80 ms sleep matches the tween length, so each move roughly ends as
                        // the next begins.
                        Thread.sleep(80);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }

                    // Create new tween
                    Tween.to(rocketImage, 1, .08f)
                            .target(originalX + randomX, originalY + randomY, .8f, 1.0f).ease(TweenEquation.QUAD_INOUT).delay(0F).start(tweenManager);
                }
            }
        }).start();
    }


    /**
     * Starts the timer update thread
     */
    private void startTimer() {
        // Acts as the frame clock for the tween engine: about every 16 ms it posts the seconds
        // elapsed since the last pass to the UI thread, where the manager advances its tweens.
        new Thread(new Runnable() {
            private long lastTime = -1L;

            @Override
            public void run() {
                // Run until stopped
                while (running) {
                    // The first pass only records a start time, so the first update never gets a
                    // delta measured from zero.
                    if (lastTime > 0L) {
                        final long timestamp = System.currentTimeMillis();
                        // For example, passes 17 ms apart give 17/1000 = 0.017 seconds for that
                        // update.
                        final float deltaTime = (timestamp - lastTime) / 1000.0f;

                        // Post runnable to UI thread to update animations
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Update TweenManager
                                tweenManager.update(deltaTime);
                            }
                        });
                        // Reset last time to this timestamp
                        lastTime = timestamp;
                    } else {
                        lastTime = System.currentTimeMillis();
                    }

                    // Sleep for a short while
                    try {
                        // About 16 ms between passes gives roughly 60 updates per second; an
                        // interrupt only ends the sleep early, and the loop continues while
                        // running stays true.
                        Thread.sleep(16);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }).start();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the timer and shake loops and their pending start, resets the completion count
        // and closes the screen whenever it leaves the foreground.
        counter = 0;
        running = false;
        shaking = false;
        // Passing null removes every pending post on this handler, so a delayed shake start or
        // counter increment cannot run after the screen has stopped.
        handler.removeCallbacksAndMessages(null);
        finish();
    }

    public interface FinishListener {
        public void onFinished(Context context);
    }

}

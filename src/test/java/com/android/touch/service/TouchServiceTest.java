/*
 * Drives TouchService through Robolectric by starting it with an "operator" extra, then sending
 * more commands to the same instance. Each test then inspects what came out: the windows in the
 * shadow window manager, the activities and services started, the broadcasts and the
 * notifications. The main looper and choreographer are stepped by hand, so a test decides when
 * posted work and animation frames run. Shared inputs are the "touch" SharedPreferences and the
 * static projection intent set through setProjectionIntent; both must be set before the command
 * that reads them. The last tests do the same for OpenService's notification.
 */
package com.android.touch.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimatorSet;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ImageReader;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.android.touch.TestSupport;
import com.android.touch.activity.HomeActivity;
import com.android.touch.activity.MainActivity;
import com.android.touch.activity.MyPhotoActivity;
import com.android.touch.util.ScreenshotOverlay;
import com.android.touch.view.FloatStateView;
import com.eosmobi.assistive.touch.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The float button, screenshot and notification jobs of TouchService and OpenService. */
@RunWith(RobolectricTestRunner.class)
public class TouchServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of this manager keeps every added view in the order it was added; windows() reads
     * that list.
     */
    private final WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() {
        TestSupport.freshProcess();
    }

    /**
     * Runs create() and then startCommand with flags 0 and startId 1, and returns the live
     * instance so later commands reach the same service.
     */
    private TouchService start(String operator) {
        return Robolectric.buildService(TouchService.class,
                new Intent(app, TouchService.class).putExtra("operator", operator)).create().startCommand(0, 1).get();
    }

    private void send(TouchService service, String operator) {
        // Calls onStartCommand directly rather than through a controller, so the command reaches
        // the instance returned by start.
        service.onStartCommand(new Intent(app, TouchService.class).putExtra("operator", operator), 0, 2);
    }

    private List<View> windows() {
        // Index 0 is the first window the service added, which the tests treat as the full-screen
        // strip; the last index is the newest overlay.
        return ((ShadowWindowManagerImpl) shadowOf(windowManager)).getViews();
    }

    /**
     * Returns the first FloatStateView among the windows, or null when the service never added it
     * or has removed it.
     */
    private View floatButton() {
        for (View view : windows()) {
            if (view instanceof FloatStateView) {
                return view;
            }
        }
        return null;
    }

    private void touch(View view, int action, float x, float y) {
        // Both times are 0 and meta state is 0; x and y are relative to the view, and the event
        // goes straight to the view without window routing.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void idle() {
        // Runs only tasks already due, without moving the looper clock; tests that need delayed
        // work call idleFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences.Editor prefs() {
        // Tests call commit() on this editor, so the value is written before the next command
        // reads it.
        return app.getSharedPreferences("touch", Context.MODE_PRIVATE).edit();
    }

    @Test
    public void floatButtonTapOpensCircleMenuAndDragMovesIt() {
        start("open");
        View button = floatButton();
        assertEquals(View.VISIBLE, button.getVisibility());

        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        touch(button, MotionEvent.ACTION_UP, 10, 10);
        // A DOWN and UP at the same point count as a tap and start the circle menu.
        Intent menu = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), menu.getComponent().getClassName());
        // NEW_TASK is required because the start comes from a service context rather than an
        // activity.
        assertTrue((menu.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // The assertions below read this same object, so they pass only if the service writes the
        // new position into the button's own layout params.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) button.getLayoutParams();
        int x = params.x;
        int y = params.y;
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        touch(button, MotionEvent.ACTION_MOVE, 110, 210);
        touch(button, MotionEvent.ACTION_UP, 110, 210);
        // The finger moved from (10,10) to (110,210), so the window must shift by exactly that
        // delta: 100 across and 200 down.
        assertEquals(x + 100, params.x);
        assertEquals(y + 200, params.y);
        // An UP that ends a drag must not count as a tap.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void hiddenTouchShowsNoFloatButtonAndMainResumeRemovesIt() {
        TouchService service = start("open");
        assertNotNull(floatButton());

        prefs().putBoolean("is_hide_touch", true).commit();
        // main_resume re-reads the stored setting and takes the button away; the later "open" must
        // not add it back.
        send(service, "main_resume");
        assertNull(floatButton());
        send(service, "open");
        assertNull(floatButton());
    }

    @Test
    public void fullScreenStripHidesFloatButtonAndShorterStripShowsItAgain() {
        start("open");
        View strip = windows().get(0);
        // Laying the strip out at its full height is what hides the float button.
        strip.requestLayout();
        idle();
        assertEquals(View.GONE, floatButton().getVisibility());

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) strip.getLayoutParams();
        // Making the strip shorter than its laid-out height makes the button visible again.
        params.height = strip.getHeight() - 24;
        windowManager.updateViewLayout(strip, params);
        idle();
        assertEquals(View.VISIBLE, floatButton().getVisibility());
    }

    @Test
    public void floatButtonDrawsStoredIcon() {
        TouchService service = start("open");
        prefs().putInt("icon", 3).commit();
        // main_resume makes the service pick up the new icon value.
        send(service, "main_resume");

        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        floatButton().draw(canvas);
        // The shadow canvas records draw calls as text. The trailing space stops a name such as
        // icons30 from matching icons3. The description is also passed as the failure message.
        assertTrue(shadowOf(canvas).getDescription(), shadowOf(canvas).getDescription().contains("drawable/icons3 "));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void captureSavesPngTellsScannerAnimatesAndNotifies() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // AsyncTask work runs inline on the calling thread, so idle() below completes the capture.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TouchService service = start("open");
        // A non-null consent intent; the null case is covered by
        // captureWithoutConsentEndsAndBringsTheFloatButtonBack.
        TouchService.setProjectionIntent(new Intent());

        send(service, "capture");
        View button = floatButton();
        // The button is already hidden when the command returns, before any looper task has run.
        assertEquals(View.GONE, button.getVisibility());
        // With frames paused, the screenshot overlay's animation cannot finish, so the overlay is
        // still present for the checks below.
        ShadowChoreographer.setPaused(true);
        idle();

        File[] shots = new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots").listFiles();
        // Exactly one file must appear in Pictures/Screenshots, so a capture writes one shot.
        assertEquals(1, shots.length);
        assertTrue(shots[0].getName().endsWith(".png"));
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        byte[] bytes = Files.readAllBytes(shots[0].toPath());
        Bitmap png = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // The PNG must match the full display size in pixels.
        assertEquals(metrics.widthPixels, png.getWidth());
        assertEquals(metrics.heightPixels, png.getHeight());

        // The scan request is expected as the first broadcast and must carry the saved file's Uri.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(shots[0]), scan.getData());

        // The result notification is posted under id 1; its tap must open MyPhotoActivity.
        Notification done = shadowOf(notifications).getNotification(1);
        assertEquals(app.getString(R.string.capture_ok), done.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MyPhotoActivity.class.getName(),
                shadowOf(done.contentIntent).getSavedIntent().getComponent().getClassName());

        View overlay = windows().get(windows().size() - 1);
        assertNotNull(overlay.findViewById(R.id.global_screenshot));
        assertEquals(View.GONE, button.getVisibility());
        // Letting frames and two seconds of looper time run ends the animation; the overlay must
        // then be gone and the button shown again.
        ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(windows().contains(overlay));
        assertEquals(View.VISIBLE, button.getVisibility());
    }

    @Test
    public void captureWaitsForMirroredFrame() {
        List<Runnable> tasks = new ArrayList<>();
        // AsyncTask runnables are only collected, never run, so the test can count how many the
        // capture queued.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        TouchService service = start("open");
        TouchService.setProjectionIntent(new Intent());

        send(service, "capture");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // No task may be queued while no frame has reached the reader's surface.
        assertTrue(tasks.isEmpty());

        // Posting one frame to the private imageReader's surface stands for a mirrored screen
        // frame; within 30 ms exactly one task must be queued.
        Surface surface = TestSupport.<ImageReader>field(service, "imageReader").getSurface();
        Canvas frame = surface.lockCanvas(null);
        frame.drawColor(Color.RED);
        surface.unlockCanvasAndPost(frame);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        assertEquals(1, tasks.size());
    }

    @Test
    public void screenshotShrinksSmoothlyFromTheFlashPeak() {
        ScreenshotOverlay overlay = new ScreenshotOverlay(app);
        // Pausing frames keeps the animator from moving by itself; the loop drives it by hand.
        ShadowChoreographer.setPaused(true);
        overlay.takeScreenshot(Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888), null, true, true);
        idle();
        View root = windows().get(windows().size() - 1);
        View shot = root.findViewById(R.id.global_screenshot);
        float last = Float.MAX_VALUE;
        // There are 44 samples from 0 to 430 ms. At each one the background alpha must stay within
        // 0 to 0.5, and the screenshot's scaleX must never be larger than at the previous sample.
        // Starting from Float.MAX_VALUE lets the first sample pass.
        for (int ms = 0; ms <= 430; ms += 10) {
            TestSupport.<AnimatorSet>field(overlay, "animatorSet").setCurrentPlayTime(ms);
            float alpha = root.findViewById(R.id.global_screenshot_background).getAlpha();
            assertTrue("background alpha " + alpha + " at " + ms, alpha >= 0f && alpha <= 0.5f);
            assertTrue("scale grows at " + ms, shot.getScaleX() <= last);
            last = shot.getScaleX();
        }
    }

    @Test
    public void captureWithoutConsentEndsAndBringsTheFloatButtonBack() {
        TouchService service = start("open");
        // Without a consent intent, capture cannot proceed.
        TouchService.setProjectionIntent(null);

        send(service, "capture");
        assertEquals(View.GONE, floatButton().getVisibility());
        // Frames are paused, so the button's return within 300 ms must come from looper tasks, not
        // animation frames.
        ShadowChoreographer.setPaused(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, floatButton().getVisibility());
    }

    @Test
    public void destroyedServiceTakesItsFullScreenStripAway() {
        TouchService service = start("open");
        View strip = windows().get(0);

        // onDestroy is called directly, and the strip added at start must leave the window
        // manager.
        service.onDestroy();
        assertFalse(windows().contains(strip));
    }

    @Test
    public void stopPostsOngoingNotificationWhoseTapRestartsService() {
        start("stop");
        // The "stop" command posts an ongoing notification under id 0.
        Notification ongoing = shadowOf(notifications).getNotification(0);
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // This drops the start recorded by start(), so the next started service comes from the
        // click below.
        shadowOf(app).clearStartedServices();

        // Applying the RemoteViews into a parent inflates real views; clicking the open button
        // fires its pending intent.
        ongoing.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.open).performClick();
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(TouchService.class.getName(), restart.getComponent().getClassName());
        // The restart carries no operator extra.
        assertNull(restart.getStringExtra("operator"));
    }

    @Test
    public void openServicePostsNotificationWhoseTapOpensHome() {
        Robolectric.buildService(OpenService.class, new Intent(app, OpenService.class).putExtra("open", "open"))
                .create().startCommand(0, 1);
        Notification ongoing = shadowOf(notifications).getNotification(0);
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        ongoing.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.open).performClick();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The HomeActivity intent from the notification carries operator "open".
        assertEquals("open", home.getStringExtra("operator"));
    }

    @Test
    public void openServiceWithoutExtraPostsNothing() {
        Robolectric.buildService(OpenService.class, new Intent(app, OpenService.class)).create().startCommand(0, 1);
        // Without the "open" extra, OpenService posts no notification at all.
        assertEquals(0, shadowOf(notifications).size());
    }
}

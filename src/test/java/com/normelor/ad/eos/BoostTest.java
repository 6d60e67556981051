/*
 * Tests the boost flow, from the circle menu's centre button through ShortCutActivity's rocket
 * shake and memory cleanup to the praise dialog that appears from the second finished run. Because
 * parts of the flow are timed, the tests poll: they sleep 20 ms of wall time and run due
 * main-looper tasks, repeating until the expected change shows or 100 tries pass. Other tests
 * check this package's demo MainActivity, the byte formatting in formatSize, and the tween
 * engine's timing. The static ShortCutActivity.listener is reset before each test because static
 * fields outlive test instances.
 */
package com.normelor.ad.eos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.touch.TestSupport;
import com.eosmobi.assistive.touch.R;
import com.normelor.ad.eos.tweenengine.Tween;
import com.normelor.ad.eos.tweenengine.TweenEquation;
import com.normelor.ad.eos.tweenengine.TweenManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BoostTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.freshProcess();
        ShortCutActivity.listener = null;
    }

    @Test
    public void rocketFromCircleMenuCentreBoostsAndAsksForPraiseFromSecondFinish() throws Exception {
        // Installs a second package; the shadow ActivityManager records the last package given to
        // killBackgroundProcesses, which the end of the test reads back.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app.getPackageManager()).installPackage(other);

        runRocket();
        // The first finished run shows no praise dialog and stores inTimes as 1; the second run
        // must show the dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, app.getSharedPreferences("touch", Context.MODE_PRIVATE).getInt("inTimes", 0));

        runRocket();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        assertEquals("com.example.other", shadowOf(am).getBackgroundPackage());
    }

    private void runRocket() throws Exception {
        // The fully qualified name selects the circle-menu activity, since this package has its
        // own MainActivity.
        com.android.touch.activity.MainActivity menu =
                Robolectric.buildActivity(com.android.touch.activity.MainActivity.class).setup().get();
        // Clicking the centre view must finish the menu and start ShortCutActivity; that started
        // intent is then used to launch it.
        menu.findViewById(R.id.zhongxinyuan).performClick();
        assertTrue(menu.isFinishing());
        Intent boost = shadowOf(app).getNextStartedActivity();
        assertEquals(ShortCutActivity.class.getName(), boost.getComponent().getClassName());

        ActivityController<ShortCutActivity> controller =
                Robolectric.buildActivity(ShortCutActivity.class, boost).setup();
        ShortCutActivity activity = controller.get();
        ImageView rocket = (ImageView) activity.findViewById(Resources2.Id.short_huojian);
        idle(500);
        float startX = rocket.getX();
        float startY = rocket.getY();
        // Polls until the rocket leaves its start position, stopping at once on the first move.
        for (int i = 0; i < 100 && rocket.getX() == startX && rocket.getY() == startY; i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertTrue("the rocket shakes", rocket.getX() != startX || rocket.getY() != startY);

        View text = activity.findViewById(Resources2.Id.short_text);
        for (int i = 0; i < 100 && text.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            // Each try also moves the looper clock on by 100 ms, so delayed posts are reached.
            idle(100);
        }
        assertEquals(View.VISIBLE, text.getVisibility());
        idle(500);
        // The test calls cleanMemory again itself, so this check relies on a repeated call giving
        // the same value as the one shown.
        assertEquals(ShortCutActivity.formatSize(activity.cleanMemory(activity)),
                ((TextView) activity.findViewById(Resources2.Id.short_size)).getText().toString());

        activity.findViewById(Resources2.Id.short_backg).performClick();
        assertTrue(activity.isFinishing());
        // The activity is then walked through the rest of its lifecycle before the next run builds
        // a new one.
        controller.pause().stop().destroy();
    }

    @Test
    public void leavingBeforeTheShakeEndsStopsTheShakeLoop() throws Exception {
        ActivityController<ShortCutActivity> controller = Robolectric.buildActivity(ShortCutActivity.class).setup();
        idle(600);
        for (int i = 0; i < 100 && TestSupport.<Integer>field(controller.get(), "counter") == 0; i++) {
            Thread.sleep(20);
            idle(0);
        }
        // counter must have reached 1 once cleanup is done.
        assertEquals("cleanup done", 1, (int) TestSupport.<Integer>field(controller.get(), "counter"));

        controller.pause().stop();
        idle(2000);
        // After pause and stop, two seconds of looper time must leave shaking false.
        assertFalse(TestSupport.<Boolean>field(controller.get(), "shaking"));
    }

    private static void idle(long millis) {
        // Moves the looper clock on by millis and runs what is due; idle(0) runs only tasks
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void demoScreenShowsItsLayoutAndStartsTheBoost() {
        MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Resources2's layout id must equal the generated R id, or the two resource tables would
        // disagree.
        assertEquals(Resources2.Layout.aaa, R.layout.aaa);
        assertEquals(ShortCutActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(demo.findViewById(android.R.id.content) != null);
    }

    @Test
    public void formatSizeStepsUnitsAtPowersOf1024() {
        // 0 gives an empty string, and sizes below 1024 keep bytes. 1536 is 1.5K and shows 2K, so
        // halves round up. 1048575 is 1023.999K and shows 1024K because the unit only steps at
        // 1048576. 5242880 is 5 × 1048576, giving 5M, and 1073741824 is 1024³, giving 1G.
        assertEquals("", ShortCutActivity.formatSize(0));
        assertEquals("1023B", ShortCutActivity.formatSize(1023));
        assertEquals("1K", ShortCutActivity.formatSize(1024));
        assertEquals("2K", ShortCutActivity.formatSize(1536));
        assertEquals("1024K", ShortCutActivity.formatSize(1048575));
        assertEquals("1M", ShortCutActivity.formatSize(1048576));
        assertEquals("5M", ShortCutActivity.formatSize(5242880));
        assertEquals("1G", ShortCutActivity.formatSize(1073741824L));
    }

    @Test
    public void tweenWaitsForItsDelayThenReachesItsTargetsAfterItsDuration() {
        ImageView view = new ImageView(app);
        Tween.registerAccessor(ImageView.class, new ImageViewAccessor());
        TweenManager manager = new TweenManager();
        // The tween has type 1, a 0.08 s duration and a 0.1 s delay. Its four targets land in x,
        // y, scaleY and alpha, as the asserts below show.
        Tween.to(view, 1, 0.08f).target(10f, 20f, 0.5f, 0.25f).ease(TweenEquation.QUAD_INOUT).delay(0.1f).start(manager);

        // After 0.09 s the tween is still inside its 0.1 s delay, so x is untouched.
        manager.update(0.09f);
        assertEquals(0f, view.getX(), 0f);
        // At 0.14 s the tween is 0.04 s into its 0.08 s run, so x lies strictly between 0 and 10.
        manager.update(0.05f);
        assertTrue(view.getX() > 0f && view.getX() < 10f);
        // At 0.19 s the tween is past its 0.18 s end, so every value sits exactly on its target.
        manager.update(0.05f);
        assertEquals(10f, view.getX(), 0f);
        assertEquals(20f, view.getY(), 0f);
        assertEquals(0.5f, view.getScaleY(), 0f);
        assertEquals(0.25f, view.getAlpha(), 0f);

        view.setX(3f);
        // A finished tween no longer writes, so the x set by hand is not overwritten with 10.
        manager.update(0.05f);
        assertNotEquals("a finished tween is dropped", 10f, view.getX(), 0f);
    }
}

/*
 * Drives MainActivity's circle menu under Robolectric. The main ring has five items; items 2 and 4
 * open rings of eight, the app favourites and the system toggles, and the centre zhongxinyuan goes
 * back. The tests cover locking through device admin, favourites picked through GetAppIdActivity
 * and kept in FavorDbHelper, toggles that change system services and follow their broadcasts, the
 * flashlight's white screen and torch, the transparency panel, ring layout and fling, and direct
 * calls on FavorDbHelper, SystemToggles and AppHelper. The helpers find item views by an id equal
 * to their index, and they idle the main looper after each click so that posted work runs.
 */
package com.android.touch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.touch.TestSupport;
import com.android.touch.favor.FavorDbHelper;
import com.android.touch.model.MenuItem;
import com.android.touch.receiver.AdminReceiver;
import com.android.touch.util.AppHelper;
import com.android.touch.util.SystemToggles;
import com.android.touch.view.AdminGuideDialog;
import com.android.touch.view.CircleMenuLayout;
import com.eosmobi.assistive.touch.R;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CircleMenuTest {

    private Application app;

    @Before
    public void setUp() {
        // Clears static singletons and the torch flag left by earlier tests, so each test starts
        // as a fresh process would.
        TestSupport.freshProcess();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void mainRingShowsFiveItemsCentreReturnsAndOutsideTapCloses() {
        MainActivity a = menu(null);
        assertMainRing(a);
        // Items 2 and 4 each swap in a ring of eight, and the centre always brings back the same
        // five items.
        for (int ring : new int[]{2, 4}) {
            click(a, ring);
            assertEquals(8, count(a));
            a.findViewById(R.id.zhongxinyuan).performClick();
            assertMainRing(a);
        }
        // The activity view stands for the area outside the ring, and tapping it finishes the
        // menu.
        a.findViewById(R.id.activity).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void lockAsksForAdminThenLocksOnceActive() {
        MainActivity a = menu(null);
        // Without an active admin, the lock item shows AdminGuideDialog instead of locking.
        click(a, 0);
        AdminGuideDialog dialog = (AdminGuideDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Confirming asks the system to add AdminReceiver as device admin and keeps the menu open
        // for the result.
        dialog.findViewById(R.id.admin_guide_confirm).performClick();
        IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.intent.getAction());
        ComponentName admin = new ComponentName(app, AdminReceiver.class);
        assertEquals(admin, ask.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertFalse(a.isFinishing());

        // With the admin marked active, the same item locks the device, records lock_on in the
        // touch prefs and closes the menu.
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
        click(a, 0);
        assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isDeviceLocked());
        assertTrue(prefs().getBoolean("lock_on", false));
        assertTrue(a.isFinishing());
    }

    @Test
    public void homeItemStartsHomeScreen() {
        MainActivity a = menu(null);
        click(a, 1);
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void favouriteIsPickedStoredShownLaunchedAndDeleted() {
        // Installs a package whose launcher activity resolves, so the favourite can be labelled
        // and launched.
        PackageInfo notes = install("com.example.notes");
        MainActivity a = menu(null);
        click(a, 2);
        // All eight favourite slots start as the jia placeholder.
        for (int i = 0; i < 8; i++) {
            assertEquals(R.drawable.jia, res(icon(a, i)));
        }
        click(a, 3);
        // Tapping an empty slot asks GetAppIdActivity for an app with request code 100, passing
        // slot index 3.
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(GetAppIdActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(100, pick.requestCode);
        assertEquals(3, pick.intent.getIntExtra("index", -1));
        // The result carries the chosen PackageInfo and the slot index back.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("pkg", notes).putExtra("index", 3));
        assertEquals("Notes", label(a, 3));
        ArrayList<MenuItem> rows = FavorDbHelper.getInstance(app).getFavorites();
        assertEquals(1, rows.size());
        // A favourite row keeps its slot in type and its package name in title.
        assertEquals(3, rows.get(0).type);
        assertEquals("com.example.notes", rows.get(0).title);

        // A second activity reads the saved row, so the slot survives a new menu.
        MainActivity b = menu(null);
        click(b, 2);
        assertEquals("Notes", label(b, 3));
        // A filled slot launches the chosen package instead of opening the picker.
        click(b, 3);
        assertEquals("com.example.notes", shadowOf(b).getNextStartedActivity().getComponent().getPackageName());
        // A long press deletes the row and resets the slot to the empty placeholder and an empty
        // label.
        icon(b, 3).performLongClick();
        assertTrue(FavorDbHelper.getInstance(app).getFavorites().isEmpty());
        assertEquals(R.drawable.jia, res(icon(b, 3)));
        assertEquals("", label(b, 3));
    }

    @Test
    public void settingsRingTogglesAndFollowsBroadcasts() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Starts from a normal ringer and automatic brightness (mode 1), which the first clicks
        // below move on from.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        MainActivity a = menu(null);
        click(a, 4);
        String[] labels = {app.getString(R.string.Bluetooth), "WIFI", app.getString(R.string.Bell),
                app.getString(R.string.Rotate), app.getString(R.string.Brightness), app.getString(R.string.Data),
                "GPS", app.getString(R.string.Flashlight)};
        for (int i = 0; i < 8; i++) {
            assertEquals(labels[i], label(a, i));
        }

        // One click moves a normal ringer to silent.
        click(a, 2);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(R.drawable.img_jingyin, res(icon(a, 2)));
        // Automatic brightness goes to the img_ level and switches the mode to manual (0).
        click(a, 4);
        assertEquals(R.drawable.img_, res(icon(a, 4)));
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        // Data opens the data-usage screen of the settings app, and GPS opens the location
        // settings.
        click(a, 5);
        assertEquals(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"),
                shadowOf(a).getNextStartedActivity().getComponent());
        click(a, 6);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

        assertTrue(wifi.isWifiEnabled());
        // Clicking wifi turns it off, but the icon still shows img_wifi_on; it changes only once
        // the wifi state broadcast below is handled.
        click(a, 1);
        assertFalse(wifi.isWifiEnabled());
        assertEquals(R.drawable.img_wifi_on, res(icon(a, 1)));
        // Both broadcasts are handled on the main looper, so idle must run before the icons are
        // checked. The ringer was changed outside the menu, and the menu still follows it to
        // vibrate.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        idle();
        assertEquals(R.drawable.img_wifi_off, res(icon(a, 1)));
        assertEquals(R.drawable.img_zhendong, res(icon(a, 2)));
        assertEquals(app.getString(R.string.Shake), label(a, 2));
    }

    @Test
    public void flashlightWhiteScreenRestoresBrightnessAndTorchStateOutlivesTheRing() {
        // A stored brightness of 100 is the level the white screen should restore.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        MainActivity a = menu(null);
        click(a, 4);
        // Without a camera flash feature, the flashlight item shows the white screen baipin at
        // full window brightness.
        click(a, 7);
        View whiteScreen = a.findViewById(R.id.baipin);
        assertEquals(View.VISIBLE, whiteScreen.getVisibility());
        assertEquals(1f, a.getWindow().getAttributes().screenBrightness, 0f);
        whiteScreen.performClick();
        // Tapping the white screen restores the stored level as a window fraction: 100 / 255 ≈
        // 0.392.
        assertEquals(100 / 255f, a.getWindow().getAttributes().screenBrightness, 1e-6f);

        // With a flash and camera 0 available, the same item switches the torch instead.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        click(a, 7);
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        // Closing and reopening the ring still shows the torch as on, so the state lives outside
        // the ring's views; a second tap turns it off.
        a.findViewById(R.id.zhongxinyuan).performClick();
        click(a, 4);
        assertEquals(R.drawable.img_shoudiantong_on, res(icon(a, 7)));
        click(a, 7);
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        assertEquals(R.drawable.img_shoudiantong_off, res(icon(a, 7)));
    }

    @Test
    public void transparencyPanelSetsAlphaWithFloorAndStoresOnRelease() {
        // The seekbar extra makes the transparency panel visible.
        MainActivity a = menu("visible");
        assertEquals(View.VISIBLE, a.findViewById(R.id.main_seekbar).getVisibility());
        SeekBar bar = (SeekBar) a.findViewById(R.id.main_seekbar_btn);
        TextView text = (TextView) a.findViewById(R.id.main_seekbar_tv);
        // 50 % gives alpha 127, which is 255 × 0.5 rounded down.
        bar.setProgress(50);
        assertEquals(127, a.menuLayout.getBackground().getAlpha());
        assertEquals("50%", text.getText().toString());
        // 10 % still shows as 10 %, but the alpha stops at 76, which is 255 × 0.3 rounded down.
        bar.setProgress(10);
        assertEquals(76, a.menuLayout.getBackground().getAlpha());
        assertEquals("10%", text.getText().toString());
        // Stopping the drag saves the level to the seekbar pref.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(10, prefs().getInt("seekbar", -1));

        // Without the extra the panel stays hidden, yet the saved 10 % is applied with the same
        // floor.
        MainActivity b = menu(null);
        assertEquals(View.GONE, b.findViewById(R.id.main_seekbar).getVisibility());
        assertEquals(76, b.menuLayout.getBackground().getAlpha());
    }

    @Test
    public void ringOfSevenComesBackToItsPlaceOnEveryLayout() {
        CircleMenuLayout ring = menu(null).menuLayout;
        ArrayList<MenuItem> seven = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            seven.add(new MenuItem(R.drawable.img_lock, "item" + i));
        }
        // 360 / 7 is not a whole number of degrees, so seven more layout passes must leave the
        // first item exactly where the first pass put it.
        ring.setMenuItemIconsAndTexts(seven);
        relayout(ring);
        View first = ring.findViewById(0);
        int left = first.getLeft();
        int top = first.getTop();
        for (int pass = 0; pass < 7; pass++) {
            relayout(ring);
        }
        assertEquals(left, first.getLeft());
        assertEquals(top, first.getTop());
    }

    @Test
    public void fastDragFlingsOnlyOnceTheFingerLifts() {
        CircleMenuLayout ring = menu(null).menuLayout;
        View first = ring.findViewById(0);
        // Touches are placed relative to the ring's centre, which is taken from its width for both
        // axes.
        float c = ring.getWidth() / 2f;
        touch(ring, MotionEvent.ACTION_DOWN, c + 100, c - 100);
        // Letting 20 ms pass before the move gives the drag a high speed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        touch(ring, MotionEvent.ACTION_MOVE, c + 120, c - 60);
        relayout(ring);
        int dragged = first.getLeft();

        touch(ring, MotionEvent.ACTION_MOVE, c + 125, c - 55);
        idle();
        relayout(ring);
        // A further fast move followed by an idle looper must not start a fling while the finger
        // is still down.
        assertEquals("no fling while the finger is down", dragged, first.getLeft());

        touch(ring, MotionEvent.ACTION_UP, c + 125, c - 55);
        // The fling starts when the finger lifts and moves the items during the idle.
        idle();
        relayout(ring);
        assertNotEquals(dragged, first.getLeft());
    }

    @Test
    public void favourDbAddsReadsInSlotOrderDeletesAndRefusesTakenSlot() {
        FavorDbHelper db = FavorDbHelper.getInstance(app);
        // Rows are keyed by slot: a second add for slot 1 is refused, and reads come back in slot
        // order even though slot 5 was added first.
        assertTrue(db.addFavor(new MenuItem(5, "", null, "com.b")));
        assertTrue(db.addFavor(new MenuItem(1, "", null, "com.a")));
        assertFalse(db.addFavor(new MenuItem(1, "", null, "com.c")));
        ArrayList<MenuItem> rows = db.getFavorites();
        assertEquals(2, rows.size());
        assertEquals(1, rows.get(0).type);
        assertEquals("com.a", rows.get(0).title);
        assertEquals(5, rows.get(1).type);
        // Deleting slot 1 leaves only the slot 5 row.
        db.deleteFavor(new MenuItem(1, "", null, "com.a"));
        rows = db.getFavorites();
        assertEquals(1, rows.size());
        assertEquals("com.b", rows.get(0).title);
    }

    @Test
    public void favouriteSlotStaysEmptyOnCancelOrMissingIndex() {
        PackageInfo notes = install("com.example.notes");
        MainActivity a = menu(null);
        click(a, 2);
        click(a, 0);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // Neither a cancelled result nor an OK result without an index fills the slot.
        shadowOf(a).receiveResult(pick, Activity.RESULT_CANCELED,
                new Intent().putExtra("pkg", notes).putExtra("index", 0));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("pkg", notes));
        assertTrue(FavorDbHelper.getInstance(app).getFavorites().isEmpty());
        assertEquals(R.drawable.jia, res(icon(a, 0)));
        assertEquals("", label(a, 0));
    }

    @Test
    public void ringerCyclesSilentVibrateNormal() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        SystemToggles toggles = SystemToggles.getInstance(app);
        ImageView view = new ImageView(app);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // Starting from silent, each cycle moves silent → vibrate → normal → silent, with index 2,
        // 1 and 0 and the matching icon.
        int[][] steps = {{AudioManager.RINGER_MODE_VIBRATE, R.drawable.img_zhendong, 2},
                {AudioManager.RINGER_MODE_NORMAL, R.drawable.img_linsheng, 1},
                {AudioManager.RINGER_MODE_SILENT, R.drawable.img_jingyin, 0}};
        for (int[] step : steps) {
            toggles.cycleRingerMode(view);
            assertEquals(step[0], audio.getRingerMode());
            assertEquals(step[1], res(view));
            assertEquals(step[2], toggles.getRingerModeIndex());
        }
    }

    @Test
    public void brightnessCyclesAutoLowHalfFullAuto() {
        SystemToggles toggles = SystemToggles.getInstance(app);
        ImageView view = new ImageView(app);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        // In automatic mode the reported brightness is 0; cycling then steps through 10, 127 and
        // 255, and back to 0 for automatic.
        assertEquals(0, toggles.getScreenBrightness());
        int[][] steps = {{10, R.drawable.img_}, {127, R.drawable.img_banliang},
                {255, R.drawable.eos_battery_brightness_all}, {0, R.drawable.zidongliangdu}};
        for (int[] step : steps) {
            toggles.cycleBrightness(view);
            assertEquals(step[0], toggles.getScreenBrightness());
            assertEquals(step[1], res(view));
        }
    }

    @Test
    public void appLabelOfEmptyPackageIsUnknown() {
        // An empty package name yields the fixed label UnKnown.
        assertEquals("UnKnown", AppHelper.getAppLabel(app, ""));
    }

    private PackageInfo install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // nonLocalizedLabel is what the menu should show as the favourite's label.
        info.applicationInfo.nonLocalizedLabel = "Notes";
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN/LAUNCHER filter lets the package's launch intent resolve to its Main activity.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        return info;
    }

    private MainActivity menu(String seekbar) {
        Intent intent = new Intent(app, MainActivity.class);
        if (seekbar != null) {
            intent.putExtra("seekbar", seekbar);
        }
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Idling runs the work the activity posted while it was being set up.
        idle();
        return a;
    }

    private void assertMainRing(MainActivity a) {
        int[] icons = {R.drawable.img_lock, R.drawable.img_home, R.drawable.apps, R.drawable.img_capture,
                R.drawable.toggle};
        int[] labels = {R.string.Lock, R.string.Home, R.string.apps, R.string.Capture, R.string.toggle};
        assertEquals(5, count(a));
        for (int i = 0; i < 5; i++) {
            assertEquals(icons[i], res(icon(a, i)));
            assertEquals(app.getString(labels[i]), label(a, i));
        }
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("touch", Context.MODE_PRIVATE);
    }

    private static int count(MainActivity a) {
        // One child of menuLayout is not a ring item, so it is left out of the count.
        return a.menuLayout.getChildCount() - 1;
    }

    private static ImageView icon(MainActivity a, int i) {
        // Item views carry their index as their id, and each one holds an iv_menu icon and a
        // tv_menu label.
        return (ImageView) a.menuLayout.findViewById(i).findViewById(R.id.iv_menu);
    }

    private static String label(MainActivity a, int i) {
        return ((TextView) a.menuLayout.findViewById(i).findViewById(R.id.tv_menu)).getText().toString();
    }

    private static int res(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static void click(MainActivity a, int i) {
        icon(a, i).performClick();
        // Idles so that work posted by the click has run before the caller checks anything.
        idle();
    }

    /**
     * Measures the view and lays it out again at its current size and position, forcing another
     * layout pass.
     */
    private static void relayout(View view) {
        view.requestLayout();
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    private static void touch(View view, int action, float x, float y) {
        // A single-pointer event with down time 0 and the current uptime as its event time.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Exercises the home screen's settings: touch and lock switches, colour and icon grids, the size
 * seek bar, the photo row, the start ad panel, the exit dialog and the update prompt. Every test
 * builds its activity through home(), which runs setup, lets 50 ms pass and clears the services
 * started during setup, so assertService sees only what the test's own action starts. The ad
 * behaviour follows the JSON in AndroidSdk.extraData, which homeWith sets before building and
 * which home() leaves as it is. Stored choices are read back from the "touch" preferences. setUp
 * grants storage and overlay access so the switches act at once, unless a test withdraws them.
 */
package com.android.touch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Application;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieDrawable;
import com.android.client.AndroidSdk;
import com.android.touch.TestSupport;
import com.android.touch.receiver.AdminReceiver;
import com.android.touch.service.OpenService;
import com.android.touch.service.TouchService;
import com.android.touch.view.AdminGuideDialog;
import com.eosmobi.assistive.touch.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("touch", Context.MODE_PRIVATE);

    @Before
    public void setUp() {
        TestSupport.freshProcess();
        // Frames only as time passes (the looping family animation would otherwise run the clock
        // on by seconds at setup), and Lottie's composition loads without a race.
        ShadowChoreographer.setPaused(true);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // With storage granted, the touch switch does not stop for a permission request; one test
        // denies it again to follow that path.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Reporting overlay permission as granted lets the touch switch start services instead of
        // sending the user to overlay settings.
        ShadowSettings.setCanDrawOverlays(true);
    }

    private HomeActivity home() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        // Setup itself may start services, and clearing them here keeps each assertService aligned
        // with the test's action.
        shadowOf(app).clearStartedServices();
        return activity;
    }

    private HomeActivity homeWith(String ads) {
        // The static value stays in place, so later home() calls in the same test see the same ad
        // settings.
        AndroidSdk.extraData = ads;
        return home();
    }

    private static void idle() {
        idleFor(50);
    }

    /**
     * Steps the clock 10 ms at a time so animations and delayed tasks see each step in between
     * rather than one jump; 600 gives 60 steps, and 55 would round up to 6 steps, which is 60 ms.
     */
    private static void idleFor(int millis) {
        for (int frame = 0; frame < millis; frame += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private void assertService(Class<?> service, String key, String value) {
        // Takes the next started service in start order, so two calls in a row check both which
        // services were started and in what order.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        assertEquals(value, intent.getStringExtra(key));
    }

    /**
     * Idles so the grid redraws, then returns the index of the only child whose circle_top is
     * visible, or -1 when none is; it fails if two are marked.
     */
    private static int marked(GridView grid) {
        idle();
        int marked = -1;
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).findViewById(R.id.circle_top).getVisibility() == View.VISIBLE) {
                assertEquals("one item marked", -1, marked);
                marked = i;
            }
        }
        return marked;
    }

    private static void tap(GridView grid, int pos) {
        // Passes pos as both position and id, so pos must be below getChildCount for getChildAt to
        // return a view.
        grid.performItemClick(grid.getChildAt(pos), pos, pos);
    }

    private static View view(Dialog dialog, int id) {
        // Dialog content is searched from the window's decor view.
        return dialog.getWindow().getDecorView().findViewById(id);
    }

    @Test
    public void touchSwitchOpensTouchOrHidesItBehindTheOpenNotification() {
        CheckBox box = (CheckBox) home().findViewById(R.id.btn_touch);

        // Unchecking sends TouchService the operator main_resume and then starts OpenService with
        // open=open, in that order, and stores is_hide_touch as true.
        box.setChecked(false);
        assertService(TouchService.class, "operator", "main_resume");
        assertService(OpenService.class, "open", "open");
        assertTrue(prefs.getBoolean("is_hide_touch", false));

        // The default of true means the flag must actually be written as false.
        box.setChecked(true);
        assertService(TouchService.class, "operator", "open");
        assertFalse(prefs.getBoolean("is_hide_touch", true));
    }

    @Test
    public void touchSwitchAsksForStorageThenGoesOnToTheOverlaySettings() {
        shadowOf(app).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(false);
        HomeActivity activity = home();
        CheckBox box = (CheckBox) activity.findViewById(R.id.btn_touch);
        // With storage denied, checking asks for permission with request code 1 and starts no
        // service yet.
        box.setChecked(true);
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(shadowOf(app).getNextStartedService());
        // Clearing earlier starts lets the next read return only what follows the grant.
        shadowOf(activity).clearNextStartedActivities();

        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is recorded first, then the callback is invoked by hand with code 1 in place
        // of the system's reply.
        activity.onRequestPermissionsResult(1, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        // Overlay access is still off, so the flow continues to the overlay settings screen.
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void lockSwitchAsksForDeviceAdminAndOffRemovesIt() {
        HomeActivity activity = home();
        CheckBox box = (CheckBox) activity.findViewById(R.id.btn_shebei);
        ComponentName admin = new ComponentName(activity, AdminReceiver.class);
        DevicePolicyManager dpm = (DevicePolicyManager) activity.getSystemService(
                Context.DEVICE_POLICY_SERVICE);

        // Without an active admin, checking shows the guide dialog, and its confirm button leads
        // to an add-admin request for result naming AdminReceiver.
        box.setChecked(true);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof AdminGuideDialog);
        guide.findViewById(R.id.admin_guide_confirm).performClick();
        idle();
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
        assertEquals(admin, ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

        shadowOf(dpm).setActiveAdmin(admin);
        // CheckBox calls its listener only when the state changes, so checking first makes the
        // uncheck a real change, and the uncheck must remove the admin.
        box.setChecked(true);
        box.setChecked(false);
        assertFalse(dpm.isAdminActive(admin));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void colourTapMovesTheMarkAndThemesTheCircleMenu() {
        GridView grid = (GridView) home().findViewById(R.id.circle_layout);
        assertEquals(8, grid.getChildCount());
        // With no colour stored, the first of the eight swatches is marked.
        assertEquals(0, marked(grid));

        // Tapping swatch 5 stores 5 under circle_color and moves the mark.
        tap(grid, 5);
        assertEquals(5, prefs.getInt("circle_color", 0));
        assertEquals(5, marked(grid));

        // A menu built after the tap reads the stored colour, so index 5 gives the theme5
        // background.
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.drawable.theme5, shadowOf(
                menu.findViewById(R.id.id_menulayout).getBackground()).getCreatedFromResId());
    }

    @Test
    public void iconGridGrowsWithMoreAndATapRestartsTheFloatButton() {
        HomeActivity activity = home();
        GridView grid = (GridView) activity.findViewById(R.id.circle_icon);
        TextView more = (TextView) activity.findViewById(R.id.more);
        assertEquals(8, grid.getChildCount());
        assertEquals("More", more.getText().toString());

        // More grows the icon grid from 8 to 16 and relabels itself Hide, and the mark stays on
        // icon 0.
        activity.findViewById(R.id.more_layout).performClick();
        assertEquals(0, marked(grid));
        assertEquals(16, grid.getChildCount());
        assertEquals("Hide", more.getText().toString());

        // Tapping icon 12 stores it and sends TouchService operator open, then the mark moves to
        // 12.
        tap(grid, 12);
        assertEquals(12, prefs.getInt("icon", 0));
        assertService(TouchService.class, "operator", "open");
        assertEquals(12, marked(grid));

        View toggle = activity.findViewById(R.id.icon_layout);
        // The icon row hides the grid and the More row together, and a second click shows the grid
        // again.
        toggle.performClick();
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.more_layout).getVisibility());
        toggle.performClick();
        assertEquals(View.VISIBLE, grid.getVisibility());
    }

    @Test
    public void seekBarShowsPercentAndReleaseOpensTheMenuPanel() {
        // Committed before the build so setup reads 65 and the label shows it with a percent sign.
        prefs.edit().putInt("seekbar", 65).commit();
        HomeActivity activity = home();
        SeekBar bar = (SeekBar) activity.findViewById(R.id.seekbar);
        TextView label = (TextView) activity.findViewById(R.id.tv_seekbar);
        assertEquals("65%", label.getText().toString());
        // The listener is taken from the shadow so start and stop of tracking can be driven by
        // hand, while setProgress updates the label in between.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();

        listener.onStartTrackingTouch(bar);
        bar.setProgress(40);
        assertEquals("40%", label.getText().toString());
        // Release stores the new value and opens MainActivity with seekbar=visible.
        listener.onStopTrackingTouch(bar);

        assertEquals(40, prefs.getInt("seekbar", 0));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("visible", next.getStringExtra("seekbar"));
    }

    @Test
    public void photoRowOpensTheAlbum() {
        HomeActivity activity = home();
        activity.findViewById(R.id.photo).performClick();
        assertEquals(MyPhotoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void familyButtonLoopsAndSlidesInTheAdPanelThatDeleteCloses() {
        // show_start_full=1 keeps the start panel hidden, so only the family button opens it.
        HomeActivity activity = homeWith("{\"show_start_full\":1}");
        View family = activity.findViewById(R.id.lot_family);
        LottieDrawable lottie = (LottieDrawable) ((android.widget.ImageView) family).getDrawable();
        assertNotNull(lottie.getComposition());
        // Reads Lottie's private animator through TestSupport.field to check that it repeats
        // forever.
        assertEquals(ValueAnimator.INFINITE,
                shadowOf((ValueAnimator) TestSupport.field(lottie, "animator")).getActualRepeatCount());
        ViewGroup panel = (ViewGroup) activity.findViewById(R.id.ll_ad_full);
        assertEquals(View.GONE, panel.getVisibility());

        // The panel appears at once with an animation; by 600 ms its delete button shows and the
        // progress bar is gone.
        family.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertNotNull(panel.getAnimation());
        idleFor(600);
        View delete = panel.findViewById(R.id.ad_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ad_progressbar).getVisibility());

        // Delete leaves the panel visible while it closes, and it is gone within 1000 ms.
        delete.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        idleFor(1000);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void startAdIsNativeThenClosesAfterSkipTimeOrFullByExtraData() {
        HomeActivity activity = home();
        ViewGroup panel = (ViewGroup) activity.findViewById(R.id.ll_ad_full);
        View time = activity.findViewById(R.id.main_full_time);
        // By default the start panel shows with its countdown and without a delete button.
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.ad_delete).getVisibility());
        // Counting the 50 ms in home(), the panel is still shown at 2950 ms and gone, with its
        // countdown, by 3950 ms.
        idleFor(2900);
        assertEquals(View.VISIBLE, panel.getVisibility());
        idleFor(1000);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.GONE, time.getVisibility());

        // With show_start_full=1 the panel stays hidden and has no children at all.
        ViewGroup full = (ViewGroup) homeWith("{\"show_start_full\":1}").findViewById(R.id.ll_ad_full);
        assertEquals(View.GONE, full.getVisibility());
        assertEquals(0, full.getChildCount());
    }

    @Test
    public void backShowsTheExitDialogWithItsAdWhoseButtonsStayOrFinish() {
        // show_exit_full=0 still leaves the exit dialog's ad container visible, with a delete
        // button inside.
        HomeActivity activity = homeWith("{\"show_start_full\":1,\"show_exit_full\":0}");
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof android.support.v7.app.AlertDialog);
        assertEquals(R.style.add_dialog, ((ContextThemeWrapper) exit.getContext()).getThemeResId());
        ViewGroup ad = (ViewGroup) view(exit, R.id.ll_ad_exit);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertNotNull(ad.findViewById(R.id.ad_delete));

        // The cancel button closes the dialog and leaves the activity running.
        view(exit, R.id.exit_quxiao).performClick();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // Back opens a new dialog, and its confirm button finishes the activity.
        view(ShadowDialog.getLatestDialog(), R.id.exit_queren).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updatePromptOnlyWhenAskedAndUpdateOpensTheStorePage() {
        // With the default extra data no update prompt appears.
        home();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // show_update=1 shows the prompt, and its positive button opens the app's store page.
        HomeActivity activity = homeWith("{\"show_update\":1}");
        android.app.AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(update.isShowing());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.eosmobi.assistive.touch", store.getDataString());
    }

    @Test
    public void backClosesAnOpenAdPanelBeforeAnyExitDialog() {
        HomeActivity activity = home();
        View panel = activity.findViewById(R.id.ll_ad_full);
        // Back with the start panel open hides the countdown at once and the panel within 1000 ms,
        // shows no dialog and does not finish.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.main_full_time).getVisibility());
        idleFor(1000);
        assertEquals(View.GONE, panel.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void badExtraDataShowsNoStartAdAndAnExitDialogWithoutAd() {
        // Extra data that is not JSON shows no start ad, and the exit dialog then has no ad.
        HomeActivity activity = homeWith("not json");
        assertEquals(View.GONE, activity.findViewById(R.id.ll_ad_full).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.main_full_time).getVisibility());

        activity.onBackPressed();
        assertEquals(View.GONE, view(ShadowDialog.getLatestDialog(), R.id.ll_ad_exit).getVisibility());
    }

    @Test
    public void gridsIgnoreATapOnTheMarkedItemAndTheIconListShrinksBackToEight() {
        HomeActivity activity = home();
        GridView colours = (GridView) activity.findViewById(R.id.circle_layout);
        GridView icons = (GridView) activity.findViewById(R.id.circle_icon);
        // Tapping the already marked item writes no preference, not even the same value, and
        // starts no service.
        tap(colours, 0);
        tap(icons, 0);
        assertFalse(prefs.contains("circle_color"));
        assertFalse(prefs.contains("icon"));
        assertNull(shadowOf(app).getNextStartedService());

        tap(icons, 3);
        View more = activity.findViewById(R.id.more_layout);
        // Expanding and then collapsing keeps icon 3 marked and brings the list back to 8 items
        // labelled More.
        more.performClick();
        assertEquals(3, marked(icons));
        more.performClick();
        assertEquals(3, marked(icons));
        assertEquals(8, icons.getChildCount());
        assertEquals("More", ((TextView) activity.findViewById(R.id.more)).getText().toString());
    }
}

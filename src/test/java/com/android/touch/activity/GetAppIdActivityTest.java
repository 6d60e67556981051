/*
 * Tests the app picker against packages installed into Robolectric's package manager. The picker
 * is launched with an "index" extra, and the test checks that its grid lists only packages without
 * FLAG_SYSTEM. Picking an app must return RESULT_OK with the chosen PackageInfo under "pkg" and
 * the same index echoed back, then finish. TestSupport.freshProcess runs before each test, and the
 * application is read after it.
 */
package com.android.touch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.GridView;

import com.android.touch.TestSupport;
import com.eosmobi.assistive.touch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GetAppIdActivityTest {

    private Application app;

    @Before
    public void setUp() {
        TestSupport.freshProcess();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void listsUserAppsAndReturnsPickedOneWithIndex() {
        install("com.example.notes", 0);
        // FLAG_SYSTEM marks the package the grid has to leave out, so the count of 1 proves the
        // filter.
        install("com.example.system", ApplicationInfo.FLAG_SYSTEM);
        GetAppIdActivity a = Robolectric.buildActivity(GetAppIdActivity.class,
                new Intent(app, GetAppIdActivity.class).putExtra("index", 3)).setup().get();
        GridView grid = (GridView) a.findViewById(R.id.mgridview);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("com.example.notes", ((GetAppIdActivity.AppInfo) grid.getAdapter().getItem(0)).packageName);

        // Position 0 with id 0 and no view is enough to fire the grid's item listener.
        grid.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("com.example.notes", ((PackageInfo) result.getParcelableExtra("pkg")).packageName);
        // -1 as the default separates a missing extra from any real index.
        assertEquals(3, result.getIntExtra("index", -1));
        assertTrue(a.isFinishing());
    }

    @Test
    public void closeButtonFinishes() {
        GetAppIdActivity a = Robolectric.buildActivity(GetAppIdActivity.class).setup().get();
        a.findViewById(R.id.getid_img_but).performClick();
        assertTrue(a.isFinishing());
    }

    /**
     * Installs a minimal package with its name set on both the PackageInfo and its
     * ApplicationInfo, and uses flags to make it a system or a user app.
     */
    private void install(String pkg, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}

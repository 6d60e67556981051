/*
 * Checks under Robolectric how the app starts. The application starts TouchService, and a
 * boot-completed broadcast reaches BootBroadcastReceiver, which starts the service again. The
 * manifest declares AdminReceiver as a device admin guarded by BIND_DEVICE_ADMIN with the
 * force-lock policy, and NotificationClickReceiver is declared but starts nothing.
 */
package com.android.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DeviceAdminInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.android.touch.application.MyApplication;
import com.android.touch.receiver.AdminReceiver;
import com.android.touch.receiver.BootBroadcastReceiver;
import com.android.touch.receiver.NotificationClickReceiver;
import com.android.touch.service.TouchService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void applicationStartsTouchService() {
        assertTrue(app instanceof MyApplication);
        // The service start made while the application was created is the next one recorded.
        assertEquals(TouchService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void bootCompletedStartsTouchService() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(boot, 0);
        // The manifest must route the boot action to this receiver, and get(0) expects it to come
        // first among the matches.
        assertEquals(BootBroadcastReceiver.class.getName(), receivers.get(0).activityInfo.name);
        // Clears the start made by the application itself, so the next assertion sees only the
        // receiver's.
        shadowOf(app).clearStartedServices();

        new BootBroadcastReceiver().onReceive(app, boot);

        assertEquals(TouchService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void adminReceiverIsDeviceAdminWithForceLock() throws Exception {
        // setPackage limits the query to this app's own receivers.
        Intent enabled = new Intent(android.app.admin.DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED)
                .setPackage(app.getPackageName());
        // GET_META_DATA makes the result carry the receiver's meta-data, which DeviceAdminInfo
        // needs in order to read the policy XML.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(enabled,
                android.content.pm.PackageManager.GET_META_DATA);
        ResolveInfo info = receivers.get(0);
        assertEquals(AdminReceiver.class.getName(), info.activityInfo.name);
        assertEquals(android.Manifest.permission.BIND_DEVICE_ADMIN, info.activityInfo.permission);

        // The constructor parses that policy file and throws if it cannot, which fails the test.
        DeviceAdminInfo adminInfo = new DeviceAdminInfo(app, info);
        assertTrue(adminInfo.usesPolicy(DeviceAdminInfo.USES_POLICY_FORCE_LOCK));
    }

    @Test
    public void notificationClickReceiverIsRegisteredAndIgnoresBroadcasts() throws Exception {
        assertNotNull(app.getPackageManager().getReceiverInfo(
                new ComponentName(app, NotificationClickReceiver.class), 0));
        // Clears earlier starts, so the null checks below see only what onReceive did.
        shadowOf(app).clearStartedServices();

        new NotificationClickReceiver().onReceive(app, new Intent("any"));

        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

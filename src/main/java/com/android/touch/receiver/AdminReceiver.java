package com.android.touch.receiver;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device admin that lets the lock item call lockNow; its force-lock policy is in res/xml.
 */
public class AdminReceiver extends DeviceAdminReceiver {
}

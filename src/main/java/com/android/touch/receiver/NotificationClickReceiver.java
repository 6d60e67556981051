/*
 * Accepts a broadcast and returns at once, because onReceive does nothing with the context or
 * intent.
 */
package com.android.touch.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}

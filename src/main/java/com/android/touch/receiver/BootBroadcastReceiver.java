/*
 * Starts TouchService whenever this receiver gets any broadcast, without checking the action; the
 * start intent carries no extras, so TouchService runs none of its operation branches.
 */
package com.android.touch.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.touch.service.TouchService;

public class BootBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        //开机启动服务
       Intent intent1 = new Intent(context,TouchService.class);
        context.startService(intent1);
    }
}

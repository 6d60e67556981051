/*
 * Posts an ongoing, top-priority notification whose open button launches HomeActivity with the
 * extra operator set to open. onCreate builds that launch intent once. Each start command whose
 * "open" extra equals "open" rebuilds the notification and posts it again. Any other value, or no
 * value, posts nothing. Binding is refused, because onBind returns null.
 */
package com.android.touch.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.android.touch.activity.HomeActivity;
import com.eosmobi.assistive.touch.R;

public class OpenService extends Service{

	private Intent contentIntent;
	private NotificationManager notificationManager;
	private RemoteViews remoteViews;
	/**
	 * Holds the last "open" extra; it is null when the start intent lacked it, and
	 * TextUtils.equals then returns false.
	 */
	public String openAction = "";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		prepareIntent();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent!=null){
			openAction = intent.getStringExtra("open");
			if(TextUtils.equals(openAction,"open")){
				showNotification();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	public void showNotification() {
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		remoteViews = new RemoteViews(getPackageName(), R.layout.notification_open);
		// The uptime-based request code keeps each post's PendingIntent apart, and
		// FLAG_UPDATE_CURRENT refreshes the extras if a code repeats.
		PendingIntent openPendingIntent = PendingIntent.getActivity(this, (int) SystemClock.uptimeMillis(), contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.open, openPendingIntent);
		builder.setContent(remoteViews);
		builder.setAutoCancel(false);
		builder.setOngoing(true);
		builder.setPriority(Notification.PRIORITY_MAX);
		builder.setWhen(System.currentTimeMillis());
		builder.setSmallIcon(R.drawable.icon);
		Notification notification = builder.build();
		// Id 0 makes each call replace the same notification instead of stacking new ones.
		notificationManager.notify(0, notification);
	}

	private void prepareIntent() {
		contentIntent = new Intent(this, HomeActivity.class);
		contentIntent.putExtra("operator","open");
		// NEW_TASK is needed to start an activity from a service context, and CLEAR_TASK empties
		// the existing task first.
		contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	}
}

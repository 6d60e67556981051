/*
 * Starts TouchService when the application is created. Earlier, in attachBaseContext (which runs
 * before onCreate), it runs KpaInitializer on the base context with a listener.
 */
package com.android.touch.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.android.touch.service.TouchService;
import com.eos.kpa.KpaCallbacks;
import com.eos.kpa.KpaInitializer;

public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Intent intent = new Intent(this, TouchService.class);
		startService(intent);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);

		// All three callbacks (start, finish and error) are empty, so initialization results are
		// ignored.
		KpaCallbacks.KpaListener kpaListener = new KpaCallbacks.KpaListener() {

			@Override
			public void onStart(Context context) {

			}

			@Override
			public void onFinish(Context context) {
				
			}

			@Override
			public void onError() {
				
			}
			
		};
		new KpaInitializer(base, kpaListener).init(base);
	}

}

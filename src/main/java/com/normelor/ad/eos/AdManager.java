/*
 * Starts ShortCutActivity in a new task from the application context, after handing the listener
 * to ShortCutActivity's static setter. A lazily built singleton gives callers one shared instance.
 */
package com.normelor.ad.eos;

import android.content.Context;
import android.content.Intent;

/**
 * Starts the boost screen. The intent is built on the application context with a new task, so
 * the caller may finish right after show.
 */
public class AdManager {

    private static AdManager instance;

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void show(Context context, ShortCutActivity.FinishListener listener) {
        // The listener is stored before the start, so it is already in place when the activity
        // comes up.
        ShortCutActivity.setListener(listener);
        Intent intent = new Intent(context.getApplicationContext(), ShortCutActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);
    }
}

/*
 * Shows a loading screen for two seconds, then opens the guide on the very first launch or the
 * home screen after that, and closes itself. onCreate sets up the layout, font and SDK, then
 * schedules finishRunnable. The runnable calls openNextScreen, which reads and clears the "first"
 * flag in the "touch" preferences. onDestroy drops any pending callback so nothing fires once the
 * activity is gone.
 */
package com.android.touch.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.eosmobi.assistive.touch.R;

public class EntryActivity extends Activity {

    Handler handler;
    /**
     * Runs on the main thread after the delay; it starts the next screen first and then finishes,
     * so the loading screen does not stay in the back stack.
     */
    Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            openNextScreen();
            finish();
        }
    };

    void openNextScreen() {
        SharedPreferences sharedPreferences = getSharedPreferences("touch", Context.MODE_PRIVATE);
        // Defaults to true when the key has never been written, so the first launch takes the
        // guide branch.
        boolean isFirst = sharedPreferences.getBoolean("first", true);
        if (isFirst) {
            // The flag is cleared before the guide starts, so later launches go straight to home
            // even if the guide is left unfinished.
            sharedPreferences.edit().putBoolean("first", false).commit();
            startActivity(new Intent(this, GuideActivity.class));
        } else {
            startActivity(new Intent(this, HomeActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_loading);
        AndroidSdk.onCreate(this,new AndroidSdk.Builder());
        handler = new Handler();
        TextView load_text_1 = (TextView) findViewById(R.id.load_text_1);
        TextView load_text_2 = (TextView) findViewById(R.id.load_text_2);

        Typeface font = Typeface.createFromAsset(getAssets(), "ROBOTO-MEDIUM.TTF");
        load_text_1.setTypeface(font);
        load_text_2.setTypeface(font);

        handler.removeCallbacks(finishRunnable);
        // 2000 ms is how long the loading layout stays on screen.
        handler.postDelayed(finishRunnable, 2000L);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message, so finishRunnable cannot open
        // another screen if the activity is destroyed during the two seconds.
        handler.removeCallbacksAndMessages(null);
    }
}

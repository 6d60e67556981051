/*
 * Launch screen that sets the aaa layout, then passes itself and a completion listener to the
 * AdManager singleton; the listener only writes an error-level log line when it is called.
 */
package com.normelor.ad.eos;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Resources2.Layout.aaa);

        // The listener gets a Context rather than this activity, so it must not assume which
        // screen called it.
        AdManager.getInstance().show(this, new ShortCutActivity.FinishListener() {
            @Override
            public void onFinished(Context context) {
                Log.e("aaa", "aaaaa");
            }
        });
    }
}

// Stand-in for the ad SDK's environment class: the activity last given to AndroidSdk.onCreate.
package com.android.common;

import android.app.Activity;

import com.android.client.AndroidSdk;

public class SdkEnv {
    public static Activity getActivity() {
        return AndroidSdk.activity;
    }
}

// Stand-in for the ad SDK's entry class: no ad network, a placeholder native ad inflated from the caller's layout.
package com.android.client;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AndroidSdk {
    private static final String TAG = "AndroidSdk";

    /** The remote-config JSON; a test may set it. */
    public static String extraData = "{\"show_start_full\":0,\"show_exit_full\":0,\"skip_time\":3}";

    /** The activity last given to onCreate (SdkEnv reads it). */
    public static Activity activity;

    public static class Builder {
    }

    public static void onCreate(Activity a, Builder builder) {
        activity = a;
    }

    public static void track(String category, String action, String label, int value) {
        Log.i(TAG, "track " + category + " " + action + " " + label + " " + value);
    }

    public static String getExtraData() {
        return extraData;
    }

    public static void showFullAd(String tag) {
        Log.i(TAG, "showFullAd " + tag + ": no ad network here");
    }

    public static boolean hasNativeAd(String tag, int type) {
        return activity != null;
    }

    public static View peekNativeAdViewWithLayout(String tag, int type, int layoutId, ViewGroup parent) {
        return LayoutInflater.from(activity).inflate(layoutId, null);
    }

    public static void loadNativeAd(String tag, final int layoutId, final ClientNativeAd.NativeAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity == null) {
                    listener.onNativeAdLoadFails();
                } else {
                    listener.onNativeAdLoadSuccess(LayoutInflater.from(activity).inflate(layoutId, null));
                }
            }
        });
    }
}

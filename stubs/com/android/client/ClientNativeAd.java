// Stand-in for the ad SDK's native ad class: only holds its load listener.
package com.android.client;

import android.view.View;

public interface ClientNativeAd {
    interface NativeAdLoadListener {
        void onNativeAdLoadSuccess(View view);

        void onNativeAdLoadFails();
    }
}

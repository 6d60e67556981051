// Stand-in for the keep-alive SDK's callbacks: only holds its listener.
package com.eos.kpa;

import android.content.Context;

public interface KpaCallbacks {
    interface KpaListener {
        void onStart(Context context);

        void onFinish(Context context);

        void onError();
    }
}

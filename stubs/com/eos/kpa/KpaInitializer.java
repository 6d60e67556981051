// Stand-in for the keep-alive SDK's initializer: keeps nothing alive, reports start then finish.
package com.eos.kpa;

import android.content.Context;

public class KpaInitializer {
    private final KpaCallbacks.KpaListener listener;

    public KpaInitializer(Context context, KpaCallbacks.KpaListener listener) {
        this.listener = listener;
    }

    public void init(Context context) {
        listener.onStart(context);
        listener.onFinish(context);
    }
}

/*
 * Static helpers for installed apps: converting dp to pixels with the system display density,
 * looking up an app's icon and label by package name with fallbacks, and launching an app's main
 * activity. Each lookup goes through the context's PackageManager, and no state is shared between
 * calls.
 */
package com.android.touch.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.eosmobi.assistive.touch.R;

public class AppHelper {

    /**
     * Multiplies by the system density and truncates: 10 dp at density 2.75 gives 27.5, returned
     * as 27.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * 根据给出的包名获取对应的icon
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        Drawable icon;
        // An empty or null package name, or any lookup failure such as a package that is not
        // installed, falls back to this app's own launcher icon.
        if (TextUtils.isEmpty(packageName)) {
            icon = ContextCompat.getDrawable(context, R.drawable.ic_launcher);
        } else {
            try {
                PackageManager packageManager = context.getPackageManager();
                icon = packageManager.getApplicationIcon(packageManager.getApplicationInfo(packageName, 0));
            } catch (Exception e) {
                icon = ContextCompat.getDrawable(context, R.drawable.ic_launcher);
            }
        }
        return icon;
    }

    /**
     * 根据给出的包名获取对应的名字
     */
    public static String getAppLabel(Context context, String packageName) {
        // Returned unchanged for an empty or null name or when the lookup throws.
        String label = "UnKnown";
        if (TextUtils.isEmpty(packageName)) {
            return label;
        }

        try {
            PackageManager pm = context.getPackageManager();
            label = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (Exception e) {
            //没有找到应用，可能已被卸载
        }
        return label;
    }

    public static void launchApp(Context context, String packageName) {
        // Nothing is started when the package is unknown or has no launchable activity, since no
        // intent is returned then.
        final Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            context.startActivity(launchIntent);
        }
    }
}

/*
 * Builds file paths for saving screenshots: a storage root, a Pictures/Screenshots folder under it
 * that is created on demand, and a timestamped PNG name. newScreenshotPath calls
 * getScreenshotDirectory, which in turn calls getStorageRoot.
 */
package com.android.touch.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 截屏工具类
 */
public class ScreenshotUtils {

    /**
     * Ends with a separator, so a file name can be appended to it directly.
     */
    public static final String screenshotDir = "Pictures" + File.separator + "Screenshots" + File.separator;

    public static String getStorageRoot(Context context) {
        String storageState = Environment.getExternalStorageState();
        String root;
        // Uses external storage only when it is mounted, otherwise the app's private files
        // directory.
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            root = Environment.getExternalStorageDirectory().toString();
        } else {
            root = context.getFilesDir().toString();
        }
        return root;
    }

    public static String getScreenshotDirectory(Context context) {
        StringBuffer buffer = new StringBuffer(getStorageRoot(context));
        buffer.append(File.separator);
        buffer.append(screenshotDir);

        File screenshotsDir = new File(buffer.toString());
        if (!screenshotsDir.exists()) {
            // The path string is returned whether or not mkdirs succeeds.
            screenshotsDir.mkdirs();
        }
        return buffer.toString();
    }

    public static String newScreenshotPath(Context context) {
        // Names have one-second resolution, in the form Screenshot_yyyy-MM-dd-HH-mm-ss.png, so two
        // calls in the same second return the same path.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String date = format.format(new Date());

        StringBuffer buffer = new StringBuffer(getScreenshotDirectory(context));
        buffer.append("Screenshot").append("_").append(date).append(".png");

        return buffer.toString();
    }

}

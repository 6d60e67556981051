/*
 * Runs the floating button and takes screenshots through MediaProjection. onCreate measures the
 * display and adds a one-pixel-wide overlay whose height shows when an app is full screen. Each
 * start intent then picks an action from its operator extra: capture, open, main_resume or stop. A
 * capture makes a fresh ImageReader and polls it, and while no frame is ready the Handler posts
 * startMirroring and another poll. CaptureTask receives the first frame, saves it as a PNG and
 * then shows an animation and a notification. setProjectionIntent must store the consent result
 * before any capture can succeed.
 */
package com.android.touch.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.RemoteViews;

import com.android.touch.activity.HomeActivity;
import com.android.touch.activity.MyPhotoActivity;
import com.android.touch.util.FloatWindowController;
import com.android.touch.util.ScreenshotOverlay;
import com.android.touch.util.ScreenshotUtils;
import com.eosmobi.assistive.touch.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class TouchService extends Service{
    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    private int screenDensity;
    private int screenWidth;
    private int screenHeight;
    /**
     * Static, so it outlives a single service instance; while it is null, createProjection ends
     * the capture instead of projecting.
     */
    private static Intent projectionIntent;
    WindowManager windowManager;
    private File imageFile = null;
    private Intent homeIntent,serviceIntent,photoIntent;
    private Bitmap screenshot;
    private ActivityManager activityManager;
    private PackageManager packageManager;
    private Handler handler;
    public String operation = "";
    private NotificationManager serviceNotificationManager;
    private NotificationManager captureNotificationManager;
    private RemoteViews remoteViews;
    private FloatWindowController floatController;
    /**
     * Set by toggleImageReader and reset to null once a frame is handed off, which also ends the
     * polling loop.
     */
    private ImageReader imageReader;
    private View overlayView;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onCreate() {
        super.onCreate();
        initIntents();
        DisplayMetrics metrics = new DisplayMetrics();
        //通过WindowManager获取
        windowManager=(WindowManager)getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // Measured only here, so the reader and the virtual display keep the size the display had
        // when the service was created.
        screenDensity = metrics.densityDpi;
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // Created on the service's main thread, so every posted capture step runs there.
        handler = new Handler();
        floatController = FloatWindowController.getInstance(getApplicationContext());
        packageManager = getPackageManager();
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        setupOverlay();
    }

    /**
     * The overlay is one pixel wide, not focusable and as tall as the window allows, so its height
     * follows the space left by system bars.
     */
    private void setupOverlay() {
        LayoutParams overlayParams=new LayoutParams();
        overlayParams.type=LayoutParams.TYPE_PHONE;
        overlayParams.format= PixelFormat.TRANSPARENT;
        overlayParams.flags= LayoutParams.FLAG_NOT_FOCUSABLE;
        overlayParams.gravity= Gravity.LEFT|Gravity.TOP;
        overlayParams.width=1;
        overlayParams.height= LayoutParams.MATCH_PARENT;
        final View view=overlayView=View.inflate(this, R.layout.layout_linear,null);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                int height = view.getHeight();
                // On a 1080x1920 display, a height of 1920 means no bar takes space, so the float
                // view is hidden; a height of 1848 brings it back.
                if (height == displayMetrics.widthPixels || height == displayMetrics.heightPixels){
                    floatController.hideFloatView();
                }else{
                    // This is the same remove-then-show pair that the open and main_resume
                    // commands use.
                    floatController.removeFloatView();
                    floatController.showFloatView();
                }
            }
        });
        // Any failure to add the view is ignored; the view is then not attached and its layout
        // listener does not run.
        try{
            windowManager.addView(view, overlayParams);
        }catch (Exception e){}
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This is null when the start intent has no operator extra, as with the boot receiver or
        // the service notification, and then no branch matches.
        operation = intent.getStringExtra("operator");
        // The check is strictly greater than LOLLIPOP, so capture runs only on API 22 and above.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            if(TextUtils.equals(operation, "capture")){
                floatController.hideFloatView();
                toggleImageReader();
                // On a first capture no virtual display feeds the new reader, so this poll finds
                // no frame and starts the scheduleCapture loop.
                acquireImage();
            }
        }
        if(TextUtils.equals(operation, "open")||TextUtils.equals(operation, "main_resume")){
            floatController.removeFloatView();
            floatController.showFloatView();
        }
        if(TextUtils.equals(operation,"stop")){
            showServiceNotification();
        }
        // If the process is killed, the last intent is delivered again, so its operation runs
        // again.
        return START_REDELIVER_INTENT;

    }
    /**
     * Must receive the intent returned with the screen-capture consent result before a capture
     * command is sent.
     */
    public static void setProjectionIntent(Intent intent){
        projectionIntent = intent;
    }
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void toggleImageReader(){
        // A capture still waiting for a frame starts again with a new reader and display.
        releaseImageReader();
        releaseVirtualDisplay();
        // A single image slot with RGBA_8888 matches the four-byte pixels that CaptureTask copies
        // into an ARGB_8888 bitmap.
        imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888,1);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void scheduleCapture(){
        floatController.hideFloatView();
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startMirroring();
            }
        },5);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                acquireImage();
            }
        },30);
    }

    //开始投影
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void startMirroring() {
        // The projection is created once and reused; each capture needs only a new virtual
        // display.
        if(mediaProjection!=null){
            createVirtualDisplay();
        }else{
            createProjection();
            createVirtualDisplay();
        }
    }

    //创建mediaProjection
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void createProjection(){
        if(projectionIntent==null){
            // Without the consent result the capture ends here and the float view comes back.
            releaseVirtualDisplay();
            releaseImageReader();
            floatController.showFloatView();
        }else{
            // The stored consent data is passed with RESULT_OK to rebuild the projection.
            mediaProjection = getProjectionManager().getMediaProjection(Activity.RESULT_OK,projectionIntent);
        }
    }
    private MediaProjectionManager getProjectionManager(){
        return (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    /**
     * 创建virtualDisplay
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void createVirtualDisplay(){
        // A null projection or reader lands in the catch, so no display is created. A retry keeps
        // the display that is already mirroring into the reader.
        if(virtualDisplay != null){
            return;
        }
        try {
            // AUTO_MIRROR copies the default display into the reader's surface at the size
            // measured in onCreate.
            virtualDisplay = mediaProjection.createVirtualDisplay("screen-mirror",
                    screenWidth, screenHeight, screenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    imageReader.getSurface(), null, null);
        }catch (NullPointerException npe){
            npe.printStackTrace();
        }

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void acquireImage(){
        // A null reader means the capture was released or already handed off, so the poll does
        // nothing.
        if(imageReader != null){
            final Image lastImage = imageReader.acquireLatestImage();
            if(lastImage==null){
                scheduleCapture();
            }
            else{
                // Releasing the display first stops further frames. The CaptureTask constructed
                // next copies imageReader into its own field, which is why the field is cleared
                // only afterwards. With the order swapped, the task would get null and its
                // reader.close() would throw.
                releaseVirtualDisplay();
                AsyncTaskCompat.executeParallel(new CaptureTask(),lastImage);
                imageReader = null;
            }
        }
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void stopProjection(){
        // stop() is called once and the field is cleared, so a later capture creates a new
        // projection.
        if(mediaProjection != null){
            mediaProjection.stop();
            mediaProjection = null;
        }
    }
    /**
     * 释放VirtualDisplay
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void releaseVirtualDisplay(){
        if(virtualDisplay!=null){
            virtualDisplay.release();
            virtualDisplay = null;
        }
    }
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void releaseImageReader(){
        if(imageReader != null){
            imageReader.close();
            imageReader = null;
        }
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("qqq","关闭悬浮窗");
        floatController.hideFloatView();
        // Removing all callbacks ends any capture polling loop still pending.
        handler.removeCallbacksAndMessages(null);
        // The overlay may never have been added, so a failed removal is ignored.
        try{
            windowManager.removeView(overlayView);
        }catch (Exception e){}
        releaseImageReader();
        releaseVirtualDisplay();
        stopProjection();
    }
    /**
     * Uses the screenshot field that CaptureTask wrote on its worker thread, and the photoIntent
     * set while saving. Id 1 keeps this notification apart from the ongoing id 0 notification, and
     * tapping it clears it.
     */
    public void showCaptureNotification(){
        captureNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle(getString(R.string.capture_ok));
        builder.setContentText(getString(R.string.look_capture));
        builder.setSmallIcon(R.drawable.icon);
        builder.setLargeIcon(screenshot);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) SystemClock.uptimeMillis(), photoIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        captureNotificationManager.notify(1,builder.build());
    }
    /**
     * The open button starts this service again with serviceIntent, which carries no operator
     * extra, so that start matches none of the operation branches.
     */
    public void showServiceNotification(){
        serviceNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        remoteViews = new RemoteViews(getPackageName(), R.layout.notification_open);
        PendingIntent openPendingIntent = PendingIntent.getService(this, (int) SystemClock.uptimeMillis(), serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.open, openPendingIntent);
        builder.setContent(remoteViews);
        builder.setAutoCancel(false);
        builder.setOngoing(true);
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.icon);
        Notification notification = builder.build();
        serviceNotificationManager.notify(0, notification);
    }
    private void initIntents() {
        homeIntent = new Intent(this, HomeActivity.class);
        Log.e("qqq","通知栏进入");
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        serviceIntent = new Intent(this, TouchService.class);
        serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }
    /**
     * Points the capture notification at MyPhotoActivity in a new, cleared task.
     */
    private void initPhotoIntent(File file){
        photoIntent = new Intent(this, MyPhotoActivity.class);
        photoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public class CaptureTask extends AsyncTask<Image,Void,Bitmap> {
        // The reader that gave the frame; it is closed once the frame has been read.
        private final ImageReader reader = imageReader;
        @Override
        protected Bitmap doInBackground(Image... params) {
            return saveScreenshot(params);
        }
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            onScreenshotSaved(bitmap);
        }
        protected Bitmap saveScreenshot(Image ... params) {
            Bitmap screenshot = null;
            // With no image it returns null, so nothing is saved and no notification is shown.
            if(params == null || params.length < 1 || params[0] == null){
                return screenshot;
            }
            Image image = params[0];
            int width = image.getWidth();
            int height = image.getHeight();
            Image.Plane[] planes = image.getPlanes();
            ByteBuffer buffer = planes[0].getBuffer();
            //每个像素的间距
            int pixelStride = planes[0].getPixelStride();
            //总的间距
            int rowStride = planes[0].getRowStride();
            // Rows can be wider than the image. With a width of 1080, a pixelStride of 4 and a
            // rowStride of 4352, the padding is 32 bytes, which is 8 pixels.
            int rowPadding = rowStride - pixelStride * width;
            // The bitmap includes the padding pixels (1088 wide in that example), so its byte size
            // equals rowStride times height, which copyPixelsFromBuffer needs.
            TouchService.this.screenshot = Bitmap.createBitmap(width + rowPadding/pixelStride, height, Bitmap.Config.ARGB_8888);
            TouchService.this.screenshot.copyPixelsFromBuffer(buffer);
            // Crops the padding away, which leaves exactly width by height pixels.
            TouchService.this.screenshot = Bitmap.createBitmap(TouchService.this.screenshot, 0, 0, width, height);
            // Closing the image frees the reader's single image slot; the reader itself is then closed.
            image.close();
            reader.close();
            // Cleared before saving, so a failed save leaves it null and the task returns null.
            imageFile = null;

            if (TouchService.this.screenshot != null) {
                try {
                    // The path comes from ScreenshotUtils, and the missing file is created before
                    // it is written.
                    imageFile = new File(ScreenshotUtils.newScreenshotPath(getApplicationContext()));
                    initPhotoIntent(imageFile);
                    if (!imageFile.exists()) {
                        imageFile.createNewFile();
                    }
                    // The stream is closed on the error path too.
                    try (FileOutputStream fos = new FileOutputStream(imageFile)) {
                        TouchService.this.screenshot.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                        fos.close();
                        // The media scanner broadcast lets gallery apps index the new PNG.
                        Intent scanner = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri uri = Uri.fromFile(imageFile);
                        scanner.setData(uri);
                        sendBroadcast(scanner);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    imageFile = null;
                } catch (IOException e) {
                    e.printStackTrace();
                    imageFile = null;
                }
            }
            // The bitmap is returned only when the PNG was written.
            if (imageFile != null) {
                return TouchService.this.screenshot;
            }
            return null;
        }
        protected void onScreenshotSaved(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            Context context = getApplicationContext();
            ScreenshotOverlay screenshotOverlay = new ScreenshotOverlay(context);
            // The overlay runs even for a null bitmap, and onFinished brings the float view back
            // whether or not it succeeded.
            screenshotOverlay.takeScreenshot(bitmap, new ScreenshotOverlay.Callback() {
                @Override
                public void onStart() {
                }
                @Override
                public void onFinished(boolean success){
                    floatController.showFloatView();
                }
            },true,true);
            // Only a saved screenshot gets the notification that opens the photo view.
            if (bitmap != null) {
                showCaptureNotification();
            }
        }
    }
}

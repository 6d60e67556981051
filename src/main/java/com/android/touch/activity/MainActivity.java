/*
 * Shows a circular menu whose contents switch among three item lists: main actions, eight settings
 * toggles and eight favorite-app slots. The field menuMode (0 main, 1 settings, 2 favorites)
 * tracks which list is shown, and CircleMenuLayout is redrawn through setMenuItemIconsAndTexts
 * whenever the visible list or its data changes. onCreate binds views, builds all three lists,
 * applies the theme and transparency, then syncs the settings icons with system state. While the
 * activity is resumed, a broadcast receiver keeps those icons current. Clicks are routed by mode
 * to handlers that lock the screen, start screen capture, toggle device features, or launch and
 * edit favorites, with picker and capture results returning through onActivityResult.
 */
package com.android.touch.activity;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.location.LocationManager;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.normelor.ad.eos.AdManager;
import com.normelor.ad.eos.ShortCutActivity;
import com.android.client.AndroidSdk;
import com.android.touch.favor.FavorDbHelper;
import com.android.touch.model.MenuItem;
import com.android.touch.receiver.AdminReceiver;
import com.android.touch.service.TouchService;
import com.android.touch.util.AppHelper;
import com.android.touch.util.SystemToggles;
import com.android.touch.view.AdminGuideDialog;
import com.android.touch.view.CircleMenuLayout;
import com.eos.ui.demo.DialogLauncher;
import com.eosmobi.assistive.touch.R;

import java.util.ArrayList;

public class MainActivity extends Activity  {
    /**
     * The single menu view that every list change is pushed to; it shows only the list last passed
     * to setMenuItemIconsAndTexts.
     */
    CircleMenuLayout menuLayout ;
    /**
     * 0 shows mainMenuItems, 1 settingsItems, 2 favoriteItems; update methods change list data in
     * any mode but redraw only when their list is the one showing.
     */
    int menuMode=0;
    /**
     * Used by lockScreen together with adminComponent; lockNow is only attempted once
     * AdminReceiver is an active device admin.
     */
    private DevicePolicyManager devicePolicyManager;
    private ComponentName adminComponent;
    ImageView arrowImage;
    TextView speedText;

    /**
     * mainLayout holds the menu; fallbackLayout replaces it as a full-brightness screen on devices
     * without a camera flash.
     */
    private RelativeLayout mainLayout;
    private RelativeLayout fallbackLayout;

    private BluetoothAdapter bluetoothAdapter;
    ImageView backButton;
    /**
     * Fixed order lock, home, apps, capture, toggle, so index 3 is the capture-or-flashlight slot
     * that onMainMenuClick and the flashlight helpers address by number.
     */
    ArrayList<MenuItem> mainMenuItems;
    /**
     * After loadFavoriteItems this always holds exactly eight entries, one per slot, with checked
     * meaning the slot is empty.
     */
    private ArrayList<MenuItem> favoriteItems;
    /**
     * Fixed order Bluetooth, Wi-Fi, ringer, rotation, brightness, data, GPS, flashlight; each
     * update method writes to its own hard-coded index 0 to 7.
     */
    private ArrayList<MenuItem> settingsItems;

    /**
     * Legacy camera handle, static so it is shared by every instance of this activity; it stays
     * open while the torch is lit on the pre-camera2 path and is released when the torch is turned
     * off.
     */
    private static Camera camera;
    private Camera.Parameters cameraParameters;
    /**
     * Used only above API 23, where the torch is switched through camera2 by cameraId instead of
     * holding the legacy camera open.
     */
    private CameraManager cameraManager;
    private String cameraId;

    /**
     * System brightness read just before the fallback screen forces full brightness; the fallback
     * tap handler writes it back to the window.
     */
    private int savedBrightness;

    /**
     * Static, so the torch state outlives a finished instance and a new one shows the right
     * settings icon via updateSettingsFlashlight.
     */
    private static boolean flashOn = false;
    SharedPreferences preferences;

    /**
     * Menu backgrounds chosen by the "circle_color" preference; applyTheme falls back to index 0
     * when the stored index is out of range.
     */
    private int[] themeDrawables = new int[]{
            R.drawable.theme0,
            R.drawable.theme1,
            R.drawable.theme2,
            R.drawable.theme3,
            R.drawable.theme4,
            R.drawable.theme5,
            R.drawable.theme6,
            R.drawable.theme7
    };
    /**
     * Despite its name, this slider sets the alpha of the menu background and saves its progress
     * under the "seekbar" preference.
     */
    private SeekBar brightnessSeekBar;
    private RelativeLayout seekBarLayout;
    private TextView seekBarText;

    /**
     * Maps each received action to the icon refresh for the matching toggle; registered actions
     * that match no branch here simply do nothing.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("android.net.wifi.WIFI_STATE_CHANGED")){
                updateWifiItem();
            }else if(intent.getAction().equals( "android.net.conn.CONNECTIVITY_CHANGE")){
                updateDataItem();
            }else if(intent.getAction().equals("android.media.RINGER_MODE_CHANGED")){
                updateRingerItem();
            }else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                updateBluetoothItem();
            }else if(intent.getAction().equals("android.location.PROVIDERS_CHANGED")){
                // Both updateGpsItem and refreshGpsState write index 6, the first through
                // SystemToggles and the second through LocationManager, so the last one decides
                // the icon.
                updateGpsItem();
                refreshGpsState();
            }else if(intent.getAction().equals("android.intent.action.CONFIGURATION_CHANGED")){
                updateRotationItem();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.media.RINGER_MODE_CHANGED");
        filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.intent.action.CONFIGURATION_CHANGED");
        filter.addAction("android.location.PROVIDERS_CHANGED");
        filter.addAction("android.intent.action.USER_PRESENT");
        // Priority only changes delivery order for ordered broadcasts; normal broadcasts still
        // reach this receiver unordered.
        filter.setPriority(1000);
        registerReceiver(connectivityReceiver, filter);
        // Only GPS and the theme are resynced on resume; the other icons rely on broadcasts
        // received while resumed or on updateAllStates in onCreate.
        refreshGpsState();
        applyTheme();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bindViews();
        // Preferences must be loaded before applyTheme, applySeekBarSettings and the click
        // handlers, since they all read from it.
        preferences = getSharedPreferences("touch", Context.MODE_PRIVATE);
        AndroidSdk.onCreate(this, new AndroidSdk.Builder());
        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(this, AdminReceiver.class);
        // All three lists must exist before updateAllStates and setMenuItemIconsAndTexts index
        // into them.
        initMainItems();
        initSettingsItems();
        loadFavoriteItems();
        AndroidSdk.track("首界面展开次数", "", "", 1);

        // Runs before applySeekBarSettings because that method sets alpha on the background
        // drawable installed here; in the reverse order the alpha would land on the old drawable.
        applyTheme();
        applySeekBarSettings();
        // 初始化
        menuLayout.setMenuItemIconsAndTexts(mainMenuItems);

        // Replaces the placeholder icons from initSettingsItems with the current system state.
        updateAllStates();
        initListeners();
    }

    private void initListeners() {
        // A tap that reaches the outer layout rather than a menu item closes the activity.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Tapping the white fallback screen brings the menu back and applies the saved system
        // brightness to the window; for example, a saved value of 128 becomes 128/255, about 0.50.
        fallbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainLayout.setVisibility(View.VISIBLE);
                fallbackLayout.setVisibility(View.GONE);

                setScreenBrightness(MainActivity.this, savedBrightness);
            }
        });
        menuLayout.setOnMenuItemClickListener(new CircleMenuLayout.OnMenuItemClickListener() {
            @Override
            public void onCenterClick(View v) {
                // In main mode the center opens the ad flow and closes the menu; in settings or
                // favorites mode it returns to the main list and restores the main-mode header
                // views.
                if(menuMode == 0) {
                    AndroidSdk.track("首界面小火箭加速点击次数","","",1);
                    // The listener runs once the ad flow finishes and receives its own context,
                    // because this activity is finished straight after show. The first run stores
                    // 1 under "inTimes"; since the value stays 1 afterwards, each later run shows
                    // the praise dialog.
                    AdManager.getInstance().show(MainActivity.this, new ShortCutActivity.FinishListener() {
                        @Override
                        public void onFinished(Context context) {
                            int inTimes = preferences.getInt("inTimes", 0);
                            Log.e("qqq","次数"+inTimes);
                            if(inTimes==0){
                            markInTimes(1);
                            }else if(inTimes==1){
                                DialogLauncher.showPraise(context, "小火箭", null);
                            }
                        }
                    });
                    finish();
                } else if(menuMode == 2) {
                    arrowImage.setVisibility(View.VISIBLE);
                    speedText.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.GONE);
                    menuLayout.setMenuItemIconsAndTexts(mainMenuItems);
                    menuMode = 0;
                } else if(menuMode == 1) {
                    arrowImage.setVisibility(View.VISIBLE);
                    speedText.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.GONE);
                    menuLayout.setMenuItemIconsAndTexts(mainMenuItems);
                    menuMode = 0;
                }
            }
            @Override
            public void onItemClick(View view, int pos) {
                if(menuMode == 0) {
                    onMainMenuClick(view, pos);
                } else if(menuMode == 1) {
                    onSettingsMenuClick(view, pos);
                } else if(menuMode == 2) {
                    onFavoriteClick(view, pos);
                }
            }
            // Writes the constant 1 to "inTimes" and uses commit, so the write is synchronous.
            private void markInTimes(int i) {
                SharedPreferences.Editor edit = preferences.edit();
                edit.putInt("inTimes", 1);
                edit.commit();
            }
        });
        menuLayout.setOnMenuItemLongClickListener(new CircleMenuLayout.OnMenuItemLongClickListener() {

            @Override
            public void onItemLongClick(View view, int pos) {
                // 喜欢界面长按删除应用
                Log.e("rqy",  "itemLongClick--" + pos);
                if(menuMode == 2) {
                    MenuItem item = favoriteItems.get(pos);
                    if(!item.checked) {
                        AndroidSdk.track("喜欢-删除喜欢应用次数", "", "", 1);
                        item.checked = true;
                        item.payload =  R.drawable.jia;
                        item.title = "";
                        menuLayout.setMenuItemIconsAndTexts(favoriteItems);

                        FavorDbHelper.getInstance(MainActivity.this).deleteFavor(item);
                    }
                }
            }
        });
        menuLayout.setOnAddClickListener(new CircleMenuLayout.OnAddClickListener() {

            // Opens the app picker without an "index" extra; onActivityResult applies the choice
            // only if the returned data carries a slot index.
            @Override
            public void onAddClick(View view, int idx) {
                Intent intent = new Intent(MainActivity.this, GetAppIdActivity.class);
                startActivityForResult(intent, 100);
            }
        });
    }

    private void onFavoriteClick(View view, int pos) {
        // An empty slot passes its position to the picker so the result can fill that slot; a
        // filled slot launches the package name stored in subtitle.
        MenuItem item = favoriteItems.get(pos);
        if(item.checked) {
            Intent intent = new Intent(this, GetAppIdActivity.class);
            intent.putExtra("index", pos);
            startActivityForResult(intent, 100);
        } else {
            AppHelper.launchApp(this, item.subtitle);
            AndroidSdk.track("喜欢界面-喜欢应用" + item.title + "点击次数", "", "", 1);
        }
    }

     //主界面点击事件分发
    final void onMainMenuClick(View view, int pos) {
        // Positions follow mainMenuItems: 0 lock, 1 home, 2 apps (favorites view), 3 capture or
        // flashlight, 4 toggle (settings view).
        switch(pos) {
            // 锁屏
            case 0:
                AndroidSdk.track("首界面-锁屏点击次数", "", "", 1);
                lockScreen();
                break;
            case 1:
                // Home
                AndroidSdk.track("首界面-HOME键点击次数", "", "", 1);
                // Starts the launcher home screen, acting like a Home key press.
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
                break;
            case 2:
                AndroidSdk.track("首界面-跳转到喜欢界面点击次数", "", "", 1);
                // Switches to favorites mode: the main-mode header views are hidden and the back
                // button is shown.
                arrowImage.setVisibility(View.GONE);
                speedText.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                menuLayout.setMenuItemIconsAndTexts(favoriteItems);
                menuMode = 2;
                break;
            case 3:
                // From API 21 slot 3 is screen capture through MediaProjection; below that it acts
                // as a flashlight, matching the label set by resetMainFlashlightItem.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    AndroidSdk.track("首界面-截图点击次数", "", "", 1);
                    captureScreen();
                } else {
                    // Without flash hardware, the menu is swapped for the white fallback screen at
                    // full window brightness (255 maps to 1.0).
                    if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                        fallbackLayout.setVisibility(View.VISIBLE);
                        mainLayout.setVisibility(View.GONE);
                        savedBrightness = getScreenBrightness(MainActivity.this);
                        setScreenBrightness(MainActivity.this, 255);
                    } else{
                        // On this pre-21 path initCamera takes the legacy branch, releasing any
                        // held camera and opening a new one before the torch is switched.
                        initCamera();
                        if(!flashOn){
                            setFlashlight(true);
                            flashOn = true;
                            mainMenuItems.get(3).payload = R.drawable.img_shoudiantong_on;
                            if(menuMode == 0) {
                                menuLayout.setMenuItemIconsAndTexts(mainMenuItems);
                            }
                        }else{
                            // When switching off, the icon is updated before setFlashlight(false)
                            // releases the camera.
                            mainMenuItems.get(3).payload = R.drawable.img_shoudiantong_off;
                            if(menuMode == 0) {
                                menuLayout.setMenuItemIconsAndTexts(mainMenuItems);
                            }
                            setFlashlight(false);
                            flashOn = false;
                        }
                        AndroidSdk.track("首界面手电筒（4.0机型）-手电筒点击次数", "", "", 1);
                    }
                }

                break;
            case 4:
                // 跳转设置界面
                AndroidSdk.track("首界面-跳转到设置界面点击次数", "", "", 1);
                arrowImage.setVisibility(View.GONE);
                speedText.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                menuLayout.setMenuItemIconsAndTexts(settingsItems);
                // Switches to settings mode and then syncs the flashlight icon, since flashOn may
                // have changed from the main slot or a previous instance.
                menuMode = 1;
                // 初始化
                updateSettingsFlashlight();
                break;
            default:
                break;
        }
    }

    private void updateSettingsFlashlight() {
        // Index 7 is the flashlight entry; the null check covers a call made before
        // initSettingsItems has run.
        if (settingsItems != null) {
            if (flashOn) {
                settingsItems.get(7).payload = R.drawable.img_shoudiantong_on;
            } else {
                settingsItems.get(7).payload = R.drawable.img_shoudiantong_off;
            }
            if(menuMode == 1) {
                menuLayout.setMenuItemIconsAndTexts(settingsItems);
            }
        }
    }
    public void captureScreen(){
        requestScreenCapture();
    }
    public void requestScreenCapture(){
        // Hides the menu before the system capture consent screen appears; the result comes back
        // to onActivityResult as request 101.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mainLayout.setVisibility(View.GONE);
            MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            Intent intent = projectionManager.createScreenCaptureIntent();
            startActivityForResult(intent, 101);
        }
    }
    private void lockScreen() {
        // Without active admin rights, a guide dialog is shown first. Confirm opens the system
        // add-admin screen with an explanation string. Request code 1 has no case in
        // onActivityResult, so the user must tap lock again after granting.
        if(!devicePolicyManager.isAdminActive(adminComponent)) {
            new AdminGuideDialog(MainActivity.this).setCallback(new AdminGuideDialog.AdminGuideCallback() {

                @Override
                public void onClose() {
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
                    intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,getString(R.string.LockScreen));
                    try {
                        startActivityForResult(intent, 1);
                    } catch (Exception e) {
                    }
                }
            }).show();
        } else {
            try {
                // If lockNow throws, for example a SecurityException, the exception is swallowed:
                // nothing is recorded and the activity stays open.
                devicePolicyManager.lockNow();
                preferences.edit().putBoolean("lock_on", true).apply();
                finish();
            } catch (Exception e) {
            }
        }
        
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        unregisterReceiver(connectivityReceiver);
    }
    private void loadFavoriteItems() {
        // 加载8个喜欢应用位置，空位显示添加按钮
        ArrayList<MenuItem> items = FavorDbHelper.getInstance(this).getFavorites();
        favoriteItems = new ArrayList<MenuItem>();

        for(int i = 0; i < 8; i++) {
            MenuItem newItem = null;
            for(MenuItem item : items) {
                if(item.type == i) {
                    newItem = item;
                    break;
                }
            }
            if(newItem != null) {
                // Builds a fresh item rather than reusing the DB object; subtitle carries the
                // package name that onFavoriteClick launches.
                favoriteItems.add(new MenuItem(i, newItem.subtitle, newItem.payload, newItem.title, false));
            } else {
                // Empty slot: add icon, blank title, checked=true, which the click and long-click
                // handlers read as "nothing here".
                favoriteItems.add(new MenuItem(i, "", R.drawable.jia, "", true));
            }
        }
    }
    private void initMainItems() {
        mainMenuItems = new ArrayList<>();
        MenuItem lock = new MenuItem(R.drawable.img_lock, getString(R.string.Lock));
        MenuItem home = new MenuItem(R.drawable.img_home, getString(R.string.Home));
        MenuItem capture = new MenuItem(R.drawable.img_capture, getString(R.string.Capture));
        MenuItem apps = new MenuItem(R.drawable.apps,getString(R.string.apps));
        MenuItem toggle = new MenuItem(R.drawable.toggle,getString(R.string.toggle));
        mainMenuItems.add(lock);
        mainMenuItems.add(home);
        // Added in a different order from declaration, so apps sits at index 2 and capture at 3;
        // onMainMenuClick relies on these positions.
        mainMenuItems.add(apps);
        mainMenuItems.add(capture);
        mainMenuItems.add(toggle);
    }
    ////圆形设置界面点击事件分发
    final void onSettingsMenuClick(View view, int pos) {
        // Kept as a separate entry point so the item listener has one method per mode.
        onSettingsItemClick(view, pos);
    }
    private void initSettingsItems() {
        // Icons and titles here are only initial values; updateAllStates overwrites them from
        // system state right after.
        settingsItems = new ArrayList<>();
        // 蓝牙 WIFI 响铃 旋转 亮度 流量 GPS 手电
        MenuItem bluetooth = new MenuItem(R.drawable.img_blue_off, getString(R.string.Bluetooth));
        MenuItem wifi = new MenuItem(R.drawable.img_wifi_on,"WIFI");
        MenuItem ring = new MenuItem(R.drawable.img_linsheng,getString(R.string.Bell));
        MenuItem rotation = new MenuItem(R.drawable.img_xuanzhuan_off,getString(R.string.Rotate));
        MenuItem bright = new MenuItem(R.drawable.img_liangdu_zuigao,getString(R.string.Brightness) );
        MenuItem data = new MenuItem(R.drawable.img_inter_on, getString(R.string.Data));
        MenuItem location = new MenuItem(R.drawable.img_gps_off, "GPS");
        MenuItem flashlight = new MenuItem(R.drawable.img_shoudiantong_off, getString(R.string.Flashlight));
        settingsItems.add(bluetooth);
        settingsItems.add(wifi);
        settingsItems.add(ring);
        settingsItems.add(rotation);
        settingsItems.add(bright);
        settingsItems.add(data);
        settingsItems.add(location);
        settingsItems.add(flashlight);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logs the request code and the result data on every result before dispatching.
        Log.e("rqy","requestCode=" + requestCode + "--data=" + data);
        switch (requestCode) {
            case 100 :
                // Cancelled or empty picker results leave the favorites untouched.
                if(data == null || resultCode != RESULT_OK) {
                    return;
                }
                PackageInfo pkg = data.getParcelableExtra("pkg");
                int idx = data.getIntExtra("index", -1);

                if(idx != -1) {
                    // Reuses the slot's existing item and sets type to the slot index, because
                    // loadFavoriteItems later matches DB rows to slots by type. The package info
                    // is expected whenever an index is returned.
                    MenuItem item = favoriteItems.get(idx);
                    item.type = idx;
                    item.subtitle = pkg.packageName;
                    item.payload =  AppHelper.getAppIcon(this, pkg.packageName);
                    item.title = AppHelper.getAppLabel(this, pkg.packageName);
                    item.checked = false;
                    FavorDbHelper.getInstance(this).addFavor(item);
                    menuLayout.setMenuItemIconsAndTexts(favoriteItems);
                    AndroidSdk.track("喜欢-添加喜欢应用次数", "", "", 1);
                }
                break;
            case 101:
                // The activity is finished first. When consent data is present it is stored in
                // TouchService and the service is started with operator "capture".
                finish();
                if(data != null)
                {
                    TouchService.setProjectionIntent(data);
                    Intent intent = new Intent(this, TouchService.class);
                    intent.putExtra("operator", "capture");
                    startService(intent);
                }

        }
    }
        // 设置界面点击事件分发
    private void onSettingsItemClick(View view, int pos) {
        // Positions follow settingsItems: 0 Bluetooth, 1 Wi-Fi, 2 ringer, 3 rotation, 4
        // brightness, 5 data, 6 GPS, 7 flashlight.
        switch(pos) {
            case 0:
                // 蓝牙
                AndroidSdk.track("设置-蓝牙点击次数", "", "", 1);
                // isBluetoothEnabled must run first because it lazily fills bluetoothAdapter,
                // which toggleBluetooth needs to be non-null. The icon is updated later by the
                // ACTION_STATE_CHANGED broadcast.
                if(!isBluetoothEnabled()) {
                    toggleBluetooth();
                } else {
                    toggleBluetooth();
                }
                break;
            case 1:
                // wifi
                AndroidSdk.track("设置-wifi点击次数", "", "", 1);
                SystemToggles.getInstance(this).toggleWifi();
                break;
            case 2:
                // 响铃
                AndroidSdk.track("设置-铃声点击次数", "", "", 1);
                // The tapped ImageView is passed in so the ringer cycle can update it directly;
                // RINGER_MODE_CHANGED also triggers updateRingerItem.
                SystemToggles.getInstance(this).cycleRingerMode((ImageView)view);
                break;
            case 3:
                // 旋转
                AndroidSdk.track("设置-旋转点击次数", "", "", 1);
                // From API 23, writing system settings needs the user's WRITE_SETTINGS grant.
                // Without it the settings grant screen opens, and the toggle is not retried on
                // return.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(this)) {
                        SystemToggles.getInstance(this).toggleAutoRotate();
                        // The icon is refreshed immediately after toggling rather than waiting for
                        // a broadcast.
                        updateRotationItem();
                    } else {
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    SystemToggles.getInstance(this).toggleAutoRotate();
                    updateRotationItem();
                }
                break;
            case 4:
                // 亮度
                AndroidSdk.track("设置-亮度点击次数", "", "", 1);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(this)) {
                        // Passes the tapped view so the new brightness icon can be set on it
                        // directly; the same WRITE_SETTINGS gate as rotation applies.
                        SystemToggles.getInstance(this).cycleBrightness((ImageView)view);
                    } else {
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    SystemToggles.getInstance(this).cycleBrightness((ImageView)view);
                }
                break;
            case 5:
                // 流量
                AndroidSdk.track("设置-流量开关点击次数", "", "", 1);
                Intent intent = new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Opens the data usage screen by explicit component name; if that activity cannot
                // be started, the exception is caught and the failure is tracked.
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    AndroidSdk.track("主界面", "流量跳转失败","",1);
                }
                break;
            case 6:
                AndroidSdk.track("圆形设置界面-GPS点击次数", "","",1);
                // GPS cannot be toggled directly, so location settings open instead; the icon
                // follows PROVIDERS_CHANGED and refreshGpsState on resume.
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                break;
            case 7:
                AndroidSdk.track("设置-手电点击次数", "", "", 1);
                // Same white full-brightness fallback as main slot 3 on devices without a flash.
                if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                    fallbackLayout.setVisibility(View.VISIBLE);
                    mainLayout.setVisibility(View.GONE);

                    savedBrightness = getScreenBrightness(MainActivity.this);
                    setScreenBrightness(MainActivity.this, 255);
                }else{
                    initCamera();

                    // Above API 23 the torch goes through camera2; otherwise the legacy camera is
                    // used, with the icon updated before the camera is released when turning off.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    if(!flashOn){
                        setFlashlight(true);
                        flashOn = true;
                        settingsItems.get(7).payload = R.drawable.img_shoudiantong_on;
                        if(menuMode == 1) {
                            menuLayout.setMenuItemIconsAndTexts(settingsItems);
                        }
                    }else{
                        setFlashlight(false);
                        flashOn = false;
                        settingsItems.get(7).payload = R.drawable.img_shoudiantong_off;
                        if(menuMode == 1) {
                            menuLayout.setMenuItemIconsAndTexts(settingsItems);
                        }
                    }
                    } else {
                        if(!flashOn){
                            setFlashlight(true);
                            flashOn = true;
                            settingsItems.get(7).payload = R.drawable.img_shoudiantong_on;
                            if(menuMode == 1) {
                                menuLayout.setMenuItemIconsAndTexts(settingsItems);
                            }
                        }else{
                            settingsItems.get(7).payload = R.drawable.img_shoudiantong_off;
                            if(menuMode == 1) {
                                menuLayout.setMenuItemIconsAndTexts(settingsItems);
                            }
                            setFlashlight(false);
                            flashOn = false;
                        }
                    }

                    // Below API 21 main slot 3 is also a flashlight, so its icon is synced with
                    // the new flashOn value too.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        updateMainFlashlightState();
                    }
                }
                break;
        }
    }

    public void updateWifiItem() {
        // Index 1 is Wi-Fi; like each updater below, it redraws only when the settings list is on
        // screen.
        if (SystemToggles.getInstance(this).isWifiEnabled()) {
            settingsItems.get(1).payload = R.drawable.img_wifi_on;
        } else {
            settingsItems.get(1).payload = R.drawable.img_wifi_off;
        }
        if(menuMode == 1) {
            menuLayout.setMenuItemIconsAndTexts(settingsItems);
        }
    }
    public void updateDataItem() {
        // Index 5 shows whether a network is connected, not whether mobile data is switched on.
        if (SystemToggles.getInstance(this).isNetworkConnected()) {
            settingsItems.get(5).payload = R.drawable.img_inter_on;
        } else {
            settingsItems.get(5).payload = R.drawable.img_inter_off;
        }
        if(menuMode == 1) {
            menuLayout.setMenuItemIconsAndTexts(settingsItems);
        }
    }
    public void updateRingerItem() {
        // Index 0 maps to the Mute title, 1 to Bell and 2 to Shake; any other index leaves item 2
        // unchanged.
        switch (SystemToggles.getInstance(this).getRingerModeIndex()) {
            case 0:
                settingsItems.get(2).payload = R.drawable.img_jingyin;
                settingsItems.get(2).title = getString(R.string.Mute);
                break;
            case 1:
                settingsItems.get(2).payload = R.drawable.img_linsheng;
                settingsItems.get(2).title = getString(R.string.Bell);
                break;
            case 2:
                settingsItems.get(2).payload= R.drawable.img_zhendong;
                settingsItems.get(2).title = getString(R.string.Shake);
                break;
            default:
                break;
        }
        if(menuMode == 1) {
            menuLayout.setMenuItemIconsAndTexts(settingsItems);
        }
    }
    public void updateBluetoothItem() {
        if(isBluetoothEnabled()) {
            settingsItems.get(0).payload = R.drawable.img_blue_on;
        } else {
            settingsItems.get(0).payload = R.drawable.img_blue_off;
        }
        if(menuMode == 1) {
            menuLayout.setMenuItemIconsAndTexts(settingsItems);
        }
    }
    public void updateGpsItem() {
        if(SystemToggles.getInstance(this).isGpsEnabled()) {
            settingsItems.get(6).payload = R.drawable.img_on_gps;
        } else {
            settingsItems.get(6).payload = R.drawable.img_gps_off;
        }
        if(menuMode == 1) {
            menuLayout.setMenuItemIconsAndTexts(settingsItems);
        }
    }
    public void refreshGpsState() {
        // Reads GPS directly from LocationManager instead of SystemToggles; both write index 6.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (!gpsEnabled) {
            settingsItems.get(6).payload = R.drawable.img_gps_off;
        }else{
            settingsItems.get(6).payload = R.drawable.img_on_gps;
        }
        if(menuMode == 1) {
            menuLayout.setMenuItemIconsAndTexts(settingsItems);
        }
    }
    public void updateRotationItem() {
        if(SystemToggles.getInstance(this).isAutoRotateEnabled()) {
            settingsItems.get(3).payload = R.drawable.img_xuanzhuan_on;
        } else {
            settingsItems.get(3).payload = R.drawable.img_xuanzhuan_off;
        }
        if(menuMode == 1) {
            menuLayout.setMenuItemIconsAndTexts(settingsItems);
        }
    }
    private void updateBrightnessItem() {
        // Only the exact values 255, 127, 10 and 0 change the icon. Any other level, such as 200,
        // keeps the icon already on item 4.
        switch (SystemToggles.getInstance(this).getScreenBrightness()) {
            case 255:
                settingsItems.get(4).payload = R.drawable.img_liangdu_zuigao;
                break;
            case 127:
                settingsItems.get(4).payload= R.drawable.img_banliang;
                break;
            case 10:
                settingsItems.get(4).payload = R.drawable.img_;
                break;
            case 0:
                settingsItems.get(4).payload = R.drawable.zidongliangdu;
                break;
        }
        if(menuMode == 1) {
            menuLayout.setMenuItemIconsAndTexts(settingsItems);
        }
    }
    public boolean isBluetoothEnabled() {
        // Lazily fetches the default adapter. With no adapter the result is false. A turning-on
        // state counts as enabled and a turning-off state as disabled.
        boolean enabled = false;
        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (bluetoothAdapter != null) {
            switch(bluetoothAdapter.getState()) {
                case BluetoothAdapter.STATE_ON:
                case BluetoothAdapter.STATE_TURNING_ON:
                    enabled = true;
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                case BluetoothAdapter.STATE_OFF:
                    enabled = false;
                    break;
            }
        }
        return enabled;
    }
    public void toggleBluetooth() {
        // Does nothing until bluetoothAdapter has been set, which isBluetoothEnabled does on first
        // call.
        if (bluetoothAdapter != null) {
            if (isBluetoothEnabled()) {
                bluetoothAdapter.disable();
            } else {
                bluetoothAdapter.enable();
            }
        }
    }
    private void updateAllStates() {
        // Syncs every settings icon that has a system source, then labels main slot 3 for the
        // running API level.
        updateWifiItem();
        updateDataItem();
        updateBrightnessItem();
        updateRingerItem();
        updateBluetoothItem();
        updateRotationItem();
        refreshGpsState();
        resetMainFlashlightItem();
    }
    public void resetMainFlashlightItem() {
        // Below API 21 slot 3 becomes a flashlight shown as off; from 21 it is the capture action.
        // This overrides whatever initMainItems put there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mainMenuItems.get(3).payload = R.drawable.img_shoudiantong_off;
            mainMenuItems.get(3).title = getString(R.string.Flashlight);
        } else {
            mainMenuItems.get(3).payload = R.drawable.img_capture;
            mainMenuItems.get(3).title = getString(R.string.Capture);
        }
        if(menuMode == 0) {
            menuLayout.setMenuItemIconsAndTexts(mainMenuItems);
        }
    }
    public void initCamera(){
        // Above API 23 only the manager and the first listed camera id are stored, and the camera
        // is not opened. Otherwise any held legacy camera is released before opening a new one, so
        // each call leaves exactly one open handle or none.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            cameraId = cameraManager.getCameraIdList()[0];
        } catch (CameraAccessException e) {
            Toast.makeText(this, "The flashlight is occupied", Toast.LENGTH_SHORT).show();
        }} else {
            try {
                if(camera != null){
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }

                Log.e("qqq","mCameraDevices="+camera);
                camera = Camera.open();
                // Parameters are cached so setFlashlight can change the flash mode without
                // fetching them again.
                cameraParameters = camera.getParameters();
                Log.e("qqq","mCameraDevices赋值后"+camera);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public void setFlashlight(boolean open) {
        // On the camera2 path nothing happens unless initCamera has stored a cameraId; torch
        // errors are only printed.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            Log.e("qqq","7.0手电筒");
        if (cameraId != null) {
            if (open) {
                try {
                    cameraManager.setTorchMode(cameraId, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else{
                try {
                    cameraManager.setTorchMode(cameraId, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }} else {
            if (camera != null) {
                if(cameraParameters==null){
                    cameraParameters = camera.getParameters();
                }
                if (open) {
                    // The legacy torch needs preview running before the flash mode is set. Turning
                    // off releases the camera, so callers must call initCamera again before the
                    // next switch-on.
                    camera.startPreview();
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(cameraParameters);

                } else {
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    if (camera != null) {
                        camera.stopPreview();
                        camera.release();
                        camera = null;
                    }

                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Hides the transparency slider layout before the activity is torn down.
        seekBarLayout.setVisibility(View.GONE);
        super.onDestroy();
    }

    public static void setScreenBrightness(Activity context, int brightness){
        // Sets only this window's brightness override, mapping 0 to 255 onto 0.0 to 1.0 (255
        // becomes 1.0 and 128 about 0.50); the system setting is left unchanged.
        try {
            WindowManager.LayoutParams attributes = context.getWindow().getAttributes();
            attributes.screenBrightness = brightness * (1f / 255);
            context.getWindow().setAttributes(attributes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getScreenBrightness(Activity context){
        // Returns the system brightness setting, usually 0 to 255, or 0 if it cannot be read.
        int brightness = 0;
        ContentResolver cr = context.getContentResolver();
        try {
            brightness = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return brightness;
    }
    private void updateMainFlashlightState() {
        // Mirrors flashOn onto main slot 3; this is used only where that slot acts as a
        // flashlight, below API 21.
        if (flashOn) {
            mainMenuItems.get(3).payload = R.drawable.img_shoudiantong_on;
        } else {
            mainMenuItems.get(3).payload = R.drawable.img_shoudiantong_off;
        }
        if(menuMode == 0) {
            menuLayout.setMenuItemIconsAndTexts(mainMenuItems);
        }
    }
    private void applyTheme() {
        Log.e("qqq","皮肤换色");
        // Reads the "circle_color" index; a stale or corrupt value such as 9 falls back to theme 0
        // instead of overrunning the array.
        int index = preferences.getInt("circle_color", 0);
        if (index < 0 || index >= themeDrawables.length) {
            index = 0;
        }
        menuLayout.setBackgroundResource(themeDrawables[index]);
    }


    private void applySeekBarSettings() {
        Bundle bundle = getIntent().getExtras();
        // A "seekbar" extra equal to "visible" in the launching intent shows the transparency
        // slider.
        if(bundle!=null){
            if (TextUtils.equals(bundle.getString("seekbar"), "visible")) {
                seekBarLayout.setVisibility(View.VISIBLE);
            }
        }
        // The saved percentage defaults to 100 (fully opaque). Values below 30 use a floor alpha
        // of 76; otherwise alpha is value*2.55 truncated, so 50 gives 127 and 100 gives 255.
        int value = preferences.getInt("seekbar", 100);
         if(value<30){
           Log.e("qqq","value<10");

                menuLayout.getBackground().setAlpha(76);


        }else{
            menuLayout.getBackground().setAlpha((int) (value * 2.55));
        }
        Log.e("rqy", "touchLucency--main_seekBar_btn=" + value);
        // The listener set in bindViews may fire for this change, repeating the alpha and updating
        // the percent text.
        brightnessSeekBar.setProgress(value);
    }
    private void bindViews() {
        arrowImage = (ImageView) findViewById(R.id.huojian);
        speedText = (TextView) findViewById(R.id.jiasu);
        backButton = (ImageView) findViewById(R.id.back);
        menuLayout = (CircleMenuLayout) findViewById(R.id.id_menulayout);
        mainLayout = (RelativeLayout) findViewById(R.id.activity);
        fallbackLayout = (RelativeLayout)findViewById(R.id.baipin);
        seekBarLayout =(RelativeLayout) findViewById(R.id.main_seekbar);
        brightnessSeekBar =(SeekBar) findViewById(R.id.main_seekbar_btn);
        seekBarText =(TextView) findViewById(R.id.main_seekbar_tv);

        // Live feedback while dragging: alpha follows the same floor-76 rule as
        // applySeekBarSettings, and the label shows the raw percent.
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                Log.e("rqy", value+"");
                if(value<30){
                    menuLayout.getBackground().setAlpha(76);
                }else {
                menuLayout.getBackground().setAlpha((int)(value * 2.55));}
                seekBarText.setText(value + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The value is saved only when the drag ends, with a synchronous commit, so
                // intermediate values are never stored.
                preferences.edit().putInt("seekbar", seekBar.getProgress()).commit();
            }
        });
    }
}

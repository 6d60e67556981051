/*
 * Reads and changes device settings: Wi‑Fi, screen brightness, ringer mode, GPS, the mobile
 * connection and auto-rotate. One shared instance holds the context along with a WifiManager and
 * an AudioManager that are fetched lazily. The two cycle methods move a setting to its next state
 * and set the matching icon on the ImageView they are given. Brightness is read as one of four
 * levels (0 for automatic, 10, 127, 255), and cycleBrightness moves to the next level by writing a
 * value that falls into the next bucket.
 */
package com.android.touch.util;

import android.content.ContentResolver;
import android.content.Context;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.ImageView;

import com.eosmobi.assistive.touch.R;

/**
 * 对系统的一些设置进行开启或关闭的操作工具类
 *
 */
public class SystemToggles {
    /**
     * Created on the first call; the context from that first call is kept for every later caller.
     */
    private static SystemToggles instance;
    private Context context;
    private WifiManager wifiManager;
    private AudioManager audioManager;

    public static SystemToggles getInstance(Context context) {
        if (instance == null) {
            instance = new SystemToggles(context);
        }
        return instance;
    }

    private SystemToggles(Context context) {
        this.context = context;
    }

    /**
     * 检查wifi是否已经打开
     * @return true  打开
     *         false 关闭
     */
    public boolean isWifiEnabled() {
        // The manager is fetched once and reused afterwards.
        if (wifiManager == null) {
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        }
        return wifiManager.isWifiEnabled();
    }

    /**
     * 对wifi进行切换
     */
    public void toggleWifi() {
        if (wifiManager == null) {
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        }
        // Reads the current state and sets the opposite.
        if (isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        } else {
            wifiManager.setWifiEnabled(true);
        }
    }

    /**
     * 返回当前屏幕亮度的档位
     * 0 自动（或读取失败）
     * 10 低
     * 127 中
     * 255 高
     */
    public int getScreenBrightness() {
        int result = 0;
        int level = 10;
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return result;
        }
        try {
            // 0 手动调节屏幕亮度
            // 1 自动调节屏幕亮度
            boolean isAutomatic = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE) ==
                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;

            if (!isAutomatic) {
                // A missing setting reads as −1. Manual values are bucketed as 1–10 → 10, 11–127 →
                // 127, and anything else, including 0 and −1, → 255; for example, 100 reports 127.
                result = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1);
                if (result > 0 && result <= 10) {
                    level = 10;
                } else if (result > 10 && result <= 127) {
                    level = 127;
                } else {
                    level = 255;
                }
            } else {
                level = 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure, such as a missing brightness-mode setting, reports 0, the same value as
            // automatic.
            level = 0;
        }

        return level;
    }

    /**
     * 进行屏幕亮度的切换
     */
    public void cycleBrightness(ImageView image) {
        // Cycles automatic → low → medium → high → automatic. The current level is bucketed as in
        // getScreenBrightness. Then a value just under the next bucket's top is written, so the
        // next call lands in that bucket: automatic writes 9 (bucket 10), 10 writes 126 (bucket
        // 127) and 127 writes 254 (bucket 255).
        ContentResolver resolver = context.getContentResolver();
        int level = 63;
        int brightness = -1;
        try {
            // 0 手动调节屏幕亮度
            // 1 自动调节屏幕亮度
            boolean isAutomatic = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE) ==
                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;

            if (!isAutomatic) {
                brightness = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1);
                if (brightness > 0 && brightness <= 10) {
                    brightness = 10;
                } else if (brightness > 10 && brightness <= 127) {
                    brightness = 127;
                } else {
                    brightness = 255;
                }
            } else {
                brightness = 0;
            }

            switch (brightness) {
                case -1:
                    break;
                // 需要转变为手动，亮度低
                case 0:
                    // The mode is switched to manual here, and the value 9 is written after the
                    // switch.
                    level = 9;
                    Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    image.setImageResource(R.drawable.img_);
                    break;
                // 转变为手动，亮度正常
                case 10:
                    level = 126;
                    image.setImageResource(R.drawable.img_banliang);
                    break;
                // 转变为手动，亮度高
                case 127:
                    level = 254;
                    image.setImageResource(R.drawable.eos_battery_brightness_all);
                    break;
                // 转变为自动亮度
                case 255:
                    // Switches back to automatic; the brightness written afterwards is the initial
                    // 63.
                    Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                    image.setImageResource(R.drawable.zidongliangdu);
                    break;
                default:
                    level = brightness;
                    break;
            }

            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, level);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回静音、振动、声音切换情景模式的索引
     * 0 静音
     * 1 声音
     * 2 振动
     */
    public int getRingerModeIndex() {
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        // Platform ringer constants become 0 for silent, 1 for normal and 2 for vibrate; any other
        // value reports 0.
        int indexMode = audioManager.getRingerMode();
        switch (indexMode) {
            case AudioManager.RINGER_MODE_SILENT:
                indexMode = 0;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                indexMode = 1;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                indexMode = 2;
                break;
            default:
                indexMode = 0;
                break;
        }

        return indexMode;
    }

    /**
     * gps是否打开
     */
    public boolean isGpsEnabled() {
        // Reads the GPS provider flag from secure settings through the content resolver.
        boolean opened = Settings.Secure.isLocationProviderEnabled(context.getContentResolver(), LocationManager.GPS_PROVIDER);

        return opened;
    }

    public boolean isNetworkConnected() {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Looks only at the mobile network. It returns false when there is no info for that
        // network, and true while it is connected or connecting.
        NetworkInfo network = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (network == null) {
            return false;
        }
        return network.isConnectedOrConnecting();
    }

    /**
     * 是否开启了自动旋转屏幕
     */
    public boolean isAutoRotateEnabled(){
        int autoRotate = 0;
        try {
            // When the setting is missing the value stays 0, so auto-rotate reads as off.
            autoRotate = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return autoRotate != 0;
    }

    public void toggleAutoRotate() {
        Uri uri = Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION);
        // Writes the opposite of the current state, then notifies observers of this setting's URI.
        int value = isAutoRotateEnabled() ? 0 : 1;
        Settings.System.putInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, value);
        // Trigger the change.
        context.getContentResolver().notifyChange(uri, null);
    }

    /**
     * 情景模式切换:静音、振动、声音
     */
    public void cycleRingerMode(ImageView imageView) {
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        int ringerMode = audioManager.getRingerMode();
        // Cycles silent → vibrate → normal → silent and shows the icon for the new mode; any other
        // mode changes nothing.
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_SILENT:
                audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                imageView.setImageResource(R.drawable.img_zhendong);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                imageView.setImageResource(R.drawable.img_linsheng);
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                imageView.setImageResource(R.drawable.img_jingyin);
                break;
        }
    }
}

/*
 * Runs the home screen of a floating touch feature. It wires a touch switch, a device-admin lock
 * switch, a colour grid, an icon grid and a transparency seek bar, and saves each choice in the
 * "touch" SharedPreferences. It also shows start, gift and exit ads chosen from the JSON returned
 * by AndroidSdk.getExtraData(). The touch switch, onResume and onActivityResult each start
 * TouchService with operator "open" once storage permission and, from API 23, overlay permission
 * are held. Permission results are fed into onActivityResult under code 1, so both paths share one
 * check. The paused flag, set by the lifecycle, decides how removeAdView hides the ad layout.
 */
package com.android.touch.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.LayoutRes;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.android.client.ClientNativeAd;
import com.android.touch.adapter.ColorAdapter;
import com.android.touch.adapter.IconAdapter;
import com.android.touch.model.ItemInfo;
import com.android.touch.receiver.AdminReceiver;
import com.android.touch.service.OpenService;
import com.android.touch.service.TouchService;
import com.android.touch.view.AdminGuideDialog;
import com.android.touch.view.ModuleGrid;
import com.eos.ui.demo.DialogLauncher;
import com.eos.ui.demo.dialog.UpdateDialog;
import com.eos.ui.demo.util.AppUtils;
import com.eosmobi.assistive.touch.R;
import com.mingle.b.c;
import com.mingle.widget.LinearLayout;
import com.mingle.widget.a.b;
import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;

import org.json.JSONObject;

public class HomeActivity extends Activity {

    /**
     * touchSwitch's listener stores the inverse of its state as "is_hide_touch"; adminSwitch is
     * kept in step with whether adminComponent is an active device admin.
     */
    private CheckBox touchSwitch, adminSwitch;
    private SeekBar seekBar;
    private TextView seekbarText, moreText;
    private SharedPreferences prefs;
    private ImageView iconsButton;
    private RelativeLayout moreLayout, photoLayout;
    /**
     * True while iconItems holds only the first iconLimit icons; each click on moreLayout flips
     * it.
     */
    private boolean iconsCollapsed = true;
    private ModuleGrid circleGrid, iconGrid;
    /**
     * One list shared with IconAdapter. loadIconItems and loadMoreIconItems change it in place, so
     * notifyDataSetChanged is enough to refresh the grid.
     */
    private ArrayList<ItemInfo> iconItems = new ArrayList<>();
    // number of icons shown while the "more" list is collapsed
    private static int iconLimit = 8;
    /**
     * Also the index at which loadIconItems truncates the list, and the size loadMoreIconItems
     * requires before it appends.
     */
    private ComponentName adminComponent;
    private DevicePolicyManager devicePolicyManager;
    private View iconLayout, frameLayout;
    private LottieAnimationView familyAnimation;
    private LinearLayout adLayout;
    private ProgressBar adProgress;
    private TextView fullTimeText;
    /**
     * Set in onPause and cleared in onResume. While it is true, removeAdView hides the ad layout
     * at once instead of running the reveal object.
     */
    private boolean paused = false;
    /**
     * Request array used with request code 1 both by the touch switch and by
     * requestStoragePermission. It is static so the static helper can reach it.
     */
    private static String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Assigned in showExitDialog before show(); the dialog's button listeners read this field when
     * clicked.
     */
    private AlertDialog exitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Log.e("rqy", "onCreate");
        AndroidSdk.track("主界面启动次数", "", "", 1);
        // Called before initSdk and showStartAd, which both read AndroidSdk.getExtraData().
        AndroidSdk.onCreate(this, new AndroidSdk.Builder());
        devicePolicyManager = (DevicePolicyManager) getSystemService(
                Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(this, AdminReceiver.class);
        // Must be set before initViews, because buildColorItems, loadIconItems and the seek bar
        // setup all read prefs.
        prefs = getSharedPreferences("touch", Context.MODE_PRIVATE);

        // Finds the views that the setup methods below attach listeners to, so it has to run
        // first.
        initViews();
        initSdk();
        //截图相册
        setupPhotoButton();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestOverlayPermission();
        }
        //setupFamilyAnimation动画
        setupFamilyAnimation();
        //首页启动全屏广告
        showStartAd();
        setupFamilyButton();
        setupTouchSwitch();
        setupLockSwitch();
        setupIconToggle();

        // This runs after setupTouchSwitch. If the box starts checked while "is_hide_touch" is
        // true, setChecked(false) fires that listener: it sends "main_resume", starts OpenService
        // and stores the hidden state. A box that is already unchecked fires nothing.
        if (prefs.getBoolean("is_hide_touch", false) || !touchSwitch.isChecked()) {
            touchSwitch.setChecked(false);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Only storage is asked for here. Its result comes back through
                // onRequestPermissionsResult into onActivityResult, which handles the overlay
                // step.
                requestStoragePermission(this);
            }
        }
    }

    private void setupIconToggle() {
        iconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The grid's own visibility is the toggle state. moreLayout is hidden and shown
                // with it, so "more" can only be used while the icons are visible.
                if (iconGrid.getVisibility() == View.GONE) {
                    AndroidSdk.track("图标-展开", "", "", 1);
                    iconsButton.setImageResource(R.drawable.btn_icon);
                    iconGrid.setVisibility(View.VISIBLE);
                    moreLayout.setVisibility(View.VISIBLE);
                } else {
                    AndroidSdk.track("图标-收起", "", "", 1);
                    iconsButton.setImageResource(R.drawable.btn_icon1);
                    iconGrid.setVisibility(View.GONE);
                    moreLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 设置首页动画
     */
    private void setupFamilyAnimation() {
        // The images the animation refers to are looked up under the assets folder box/. The
        // animation loops until the view goes away.
        familyAnimation.setImageAssetsFolder("box/");
        familyAnimation.setAnimation("box.json");
        familyAnimation.loop(true);
        familyAnimation.playAnimation();
    }

    private void setupPhotoButton() {
        // Below API 21 the screenshot entry is hidden and gets no click listener.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            photoLayout.setVisibility(View.GONE);
        } else {
            photoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(HomeActivity.this, MyPhotoActivity.class);
                    startActivity(intent);
                    AndroidSdk.track("截图相册-缩略图界面展示次数", "", "", 1);
                }
            });
        }
    }

    private void setupLockSwitch() {
        // Checking the box does nothing more when the admin is already active; otherwise a guide
        // dialog leads to the system add-admin screen. Unchecking removes the admin. The
        // setChecked calls in onResume and onActivityResult also run this listener.
        adminSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    AndroidSdk.track("一键锁屏-开起", "", "", 1);
                    if (!devicePolicyManager.isAdminActive(adminComponent)) {
                        AdminGuideDialog guideDialog = new AdminGuideDialog(HomeActivity.this);
                        guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                // Runs however the guide closes, so declining it leaves the switch
                                // showing the real admin state, which is off.
                                adminSwitch.setChecked(
                                        devicePolicyManager.isAdminActive(adminComponent));
                            }
                        });
                        guideDialog.setCallback(new AdminGuideDialog.AdminGuideCallback() {
                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onClose() {

                            }

                            @Override
                            public void onConfirm() {
                                Intent adminIntent =
                                        new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                                adminIntent
                                        .putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                                                adminComponent);
                                adminIntent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                                        getString(R.string.LockScreen));
                                try {
                                    // Request code 66 brings the result back to onActivityResult,
                                    // which sets the switch from the live admin state.
                                    startActivityForResult(adminIntent, 66);
                                } catch (Exception e) {
                                }
                            }
                        }).show();
                    }
                } else {
                    AndroidSdk.track("一键锁屏-关闭", "", "", 1);
                    devicePolicyManager.removeActiveAdmin(adminComponent);
                }
            }
        });
    }

    private void setupTouchSwitch() {
        touchSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    AndroidSdk.track("touch开启次数", "", "", 1);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ActivityCompat.checkSelfPermission(HomeActivity.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // The service is not started on this path. The permission result
                            // goes on to the overlay step in onActivityResult.
                            ActivityCompat.requestPermissions(HomeActivity.this, permissions, 1);
                        } else {
                            // Storage is already granted, so only overlay permission decides the
                            // outcome. The settings screen is opened with startActivity, and on
                            // return onResume finds the switch checked and starts the service.
                            if (Settings.canDrawOverlays(HomeActivity.this)) {
                                Intent intent = new Intent(HomeActivity.this, TouchService.class);
                                intent.putExtra("operator", "open");
                                startService(intent);
                            } else {
                                Intent intent1 = new Intent(
                                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                                startActivity(intent1);
                            }
                        }
                    } else {
                        // Below API 23 both permissions are granted at install, so the service
                        // starts straight away.
                        Intent intent = new Intent(HomeActivity.this, TouchService.class);
                        intent.putExtra("operator", "open");
                        startService(intent);
                    }
                } else {
                    AndroidSdk.track("touch关闭次数", "", "", 1);
                    // Turning off sends TouchService "main_resume" and OpenService "open"; what
                    // those mean is decided inside the services.
                    Intent intent = new Intent(HomeActivity.this, TouchService.class);
                    intent.putExtra("operator", "main_resume");
                    startService(intent);
                    Intent intent1 = new Intent(HomeActivity.this, OpenService.class);
                    intent1.putExtra("open", "open");
                    startService(intent1);
                }

                // Saved on every change, including paths that only asked for a permission, so
                // "is_hide_touch" records the user's choice, not whether the service runs.
                prefs.edit().putBoolean("is_hide_touch", !isChecked).apply();
            }
        });
    }

    /**
     * 在手机上申请存储权限
     */
    public static void requestStoragePermission(Activity activity) {
        try {
            // Only asks when write access is missing. The result goes to the given activity's
            // onRequestPermissionsResult with code 1, and any exception is only printed.
            if (ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //申请权限
                ActivityCompat.requestPermissions(activity, permissions, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 首页动画按钮
     */
    private void setupFamilyButton() {
        // A click slides adLayout in with a spinner showing. The "gift_native" ad is requested
        // only when the slide ends, and the spinner hides on load success or failure.
        familyAnimation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AndroidSdk.track("主页面", "点击主题family按钮", "", 1);
                Animation leftInAnimation = AnimationUtils.loadAnimation(HomeActivity.this,
                        R.anim.tran_left_in);
                adLayout.startAnimation(leftInAnimation);
                adLayout.setVisibility(View.VISIBLE);
                adProgress.setVisibility(View.VISIBLE);
                // Clears an ad left from an earlier open so only the new one is shown.
                adLayout.removeAllViews();
                // startAnimation only schedules the animation for the next frame, so a listener
                // attached afterwards still gets onAnimationEnd.
                leftInAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        AndroidSdk.loadNativeAd("gift_native", R.layout.native_ad_full_main,
                                new ClientNativeAd.NativeAdLoadListener() {
                                    @Override
                                    public void onNativeAdLoadSuccess(View view) {
                                        // The loaded layout's ad_delete view closes the panel
                                        // through removeAdView.
                                        ImageView close = (ImageView) view
                                                .findViewById(R.id.ad_delete);
                                        close.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                removeAdView();
                                            }
                                        });
                                        adLayout.addView(view);
                                        adProgress.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onNativeAdLoadFails() {
                                        removeAdView();
                                        adProgress.setVisibility(View.GONE);
                                    }
                                });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });
    }

    private void showStartAd() {
        try {
            // A missing key or invalid JSON lands in the catch below and only logs, so no start ad
            // is shown.
            JSONObject object = new JSONObject(AndroidSdk.getExtraData());
            int show_start_full = object.getInt("show_start_full");
            // A value of 1 shows the "start_full" ad; any other number shows the native ad inside
            // adLayout.
            if (show_start_full == 1) {
                AndroidSdk.showFullAd("start_full");
            } else {
                View adView = createNativeAdView("start_native", R.layout.native_ad_full_main);
                if (adLayout != null && adView != null) {
                    adLayout.addView(adView);
                    adLayout.setVisibility(View.VISIBLE);
                    fullTimeText.setVisibility(View.VISIBLE);
                    // The close button is hidden, so the timer or the back key are the only ways
                    // to dismiss this ad.
                    adView.findViewById(R.id.ad_delete).setVisibility(View.GONE);

                    // Seconds before the ad is removed; for example, 3 gives a 3000 ms delay
                    // posted on familyAnimation's handler.
                    int skip_time = object.getInt("skip_time");
                    familyAnimation.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            removeAdView();
                            fullTimeText.setVisibility(View.GONE);
                        }
                    }, skip_time * 1000);
                }
            }
        } catch (Exception e) {
            Log.e("rqy", "start_native--" + e.getMessage());
        }
    }

    private void showExitDialog() {
        View view = View.inflate(this, R.layout.dialog_exit, null);
        android.widget.LinearLayout ad_layout = (android.widget.LinearLayout) view.findViewById(
                R.id.ll_ad_exit);
        TextView queren = (TextView) view.findViewById(R.id.exit_queren);
        TextView quxiao = (TextView) view.findViewById(R.id.exit_quxiao);

        try {
            // Any JSON failure leaves the ad area in its layout state, and the dialog still opens.
            JSONObject object = new JSONObject(AndroidSdk.getExtraData());
            int show_exit_full = object.getInt("show_exit_full");
            // With 0, a native ad fills the dialog. With 1, onBackPressed has already shown the
            // full-screen exit ad before calling this.
            if (show_exit_full == 0) {
                View adView = createNativeAdView("exit_native", R.layout.native_ad_full_exit);
                if (adView != null) {
                    ad_layout.addView(adView);
                    ad_layout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {

        }

        queren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
                // Confirming closes the dialog and then ends this activity.
                finish();
            }
        });
        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
            }
        });
        exitDialog = new AlertDialog.Builder(this, R.style.add_dialog).create();
        exitDialog.setCanceledOnTouchOutside(false);
        exitDialog.show();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Real metrics include the system bars, so on a 1080 by 1920 display the dialog window is
        // set to 1080 by 1920.
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        WindowManager.LayoutParams dialogParams = exitDialog.getWindow().getAttributes();
        dialogParams.width = displayMetrics.widthPixels;
        dialogParams.height = displayMetrics.heightPixels;
        exitDialog.getWindow().setAttributes(dialogParams);
        // Set after show(), since the dialog sets up its own content when first shown; setting it
        // afterwards keeps this view in place.
        exitDialog.getWindow().setContentView(view);
    }

    /**
     * 创建native
     */
    public static View createNativeAdView(String tag, @LayoutRes int layoutId) {
        // Returns null when the tag has no ad ready or the peek gives nothing; callers must check
        // for null before adding the view.
        if (!AndroidSdk.hasNativeAd(tag, 2)) {
            Log.e("rqy", "getAdView null,because not configuration tag =" + tag);
            return null;
        }
        View peek = AndroidSdk
                .peekNativeAdViewWithLayout(tag, 2,
                        layoutId, null);
        if (peek == null) {
            Log.e("rqy", "getAdView null,because peek native ad = null");
            return null;
        }
        if (peek != null) {
            ViewGroup parent = (ViewGroup) peek.getParent();
            // A view that still has a parent cannot be added to another ViewGroup, so the old
            // parent is cleared first.
            if (null != parent) {
                parent.removeAllViews();
            }
        }
        return peek;
    }

    private void removeAdView() {
        Log.e("rqy", "adDelete--" + adLayout + "--" + paused);
        if (adLayout != null) {

            // While paused the layout is hidden at once, with no animation.
            if (paused) {
                adLayout.setVisibility(View.GONE);
            } else {
                // shrink the ad layout in a circle towards the centre of the frame layout
                c helper = new c(adLayout);
                // The point passed is the centre of frameLayout in its parent's coordinates; for
                // example, left 0 and width 1080 give x 540. adLayout's height goes in as the
                // third value.
                com.mingle.widget.a.a reveal = helper
                        .a(frameLayout.getLeft() + frameLayout.getWidth() / 2,
                                frameLayout.getTop() + frameLayout.getHeight() / 2,
                                adLayout.getHeight(), 0.0F);
                if (reveal != null) {
                    // The overriding callback calls super and then hides adLayout. When a null
                    // comes back, nothing here hides the layout.
                    reveal.a(new b() {
                        @Override
                        public void a(com.mingle.widget.a.a animator) {
                            super.a(animator);
                            adLayout.setVisibility(View.GONE);
                        }
                    });
                    reveal.a();
                }
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        Log.e("rqy", "onResume");

        // When the touch feature is hidden or unchecked, nothing else is done on resume, not even
        // restoring the seek bar.
        if (prefs.getBoolean("is_hide_touch", false) || !touchSwitch.isChecked()) {

        } else {
            // "lock_on" defaults to true and is not written in this class, so the admin switch is
            // normally synced here.
            if (prefs.getBoolean("lock_on", true)) {
                if (devicePolicyManager.isAdminActive(adminComponent)) {
                    adminSwitch.setChecked(true);
                } else {
                    adminSwitch.setChecked(false);
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(HomeActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED && Settings
                        .canDrawOverlays(HomeActivity.this)) {
                    Intent intent = new Intent(this, TouchService.class);
                    intent.putExtra("operator", "open");
                    startService(intent);
                } else {
                    // Unchecking fires the touch listener, which stores "is_hide_touch" as true,
                    // so a missing permission turns the feature off until it is checked again.
                    touchSwitch.setChecked(false);
                }
            } else {
                Intent intent = new Intent(this, TouchService.class);
                intent.putExtra("operator", "open");
                startService(intent);
            }

            // The default of 100 matches the one used in initViews.
            int seekBarProgress = prefs.getInt("seekbar", 100);
            seekBar.setProgress(seekBarProgress);
        }
    }

    /**
     * The storage request (code 1) is answered here; onActivityResult goes on with the overlay
     * step.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards every request code with RESULT_OK and null data. onActivityResult checks the
        // permission itself and ignores grantResults, and code 1 is the only permission request
        // made here.
        onActivityResult(requestCode, RESULT_OK, null);
    }

    @Override
    @TargetApi(23)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reached from the touch switch and from requestStoragePermission. A denial does nothing
        // here; the next onResume finds the permission missing and unchecks touchSwitch.
        if (requestCode == 1) {
            if (ActivityCompat.checkSelfPermission(HomeActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            } else {
                if (Settings.canDrawOverlays(HomeActivity.this)) {
                    Intent intent = new Intent(HomeActivity.this, TouchService.class);
                    intent.putExtra("operator", "open");
                    startService(intent);
                } else {
                    Intent intent1 = new Intent(
                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    startActivity(intent1);
                }
            }
        }

        // Result of the add-admin screen. The switch follows the live admin state whatever
        // resultCode says, and setChecked runs the lock listener.
        if (requestCode == 66) {
            if (devicePolicyManager.isAdminActive(adminComponent)) {
                adminSwitch.setChecked(true);
            } else {
                adminSwitch.setChecked(false);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {

        // While an ad panel is visible, back only closes it and hides the countdown text.
        if (adLayout.getVisibility() == View.VISIBLE) {
            removeAdView();
            fullTimeText.setVisibility(View.GONE);
        } else {
            try {
                JSONObject object = new JSONObject(AndroidSdk.getExtraData());
                int show_exit_full = object.getInt("show_exit_full");
                // The full-screen exit ad shows only for 1. Parse errors skip it, but the exit
                // dialog below opens in every case.
                if (show_exit_full == 1) {
                    AndroidSdk.showFullAd("exit_full");
                }
            } catch (Exception e) {

            }
            showExitDialog();
        }
    }

    public void initViews() {
        touchSwitch = (CheckBox) findViewById(R.id.btn_touch);
        adminSwitch = (CheckBox) findViewById(R.id.btn_shebei);
        photoLayout = (RelativeLayout) findViewById(R.id.photo);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        seekbarText = (TextView) findViewById(R.id.tv_seekbar);
        moreText = (TextView) findViewById(R.id.more);
        moreLayout = (RelativeLayout) findViewById(R.id.more_layout);
        frameLayout = findViewById(R.id.layout_framelayout);
        familyAnimation = (LottieAnimationView) findViewById(R.id.lot_family);
        iconLayout = findViewById(R.id.icon_layout);
        adProgress = (ProgressBar) findViewById(R.id.ad_progressbar);
        adLayout = (LinearLayout) findViewById(R.id.ll_ad_full);
        fullTimeText = (TextView) findViewById(R.id.main_full_time);

        final ArrayList<ItemInfo> colorItems = buildColorItems();
        circleGrid = (ModuleGrid) findViewById(R.id.circle_layout);
        final ColorAdapter colorAdapter = new ColorAdapter(this, colorItems);
        circleGrid.setAdapter(colorAdapter);
        // Keeps exactly one colour marked. Tapping the marked one does nothing; tapping index 3,
        // for example, unmarks the rest, marks 3 and commits "circle_color" as 3.
        circleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                if (!colorItems.get(pos).enabled) {
                    for (int i = 0; i < colorItems.size(); i++) {
                        if (i == pos) {
                            colorItems.get(i).enabled = true;
                        } else {
                            colorItems.get(i).enabled = false;
                        }
                    }

                    colorAdapter.notifyDataSetChanged();
                    prefs.edit().putInt("circle_color", pos).commit();

                }
            }
        });

        loadIconItems();
        iconGrid = (ModuleGrid) findViewById(R.id.circle_icon);
        final IconAdapter iconAdapter = new IconAdapter(this, iconItems);
        iconGrid.setAdapter(iconAdapter);
        // Same single-selection rule as the colour grid. The service is then sent "open" again so
        // it uses the new icon. Stored positions can reach 15 while the list is expanded.
        iconGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                if (!iconItems.get(pos).enabled) {
                    for (int i = 0; i < iconItems.size(); i++) {
                        if (i == pos) {
                            iconItems.get(i).enabled = true;
                        } else {
                            iconItems.get(i).enabled = false;
                        }
                    }

                    iconAdapter.notifyDataSetChanged();
                    prefs.edit().putInt("icon", pos).commit();
                    Intent intent = new Intent(HomeActivity.this, TouchService.class);
                    intent.putExtra("operator", "open");
                    startService(intent);
                }
            }
        });

        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AndroidSdk.track("图标-更多", "", "", 1);
                // Collapsing truncates iconItems back to iconLimit; expanding appends the extra
                // icons. The shared list then refreshes the adapter.
                iconsCollapsed = !iconsCollapsed;
                if (iconsCollapsed) {
                    loadIconItems();
                    moreText.setText(getString(R.string.more));
                } else {
                    loadMoreIconItems();
                    moreText.setText(getString(R.string.hide));
                }
                iconAdapter.notifyDataSetChanged();
            }
        });

        iconsButton = (ImageView) findViewById(R.id.icons_btn);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires on every change, including setProgress calls from code, so the label
                // always shows the current value, for example "60%".
                seekbarText.setText(progress + "%");
                Log.e("qqq", "progress=" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Each drag starts from the last saved value rather than the value currently
                // shown.
                seekBar.setProgress(prefs.getInt("seekbar", 100));
                Log.e("qqq", "onStartTrackingTouch=" + seekBar.getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing opens MainActivity with "seekbar" set to "visible", then commits the
                // final value as "seekbar".
                Intent intent = new Intent(HomeActivity.this, MainActivity.class);
                intent.putExtra("seekbar", "visible");
                startActivity(intent);
                Log.e("qqq", "onStopTrackingTouch=" + seekBar.getProgress());
                prefs.edit().putInt("seekbar", seekBar.getProgress()).commit();
                AndroidSdk.track("颜色更换-透明度滑动条", "", "", 1);
            }
        });

        // Restores the saved value, 100 if unset. When this differs from the current progress,
        // onProgressChanged updates the label.
        int seekBarProgress = prefs.getInt("seekbar", 100);
        seekBar.setProgress(seekBarProgress);
    }

    private void initSdk() {
        // Passes the SDK's extra data to the update prompt. Choosing update opens this package's
        // store page; cancelling does nothing.
        DialogLauncher.showUpdate(this, "", AndroidSdk.getExtraData(),
                new UpdateDialog.UpdateListener() {
                    @Override
                    public void onUpdate() {
                        AppUtils.openStore(HomeActivity.this, HomeActivity.this.getPackageName());
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    @TargetApi(23)
    private void requestOverlayPermission() {
        if (!Settings.canDrawOverlays(this)) {
            // The "package:" URI opens the overlay setting for this app directly. Request code 10
            // has no branch in onActivityResult.
            startActivityForResult(
                    new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse(
                            "package:" + getPackageName())), 10);
        }
    }

    public ArrayList<ItemInfo> buildColorItems() {
        ArrayList<ItemInfo> colorItems = new ArrayList<>();
        colorItems.add(new ItemInfo("#5064ff", false));
        colorItems.add(new ItemInfo("#06529e", false));
        colorItems.add(new ItemInfo("#39afea", false));
        colorItems.add(new ItemInfo("#a447eb", false));
        colorItems.add(new ItemInfo("#6acc19", false));
        colorItems.add(new ItemInfo("#ff6992", false));
        colorItems.add(new ItemInfo("#ff8f57", false));
        colorItems.add(new ItemInfo("#dd3630", false));
        // The saved index is expected to be 0 to 7, since only positions from this eight-item grid
        // are ever stored.
        int index = prefs.getInt("circle_color", 0);
        Log.e("rqy", "getCircleColorItems--index=" + index);
        colorItems.get(index).enabled = true;
        return colorItems;
    }

    public ArrayList<ItemInfo> loadIconItems() {

        int size = iconItems.size();
        Log.e("rqy", "iconItems--size=" + size);
        // The first call fills the eight base icons. Later calls only cut the list back to
        // iconLimit: a list of 16 loses index 8 eight times, and a list of eight or fewer is left
        // unchanged.
        if (size == 0) {
            iconItems.add(new ItemInfo(R.drawable.icon, false));
            iconItems.add(new ItemInfo(R.drawable.icons1, false));
            iconItems.add(new ItemInfo(R.drawable.icons2, false));
            iconItems.add(new ItemInfo(R.drawable.icons3, false));
            iconItems.add(new ItemInfo(R.drawable.icons4, false));
            iconItems.add(new ItemInfo(R.drawable.icons5, false));
            iconItems.add(new ItemInfo(R.drawable.icons6, false));
            iconItems.add(new ItemInfo(R.drawable.icons7, false));
        } else {
            if (size > iconLimit) {
                while (iconItems.size() != iconLimit) {
                    iconItems.remove(iconLimit);
                }
            }

        }
        int index = prefs.getInt("icon", 0);
        // A saved icon past the current size, such as 10 while collapsed, is not marked until the
        // list is expanded again.
        if (iconItems.size() > index) {
            iconItems.get(index).enabled = true;
        }
        return iconItems;
    }

    public ArrayList<ItemInfo> loadMoreIconItems() {
        // Appends only when the list is exactly at iconLimit, so repeated calls never add the
        // extra icons twice; the list then holds 16.
        if (iconItems.size() == iconLimit) {
            iconItems.add(new ItemInfo(R.drawable.icons8, false));
            iconItems.add(new ItemInfo(R.drawable.icons9, false));
            iconItems.add(new ItemInfo(R.drawable.icons10, false));
            iconItems.add(new ItemInfo(R.drawable.icons11, false));
            iconItems.add(new ItemInfo(R.drawable.icons12, false));
            iconItems.add(new ItemInfo(R.drawable.icons13, false));
            iconItems.add(new ItemInfo(R.drawable.icons14, false));
            iconItems.add(new ItemInfo(R.drawable.icons15, false));
        }
        // Marks the saved icon if it now fits; for example, a saved 10 becomes marked once the
        // list has 16 entries.
        int index = prefs.getInt("icon", 0);
        if (iconItems.size() > index) {
            iconItems.get(index).enabled = true;
        }
        return iconItems;
    }
}

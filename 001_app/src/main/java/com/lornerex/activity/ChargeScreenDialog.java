/*
 * Full-screen charging monitor that switches between a charging layout and an unplugged summary,
 * and keeps both in step with system battery broadcasts. onCreate picks the layout and the
 * start/end values from the launching intent's extras. It then looks up the views and registers
 * BatteryReceiver for battery-changed and power connect/disconnect actions. The receiver updates
 * level, temperature, voltage, health and stage text, and it calls updateStage to colour the three
 * ring labels and pulse the ring for the current band. On connect and disconnect, the receiver
 * records the times and the last seen level so that the unplugged summary can show a time range
 * and a percentage range.
 */
package com.lornerex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lornerex.R;
import com.facebook.ads.NativeAdLayout;

import app.utils.NativeAdHelper;
import app.utils.FacebookAdHelper;
import app.utils.StartAppHelper;
import app.prefs.LockPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ChargeScreenDialog extends AppCompatActivity implements View.OnClickListener {
    public BatteryReceiver batteryReceiver;
    /**
     * Both times are epoch milliseconds and come either from the intent extras or from the power
     * broadcasts.
     */
    public long startTime;
    public long endTime;

    /**
     * Both are battery percentages taken from the intent or from the last BATTERY_CHANGED level.
     */
    public int startBattery;
    public int endBattery;
    public ViewGroup layoutUnplugged;
    public ViewGroup layoutCharging;
    /**
     * This field is static, so every instance shares it; BroadcastCall's onReceive only ever turns
     * it from true to false.
     */
    public static boolean enabled = true;
    public TextView textTemp, textTemp2, tv_time, tv_battery_range;

    public View ringOne;
    public View ringTwo;
    public View ringThree;
    public TextView labelOne;
    public TextView labelTwo;
    public TextView labelThree;
    public TextView disableButton;
    public ViewGroup collapseButton;
    public TextView txtChargeStage;
    public TextView txtChargeHealth;
    public TextView txtChargeLabelHealth;
    public TextView txtLevel;
    public TextView txtVoltage;
    public TextView txtPercent;
    public ProgressBar progressOne;
    public ProgressBar progressTwo;
    /**
     * This is the last level seen in BATTERY_CHANGED, and power connect/disconnect copies it into
     * startBattery and endBattery. It stays 0 until the first battery broadcast arrives.
     */
    public int level = 0;
    /**
     * Whole degrees Celsius, truncated from the broadcast's tenths.
     */
    public int temp = 0;

    public void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering is ignored, so destruction still completes.
        try {
            unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
        }
    }

    public void onPause() {
        super.onPause();
    }
    public void onResume() {
        super.onResume();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NativeAdHelper.preloadAds(this);
        PreferenceManager.getDefaultSharedPreferences(this);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.vc_activity_charging);
        initViews();
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra counts as charging, so only an explicit false shows the unplugged
            // summary.
            if (intent.getBooleanExtra("is_charging", true)) {
                layoutUnplugged.setVisibility(View.GONE);
                layoutCharging.setVisibility(View.VISIBLE);
                // The charging layout needs only the start values; the time and percentage ranges
                // are filled in later, when power is disconnected.
                startTime = intent.getLongExtra("time_start", 0);
                startBattery = intent.getIntExtra("battery_start", 0);

            } else {
                layoutUnplugged.setVisibility(View.VISIBLE);
                layoutCharging.setVisibility(View.GONE);

                startTime = intent.getLongExtra("time_start", 0);
                endTime = intent.getLongExtra("time_end", 0);
                updateTimeRange(startTime, endTime);
                startBattery = intent.getIntExtra("battery_start", 0);
                endBattery = intent.getIntExtra("battery_end", 0);

                tv_battery_range.setText(startBattery + "% - " + endBattery + "%");


            }
        }
        // This must run before registerReceiver. BATTERY_CHANGED is a sticky broadcast, so the
        // receiver can fire right after registration, and its updateStage call uses the rings and
        // labels.
        initRingViews();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.BATTERY_CHANGED");
        intentFilter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
        intentFilter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");

        // batteryReceiver already exists here because initViews calls createReceiver.
        registerReceiver(batteryReceiver, intentFilter);

    }

    /**
     * Labels are fully opaque while charging or full, and dimmed to 0.7 in any other state.
     */
    public final void setLabelsAlpha(boolean active) {
        if (active) {
            labelOne.setAlpha(1f);
            labelTwo.setAlpha(1f);
            labelThree.setAlpha(1f);
        } else {
            labelOne.setAlpha(0.7f);
            labelTwo.setAlpha(0.7f);
            labelThree.setAlpha(0.7f);
        }
    }



    public void updateTimeRange(long start, long end) {
        // Uses a 24-hour clock in the device's default time zone; for example, a start and end
        // could read "09:05 - 10:40". A time of 0 formats as the epoch in local time.
        SimpleDateFormat dateformat = new SimpleDateFormat("HH:mm");
        String startTime = dateformat.format(start);
        String endTime = dateformat.format(end);
        tv_time.setText(startTime + " - " + endTime);
    }

    public final void showDisableDialog() {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setMessage(getString(R.string.charge_screen_disable_message));

        // Only this button acts: it turns the lock-screen preference off and closes the screen.
        builder.setNegativeButton("DISABLE", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int i) {
                LockPreferences.getInstance(ChargeScreenDialog.this).setLockScreen(false);
                finish();
            }
        });
        // The positive button has no listener, so it only dismisses the dialog.
        builder.setPositiveButton(android.R.string.no, null);
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        // If the window is no longer valid, the exception is printed and no dialog appears.
        try {
            builder.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.charge_close_button:
                finish();
                break;
            // l_en shows the txt_collapse row and the txt_expand label. Tapping txt_expand opens the
            // disable confirmation; it does not expand anything.
            case R.id.l_en:
                collapseButton.setVisibility(View.VISIBLE);
                disableButton.setVisibility(View.VISIBLE);
                break;
            case R.id.txt_expand:
                showDisableDialog();
                break;
            // collapseButton is the txt_collapse view itself, so this click hides the view that
            // received it.
            case R.id.txt_collapse:
                disableButton.setVisibility(View.GONE);
                collapseButton.setVisibility(View.GONE);
                break;
        }
    }

    public final void initViews() {
        layoutCharging = findViewById(R.id.layout_charging);
        layoutUnplugged = findViewById(R.id.layout_unplugged);
        progressOne = findViewById(R.id.progress);
        progressTwo = findViewById(R.id.progress2);
        disableButton = findViewById(R.id.txt_expand);
        // txt_collapse is looked up as a ViewGroup, and that same view is what onClick hides.
        collapseButton = findViewById(R.id.txt_collapse);
        txtChargeStage = findViewById(R.id.txt_charg_stage);
        txtChargeHealth = findViewById(R.id.txt_health);
        txtChargeLabelHealth = findViewById(R.id.txt_label_health);
        txtLevel = findViewById(R.id.txt_level);
        txtPercent = findViewById(R.id.txt_percent);
        textTemp = findViewById(R.id.textTemp);
        textTemp2 = findViewById(R.id.textTemp2);
        txtVoltage = findViewById(R.id.txt_voltage);
        tv_time = findViewById(R.id.tv_time);
        tv_battery_range = findViewById(R.id.tv_battery_range);

        findViewById(R.id.charge_close_button).setOnClickListener(this);
        findViewById(R.id.l_en).setOnClickListener(this);
        findViewById(R.id.txt_expand).setOnClickListener(this);
        findViewById(R.id.txt_collapse).setOnClickListener(this);
        // The receiver must exist before onCreate registers it.
        createReceiver();
        // The listener removes itself on its first call, so its body runs only once, after the
        // first layout pass.
        txtLevel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            public void onGlobalLayout() {
                txtLevel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int[] location = new int[2];
                txtLevel.getLocationOnScreen(location);
                int x = location[0];
                int y = location[1];
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
            }
        });

        NativeAdLayout nativeAdLayout = findViewById(R.id.ads_native_popup_container);
        ViewGroup externalContainer = findViewById(R.id.ads_native_external_container);
        ViewGroup bannerContainer = findViewById(R.id.banner_wrapper_view_ads);
        // The same bannerContainer is passed to all three ad helpers below.
        FacebookAdHelper.loadNativeAdWithPlacement(this, "YOUR_PLACEMENT_ID", nativeAdLayout, externalContainer, bannerContainer, null);
        NativeAdHelper.loadNativeAd(this, false, bannerContainer);
        StartAppHelper.loadMrec(this, bannerContainer, null);

    }

    public class BroadcastCall extends BroadcastReceiver {

        /**
         * Returns at once after the first broadcast; the first call flips the shared flag to
         * false.
         */
        public void onReceive(Context context, Intent intent) {
            if (!enabled) {
                return;
            }
            if (enabled) {
                enabled = false;

            }

        }
    }

    public class BatteryReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.intent.action.BATTERY_CHANGED")) {
                // A missing level extra reads as 0, which then drives the text, both progress bars
                // and the stage bands.
                level = intent.getIntExtra("level", 0);
                // Any health without a case, such as BATTERY_HEALTH_COLD, leaves the previous
                // labels unchanged.
                int health = intent.getIntExtra("health", BatteryManager.BATTERY_HEALTH_GOOD);
                txtLevel.setText("" + level);
                txtPercent.setText(level + "%");
                progressOne.setProgress(level);
                progressTwo.setProgress(level);
                // The extra is in tenths of a degree, so 315 becomes 31 after integer division.
                temp = intent.getIntExtra("temperature", 0) / 10;
                // The extra is in millivolts, so 4123 shows as "4.12V"; a missing value falls back
                // to 5000, which shows "5.00V".
                float volt = ((float) intent.getIntExtra("voltage", 5000)) / 1000;
                textTemp.setText(temp + "°C");
                textTemp2.setText(temp + "°C");
                txtVoltage.setText(String.format("%.2fV", volt));
                // A missing status counts as not charging, which clears every pulse and dims the
                // labels.
                int status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_NOT_CHARGING);
                // Colours and animation are updated before the health and stage text, because the
                // status switch below returns out of onReceive.
                updateStage(level, status);
                switch (health) {
                    case BatteryManager.BATTERY_HEALTH_GOOD:
                        txtChargeHealth.setText(R.string.vc_battery_health_good);
                        txtChargeLabelHealth.setText(R.string.vc_battery_health_good);
                        break;
                    case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                        txtChargeHealth.setText(R.string.vc_battery_health_overheat);
                        txtChargeLabelHealth.setText(R.string.vc_battery_health_overheat);
                        break;
                    case BatteryManager.BATTERY_HEALTH_DEAD:
                        txtChargeHealth.setText(R.string.vc_dead);
                        txtChargeLabelHealth.setText(R.string.vc_dead);
                        break;
                    case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                        txtChargeHealth.setText(R.string.vc_battery_health_over_vol);
                        txtChargeLabelHealth.setText(R.string.vc_battery_health_over_vol);
                        break;
                    case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                        txtChargeHealth.setText(R.string.vc_battery_health_failure);
                        txtChargeLabelHealth.setText(R.string.vc_battery_health_failure);
                        break;
                    case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                        txtChargeHealth.setText(R.string.vc_battery_health_unknown);
                        txtChargeLabelHealth.setText(R.string.vc_battery_health_unknown);
                        break;
                }
                // Each case returns, ending onReceive.
                switch (status) {
                    case BatteryManager.BATTERY_STATUS_UNKNOWN:
                        txtChargeStage.setText(R.string.vc_battery_health_unknown);
                        return;
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                        txtChargeStage.setText(R.string.vc_charging);
                        return;
                    case BatteryManager.BATTERY_STATUS_DISCHARGING:
                        txtChargeStage.setText(R.string.vc_battery_health_not_charging);
                        return;
                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                        txtChargeStage.setText(R.string.vc_battery_health_not_connected);
                        return;
                    case BatteryManager.BATTERY_STATUS_FULL:
                        txtChargeStage.setText(R.string.vc_battery_health_full);
                        return;
                    default:
                        return;
                }
            } else if (action.equals("android.intent.action.ACTION_POWER_CONNECTED")) {
                layoutCharging.setVisibility(View.VISIBLE);
                layoutUnplugged.setVisibility(View.GONE);
                // Charging starts now, from the last known level; for example, a connect at 40%
                // sets startBattery to 40.
                startTime = Calendar.getInstance().getTimeInMillis();
                startBattery = level;
                String message = "ACTION_POWER_CONNECTED " + level + " " + endBattery;
            } else if( action.equals("android.intent.action.ACTION_POWER_DISCONNECTED") ) {
                layoutCharging.setVisibility(View.GONE);
                layoutUnplugged.setVisibility(View.VISIBLE);
                // Continuing the example, a disconnect at 85% gives endBattery 85 and a range of
                // "40% - 85%" next to the time range.
                endTime = Calendar.getInstance().getTimeInMillis();
                updateTimeRange(startTime, endTime);
                endBattery = level;
                String message = "ACTION_POWER_DISCONNECTED " + startBattery + " " + endBattery;
                tv_battery_range.setText(startBattery + "% - " + endBattery + "%");
            }
        }
    }

    /**
     * Only BATTERY_STATUS_CHARGING animates. Levels below 80 pulse ring one, 80 to 94 pulse ring two,
     * and 95 or more pulse ring three. For example, 85 makes label one green and label two golden.
     * Each charging broadcast restarts the pulse.
     */
    public final void updateStage(int batteryLevel, int chargeState) {
        if (chargeState == BatteryManager.BATTERY_STATUS_CHARGING) {
            setLabelsAlpha(true);
            // The pulse animation is loaded fresh on each charging broadcast, and the same
            // instance drives both the active ring and txtLevel.
            Animation pulse = AnimationUtils.loadAnimation(this, R.anim.vc_charging_pulse);
            if (batteryLevel < 80) {
                labelOne.setTextColor(getResources().getColor(R.color.vc_golden));
                labelTwo.setTextColor(getResources().getColor(R.color.vc_grey_light));
                labelThree.setTextColor(getResources().getColor(R.color.vc_grey_light));
                ringOne.startAnimation(pulse);
                ringTwo.clearAnimation();
                ringThree.clearAnimation();
            } else if (batteryLevel < 95) {
                labelOne.setTextColor(getResources().getColor(R.color.vc_green));
                labelTwo.setTextColor(getResources().getColor(R.color.vc_golden));
                labelThree.setTextColor(getResources().getColor(R.color.vc_grey_light));
                ringOne.clearAnimation();
                ringTwo.startAnimation(pulse);
                ringThree.clearAnimation();
            } else {
                labelOne.setTextColor(getResources().getColor(R.color.vc_green));
                labelTwo.setTextColor(getResources().getColor(R.color.vc_green));
                labelThree.setTextColor(getResources().getColor(R.color.vc_golden));
                ringOne.clearAnimation();
                ringTwo.clearAnimation();
                ringThree.startAnimation(pulse);
            }
            // While charging, the level number pulses together with the active ring.
            txtLevel.startAnimation(pulse);
        } else if (chargeState == BatteryManager.BATTERY_STATUS_FULL) {
            setLabelsAlpha(true);
            labelOne.setTextColor(getResources().getColor(R.color.vc_golden));
            labelTwo.setTextColor(getResources().getColor(R.color.vc_golden));
            labelThree.setTextColor(getResources().getColor(R.color.vc_golden));
            ringOne.clearAnimation();
            ringTwo.clearAnimation();
            ringThree.clearAnimation();
            txtLevel.clearAnimation();
        } else {
            // Any other status, including unknown, discharging and not charging, dims the labels
            // to grey with no animation.
            setLabelsAlpha(false);
            labelOne.setTextColor(getResources().getColor(R.color.vc_grey_light));
            labelTwo.setTextColor(getResources().getColor(R.color.vc_grey_light));
            labelThree.setTextColor(getResources().getColor(R.color.vc_grey_light));
            ringOne.clearAnimation();
            ringTwo.clearAnimation();
            ringThree.clearAnimation();
            txtLevel.clearAnimation();
        }
    }

    /**
     * The ring views are looked up separately from initViews, and this has to happen before the
     * receiver is registered.
     */
    public final void initRingViews() {
        ringOne = findViewById(R.id.ring_1);
        ringTwo = findViewById(R.id.ring_2);
        ringThree = findViewById(R.id.ring_3);
        labelOne = findViewById(R.id.label_1);
        labelTwo = findViewById(R.id.label_2);
        labelThree = findViewById(R.id.label_3);
    }

    /**
     * Only creates the receiver; registration is done by onCreate.
     */
    public void createReceiver() {
        batteryReceiver = new BatteryReceiver();


    }
}

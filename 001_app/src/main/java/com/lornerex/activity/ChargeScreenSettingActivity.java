/*
 * Shows one on/off setting backed by the lock-screen flag in LockPreferences. onCreate reads the
 * flag into chargeScreenEnabled, and setupViews shows it in the checkbox and in whether the two
 * labels are enabled. After that, a tap on either row flips the checkbox, enables or greys both
 * labels and writes the new value straight back to preferences. The close button and the back key
 * both end the activity with the enter transition.
 */
package com.lornerex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lornerex.R;

import app.prefs.LockPreferences;
import app.prefs.PreferenceStore;
import app.ui.anim.ActivityTransitions;

public class ChargeScreenSettingActivity extends Activity {

    public CheckBox checkBox;
    public TextView firstLabel, secondLabel;
    public boolean chargeScreenEnabled;

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityTransitions.applyEnterTransition(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called only for its side effect; the returned store is not kept.
        PreferenceStore.getInstance(this);
        setContentView(R.layout.activity_screen_setting);
        // loadSetting must run before setupViews, because setupViews reads chargeScreenEnabled to
        // set the checkbox and labels.
        loadSetting();
        setupViews();
    }

    public final void loadSetting() {
        chargeScreenEnabled = LockPreferences.getInstance(this).isLockScreenEnabled();
    }

    public void setupViews() {
        findViewById(R.id.close_button).setOnClickListener(clickListener);
        findViewById(R.id.charge_screen_flag_layout).setOnClickListener(clickListener);
        findViewById(R.id.checkbox_layout).setOnClickListener(clickListener);

        firstLabel = findViewById(R.id.first_label);
        secondLabel = findViewById(R.id.second_label);

        checkBox = findViewById(R.id.checkbox);
        checkBox.setChecked(chargeScreenEnabled);

        setLabelsEnabled(chargeScreenEnabled);
    }

    public void setLabelsEnabled(boolean enable) {
        firstLabel.setEnabled(enable);
        secondLabel.setEnabled(enable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.close_button:
                    finish();
                    ActivityTransitions.applyEnterTransition(ChargeScreenSettingActivity.this);
                    break;

                case R.id.charge_screen_flag_layout:
                case R.id.checkbox_layout:

                    // After startup the checkbox holds the live value: it is flipped first, then
                    // the labels and the saved flag both take its new state, and
                    // chargeScreenEnabled is left as it was loaded.
                    checkBox.setChecked(!checkBox.isChecked());
                    setLabelsEnabled(checkBox.isChecked());

                    LockPreferences.getInstance(ChargeScreenSettingActivity.this).setLockScreen(checkBox.isChecked());

                    break;
            }
        }
    };
}

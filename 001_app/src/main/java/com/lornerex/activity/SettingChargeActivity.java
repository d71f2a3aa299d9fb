/*
 * Shows one on/off setting for fast charging, stored under the "fast_charge" key of
 * PreferenceStore. onCreate gets the store, inflates the layout, reads the saved value (true when
 * none is stored) and then binds the views. As a result the checkbox and the enabled state of the
 * title and summary start from that value. Tapping the row or its action area flips the checkbox,
 * saves the new value asynchronously and greys out or re-enables the texts. The back button and
 * the system back key both close the screen with the same enter transition.
 */
package com.lornerex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lornerex.R;

import app.ui.anim.ActivityTransitions;
import app.prefs.PreferenceStore;

public class SettingChargeActivity extends Activity {
    public PreferenceStore prefs;
    public static  String fastChargeKey = "fast_charge";
    public CheckBox fastChargeCheckBox;
    public TextView fastChargeSummary;
    public TextView fastChargeTitle;
    public boolean fastChargeEnabled;

    public void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(clickListener);
        findViewById(R.id.imgs_action_layout).setOnClickListener(clickListener);
        findViewById(R.id.frame).setOnClickListener(clickListener);
        this.fastChargeTitle = findViewById(R.id.title);
        this.fastChargeSummary = findViewById(R.id.summary);
        this.fastChargeCheckBox = findViewById(R.id.checkbox);
        // This relies on loadState having run first; otherwise the checkbox starts unchecked from
        // the field's default of false.
        this.fastChargeCheckBox.setChecked(this.fastChargeEnabled);
        setOptionsEnabled(this.fastChargeEnabled);
    }

    public final void loadState() {
        this.fastChargeEnabled = this.prefs.getBoolean(fastChargeKey, true);
    }


 public View.OnClickListener clickListener = new View.OnClickListener() {
     @Override
     public void onClick(View view) {

         switch (view.getId()) {
             case R.id.frame:
             case R.id.imgs_action_layout:

                 // Both the stored value and the text state are read from the checkbox after it
                 // flips. For example, when a checked box becomes unchecked, false is saved and
                 // the title and summary are disabled.
                 fastChargeCheckBox.setChecked(!fastChargeCheckBox.isChecked());
                 prefs.putBooleanAsync(fastChargeKey, fastChargeCheckBox.isChecked());
                 setOptionsEnabled(fastChargeCheckBox.isChecked());
                 break;
             case R.id.btn_back:
                 finish();
                 ActivityTransitions.applyEnterTransition(SettingChargeActivity.this);
                 break;
         }
     }

 };


    public void setOptionsEnabled(boolean enabled) {
        this.fastChargeTitle.setEnabled(enabled);
        this.fastChargeSummary.setEnabled(enabled);
    }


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
        this.prefs = PreferenceStore.getInstance(this);
        setContentView(R.layout.activity_setting_item);
        loadState();
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

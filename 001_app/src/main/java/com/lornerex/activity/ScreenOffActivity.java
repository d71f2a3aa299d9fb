/*
 * Shows a full-screen clock at zero window brightness and keeps its time and date current from
 * system time broadcasts. onCreate saves the system screen-off timeout and writes 0 in its place;
 * onDestroy writes the saved value back on a background task. The activity finishes when the
 * screen turns off or when it stops, and back does nothing.
 */
package com.lornerex.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lornerex.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ScreenOffActivity extends Activity {
    public ScreenOffReceiver receiver;
    public TextView dateText;
    public TextView timeText;
    /**
     * Timeout read in onCreate and written back by RestoreTimeoutTask.
     */
    public int originalTimeout;
    /**
     * Screen-off finishes the activity; tick, time and time-zone changes refresh the clock.
     */
    public class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                ScreenOffActivity.this.finish();
            } else if (action.equals(Intent.ACTION_TIME_CHANGED) || action.equals(Intent.ACTION_TIME_TICK) || action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                updateClock();
            }
        }

    }

    /**
     * Formats the time as a 24-hour "HH:mm" value and the date as an abbreviated weekday, day
     * number and full month name. Both use the default locale.
     */
    public class ClockUpdateTask extends AsyncTask<Void, Void, ArrayList<String>> {
        @Override
        public ArrayList<String> doInBackground(Void... params) {
            ArrayList<String> clockTexts = new ArrayList<>();
            clockTexts.add(DateFormat.format("HH:mm", Calendar.getInstance().getTime()).toString());
            clockTexts.add(new SimpleDateFormat("EEE, d MMMM").format(new Date()));
            return clockTexts;
        }

        @Override
        public void onPostExecute(ArrayList<String> clockTexts) {
            super.onPostExecute(clockTexts);
            // The list holds the time first and the date second.
            if (clockTexts.size() > 1) {
                timeText.setText(clockTexts.get(0));
            }
            if (clockTexts.size() > 1) {
                dateText.setText(clockTexts.get(1));
            }
        }
    }

    /**
     * Writes the saved timeout back off the main thread.
     */
    public class RestoreTimeoutTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... params) {
            Settings.System.putInt(ScreenOffActivity.this.getContentResolver(), "screen_off_timeout", originalTimeout);
            return null;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        setContentView(R.layout.activity_screen_off);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // A window brightness of 0.0f dims this window to the lowest level while it is shown.
        layoutParams.screenBrightness = 0.0f;
        getWindow().setAttributes(layoutParams);
        dateText= findViewById(R.id.tv_screen_off_date);
        timeText= findViewById(R.id.tv_screen_off_time);
        updateClock();
        receiver = new ScreenOffReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        intentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(receiver, intentFilter);
        // Read before 0 is written so it can be restored; 30000 ms is used when the setting is
        // absent.
        originalTimeout= Settings.System.getInt(getContentResolver(), "screen_off_timeout", 30000);
        Settings.System.putInt(getContentResolver(), "screen_off_timeout", 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The restore is started from onDestroy, so every way out of the activity leads back to
        // the saved timeout.
        new RestoreTimeoutTask().execute();
        // unregisterReceiver throws if the receiver is not registered, so the exception is caught
        // and logged.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        finish();
    }

    @Override
    public void onBackPressed() {
    }

    /**
     * Each call starts a new background task.
     */
    public void updateClock() {
        new ClockUpdateTask().execute();
    }
}

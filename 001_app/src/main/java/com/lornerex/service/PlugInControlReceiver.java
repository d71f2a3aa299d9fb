/*
 * Records the battery level and a timestamp whenever power is connected or disconnected, then
 * checks lock preferences off the main thread and, if they allow it, opens ChargeScreenDialog with
 * those values. onReceive writes the receiver's fields, and the inner ChargeStateTask reads the
 * same fields later in onPostExecute. A connect sets the start values and a disconnect sets the
 * end values, so each dialog also carries whatever the other kind of event last stored.
 */
package com.lornerex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.lornerex.activity.ChargeScreenDialog;

import app.prefs.LockPreferences;
import app.utils.SystemUtils;

import java.util.Calendar;

public class PlugInControlReceiver extends BroadcastReceiver {
    /**
     * Created on the first getInstance call and returned on every later call.
     */
    public static PlugInControlReceiver instance;
    public int batteryStart;
    public int batteryEnd;
    public long connectTime;
    public long disconnectTime;

    public PlugInControlReceiver() {
        // Starting connectTime at construction means a disconnect that arrives before any connect
        // still has a start time to send.
        this.connectTime = Calendar.getInstance().getTimeInMillis();
    }

    public static PlugInControlReceiver getInstance() {
        if (instance == null) {
            instance = new PlugInControlReceiver();
        }
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Actions other than these two fall through and do nothing.
        if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
            connectTime = Calendar.getInstance().getTimeInMillis();
            batteryStart = SystemUtils.getBatteryLevel(context);
            new ChargeStateTask(context, true).execute();
        } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
            batteryEnd = SystemUtils.getBatteryLevel(context);
            disconnectTime = Calendar.getInstance().getTimeInMillis();
            new ChargeStateTask(context, false).execute();
        }
    }

    public class ChargeStateTask extends AsyncTask<Void, Void, Boolean> {
        public boolean charging;
        public Context context;
        public ChargeStateTask(Context context, boolean charging) {
            this.context = context;
            this.charging = charging;
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            // The dialog is allowed only when the main flag is not set and the lock screen is
            // enabled; both preference reads happen on the background thread.
            if(!LockPreferences.getInstance(context).isMainFlagSet() && LockPreferences.getInstance(context).isLockScreenEnabled()) {
                return true;
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean isShowDialog) {
            super.onPostExecute(isShowDialog);
            // This runs on the main thread. The extras are read from the receiver's fields at this
            // moment, so another power event arriving before the task finishes changes what is
            // sent. FLAG_ACTIVITY_NEW_TASK is needed because a receiver context is not an
            // activity.
            if(isShowDialog) {
                Intent i = new Intent(context, ChargeScreenDialog.class);
                i.putExtra("is_charging", charging);
                i.putExtra("battery_start", batteryStart);
                i.putExtra("battery_end", batteryEnd);
                i.putExtra("time_start", connectTime);
                i.putExtra("time_end", disconnectTime);
                String log = "send " + charging + " " + connectTime + " " +  disconnectTime;
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                try {
                    context.startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

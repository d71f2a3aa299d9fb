package com.lornerex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import app.utils.DeviceUtils;
import app.utils.SystemUtils;

/**
 * Starts the floating service after a broadcast, but only once overlay permission is granted.
 */
public class AutoStart extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, LorneRexService.class);
        serviceIntent.setAction("com.lornerex.foregroundservice.action.startforeground");
        if (SystemUtils.canDrawOverlays(context)) {
            // Flagged brands get a foreground start, which obliges the service to call
            // startForeground promptly. Elsewhere a plain start that the system refuses because
            // the app is in the background is retried as a foreground start, as MainActivity does.
            if (DeviceUtils.isAggressiveOemBrand())
                ContextCompat.startForegroundService(context, serviceIntent);
            else {
                try {
                    context.startService(serviceIntent);
                } catch (IllegalStateException e) {
                    ContextCompat.startForegroundService(context, serviceIntent);
                }
            }
        }
    }
}

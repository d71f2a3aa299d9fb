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
            // startForeground promptly.
            if (DeviceUtils.isAggressiveOemBrand())
                ContextCompat.startForegroundService(context, serviceIntent);
            else
                context.startService(serviceIntent);
        }
    }
}

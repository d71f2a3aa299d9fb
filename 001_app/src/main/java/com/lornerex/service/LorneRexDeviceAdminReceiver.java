package com.lornerex.service;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin component whose force-lock policy lets ScreenLocker call lockNow.
 */
public class LorneRexDeviceAdminReceiver extends DeviceAdminReceiver {
}

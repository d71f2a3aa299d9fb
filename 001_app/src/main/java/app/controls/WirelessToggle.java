/*
 * Picks a flashlight controller once, at construction: the torch-mode one when the device supports
 * it, the legacy one otherwise. Every call is then forwarded to that controller.
 */
package app.controls;

import android.content.Context;

import app.utils.DeviceUtils;

public class WirelessToggle {
    public WirelessController controller;

    public WirelessToggle(Context context) {

        if (DeviceUtils.supportsTorchMode()) {
            controller = new TorchFlashlight(context);
        } else {
            controller = new LegacyFlashlight();
        }
    }

    public boolean isEnabled() {
        return this.controller.isEnabled();
    }

    public void release() {
        this.controller.release();
    }

    public void setEnabled(boolean enable) {
        this.controller.setEnabled(enable);
    }
}

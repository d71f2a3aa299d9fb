/*
 * Wraps the default Bluetooth adapter to open the Bluetooth settings screen, report the adapter
 * state as 1 or 0, and switch it on or off.
 */
package app.controls;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class BluetoothHelper {
    public Context context;
    /**
     * Null on a device without a Bluetooth adapter; isEnabled and setEnabled both catch the
     * resulting NullPointerException.
     */
    public BluetoothAdapter adapter;

    public BluetoothHelper(Context context) {
        this.context = context;
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public void openSettings() {
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns an int rather than a boolean, so the result can go straight into an item's checked
     * value. A null adapter yields 0.
     */
    public int isEnabled() {
        try {
            return adapter.isEnabled() ? 1 : 0;
        } catch (NullPointerException e) {
            return 0;
        }
    }

    public void setEnabled(int enabled) {
        // Retries the lookup in case it failed at construction. If it is still null, the call
        // below throws, and only a stack trace is printed.
        if (adapter == null) {
            adapter = BluetoothAdapter.getDefaultAdapter();
        }
        try {
            // 0 disables; every other value, such as 1 or 2, enables.
            if (enabled == 0)
                adapter.disable();
            else
                adapter.enable();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}

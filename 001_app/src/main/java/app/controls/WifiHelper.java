/*
 * Opens the Wi-Fi settings screen and reads or switches the Wi-Fi radio through WifiManager, using
 * 1 and 0 for on and off.
 */
package app.controls;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;

public class WifiHelper {

    public Context context;
    public WifiManager wifiManager;

    public WifiHelper(Context context) {
        this.context = context;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public void openWifiSettings() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public int isWifiEnabled() {
        return wifiManager.isWifiEnabled() ? 1 : 0;
    }

    public void setWifiEnabled(int status) {
        // Only 0 turns Wi-Fi off; any other value, such as 1 or -1, turns it on.
        if (status == 0)
            wifiManager.setWifiEnabled(false);
        else
            wifiManager.setWifiEnabled(true);
    }

}

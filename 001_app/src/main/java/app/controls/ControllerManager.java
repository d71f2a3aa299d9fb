/*
 * Owns one instance of each device-control helper, all built on the running service, and hands
 * them out through getters. Each toggle or refresh method starts a ToggleTask tagged with an item
 * id. The task's background step either copies the live state into the matching static ActionItems
 * entry, or flips that entry's checked value, applies it through a helper for some ids, and pushes
 * it to the service with syncItemChecked. Its completion step then asks the service to refresh the
 * popup. The tasks write shared static items, so ActionItems.initItems must have run before any of
 * them starts.
 */
package app.controls;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings;

import app.items.ActionItems;

import com.lornerex.service.LorneRexService;

/**
 * All helpers are built on the service context.
 */
public class ControllerManager {
    public VolumeController volumeController;
    public WifiHelper wifiHelper;
    public BluetoothHelper bluetoothHelper;
    public AirplaneModeHelper airplaneHelper;
    public AutoRotation rotationHelper;
    public LocationHelper locationHelper;
    public LorneRexService service;
    /**
     * Chooses between torch-mode and legacy flashlight control once, when it is constructed.
     */
    public WirelessToggle flashlight;
    public AppLauncher appLauncher;
    public HotspotHelper hotspotHelper;
    public BrightnessHelper brightnessHelper;
    public MemoryCleaner memoryCleaner;

    /**
     * Each helper gets the service as its Context, so none of them holds an activity.
     */
    public ControllerManager(LorneRexService service) {
        this.service = service;
        this.volumeController = new VolumeController(service);
        this.wifiHelper = new WifiHelper(service);
        this.bluetoothHelper = new BluetoothHelper(service);
        this.locationHelper = new LocationHelper(service);
        this.airplaneHelper = new AirplaneModeHelper(service);
        this.rotationHelper = new AutoRotation(service);
        this.memoryCleaner = new MemoryCleaner(service);

        this.flashlight = new WirelessToggle(service);

        this.appLauncher = new AppLauncher(service);
        this.hotspotHelper = new HotspotHelper(service);
        this.brightnessHelper = new BrightnessHelper(service);
    }

    /**
     * Works on the calling thread, unlike the toggles. The checked value becomes 1 or 0, and the
     * service is told at once without a popup refresh.
     */
    public void updateMuteItem(boolean muteControlActive) {
        ActionItems.muteToggleItem.setChecked(muteControlActive ? 1 : 0);
        this.service.syncItemChecked(ActionItems.muteToggleItem);
    }

    public void refreshRingerMode() {
        // Uses the one-argument constructor, so queryOnly stays false; id 1012 ignores that flag
        // and always reads the ringer mode into lockItem.
        new ToggleTask(1012).execute(new Void[0]);
    }

    /**
     * True only reads the current wifi state into soundItem. False flips the item and applies the
     * new value.
     */
    public void toggleWifi(boolean queryOnly) {
        new ToggleTask(1005, queryOnly).execute(new Void[0]);
    }

    public AirplaneModeHelper getAirplaneHelper() {
        return this.airplaneHelper;
    }

    public BluetoothHelper getBluetoothHelper() {
        return this.bluetoothHelper;
    }

    public BrightnessHelper getBrightnessHelper() {
        return this.brightnessHelper;
    }

    public MemoryCleaner getMemoryCleaner() {
        return memoryCleaner;
    }

    public WirelessToggle getFlashlight() {
        return flashlight;
    }

    public HotspotHelper getHotspotHelper() {
        return this.hotspotHelper;
    }

    public AppLauncher getAppLauncher() {
        return this.appLauncher;
    }

    public LocationHelper getLocationHelper() {
        return this.locationHelper;
    }

    public AutoRotation getRotationHelper() {
        return this.rotationHelper;
    }

    public VolumeController getVolumeController() {
        return this.volumeController;
    }

    public WifiHelper getWifiHelper() {
        return this.wifiHelper;
    }

    /**
     * Targets the data usage screen by an explicit component name, which not every settings app
     * provides. ActivityNotFoundException is caught and only logged.
     */
    public void openDataUsageSettings() {
        Intent dataIntent = new Intent();
        dataIntent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
        dataIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            this.service.startActivity(dataIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void openSettings() {
        // Opens the main settings screen in a new task, which a start from the service requires.
        Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.service.startActivity(settingsIntent);
    }

    public void toggleLocation(boolean queryOnly) {
        // Id 1004 reads the GPS state from the location helper into mobileDataItem.
        new ToggleTask(1004, queryOnly).execute(new Void[0]);
    }

    public void toggleBluetooth(boolean queryOnly) {
        // Id 1007 reads and sets Bluetooth through the helper's int form, storing the value in
        // gpsItem.
        new ToggleTask(1007, queryOnly).execute(new Void[0]);
    }

    public void toggleFlashlight(boolean queryOnly) {
        new ToggleTask(1010, queryOnly).execute(new Void[0]);
    }

    /**
     * Uses the same id and behaves the same as toggleLocation.
     */
    public void toggleLocationSecondary(boolean queryOnly) {
        new ToggleTask(1004, queryOnly).execute(new Void[0]);
    }

    public void toggleRotation(boolean queryOnly) {
        // Id 1008 reads and sets auto-rotation, storing the value in hotspotItem.
        new ToggleTask(1008, queryOnly).execute(new Void[0]);
    }

    /**
     * An AsyncTask runs only once, so every call above builds a new task. The id selects one case
     * in each step. Each id equals the id that the ActionItems entry it touches was built with;
     * for example, 1005 pairs with soundItem.
     */
    public class ToggleTask extends AsyncTask<Void, Void, Void> {
        /**
         * Defaults to false, so a task built with only an id applies changes rather than just
         * reading them.
         */
        public boolean queryOnly = false;
        public int itemId = 0;

        public ToggleTask(int itemId, boolean queryOnly) {
            this.itemId = itemId;
            this.queryOnly = queryOnly;
        }

        public ToggleTask(int itemId) {
            this.itemId = itemId;
        }

        @Override
        public Void doInBackground(Void... params) {
            // Runs on a background thread, so the helper calls and syncItemChecked below happen
            // off the main thread.
            switch (this.itemId) {
                case 1004:
                    if (this.queryOnly) {
                        ActionItems.mobileDataItem.setChecked(locationHelper.isGpsEnabled());
                    } else {
                        // Flips the stored value: 0 becomes 1 and 1 becomes 0; a stored 2 would
                        // become 1.
                        ActionItems.mobileDataItem.setChecked((ActionItems.mobileDataItem
                        .isChecked() + 1) % 2);
                        ControllerManager.this.service.syncItemChecked(ActionItems.mobileDataItem);
                    }
                    break;
                case 1005:
                    if (this.queryOnly) {
                        ActionItems.soundItem.setChecked(wifiHelper.isWifiEnabled());
                    } else {
                        ActionItems.soundItem.setChecked((ActionItems.soundItem
                        .isChecked() + 1) % 2);
                        // The item is flipped first, and its new value is then handed to the
                        // helper, so the setting follows the item. The device state is not read
                        // back afterwards.
                        ControllerManager.this.getWifiHelper().setWifiEnabled(ActionItems.soundItem.isChecked());
                        ControllerManager.this.service.syncItemChecked(ActionItems.soundItem);
                    }
                    break;
                case 1006:
                    if (this.queryOnly) {
                        // Id 1006 stores the airplane-mode state, as 1 or 0, in bluetoothItem.
                        ActionItems.bluetoothItem.setChecked(airplaneHelper.isAirplaneModeOn() ? 1 : 0);
                    } else {
                        ActionItems.bluetoothItem.setChecked((ActionItems.bluetoothItem
                        .isChecked() + 1) % 2);

                        ControllerManager.this.service.syncItemChecked(ActionItems.bluetoothItem);
                    }
                    break;
                case 1007:
                    if (this.queryOnly) {
                        // BluetoothHelper.isEnabled already returns 1 or 0, and it returns 0 when
                        // there is no adapter.
                        ActionItems.gpsItem.setChecked(bluetoothHelper.isEnabled());
                    } else {
                        ActionItems.gpsItem.setChecked((ActionItems.gpsItem
                        .isChecked() + 1) % 2);
                        // setEnabled treats 0 as off and any other value as on.
                        ControllerManager.this.getBluetoothHelper().setEnabled(ActionItems
                        .gpsItem.isChecked());
                        ControllerManager.this.service.syncItemChecked(ActionItems.gpsItem);
                    }
                    break;
                case 1008:
                    if (this.queryOnly) {
                        ActionItems.hotspotItem.setChecked(rotationHelper.getAutoRotation());
                    } else {
                        ActionItems.hotspotItem.setChecked((ActionItems.hotspotItem
                        .isChecked() + 1) % 2);
                        ControllerManager.this.getRotationHelper().setAutoRotation(ActionItems.hotspotItem.isChecked());
                        ControllerManager.this.service.syncItemChecked(ActionItems.hotspotItem);
                    }
                    break;
                case 1010:
                    if (this.queryOnly) {
                        // The flashlight state goes into airplaneItem.
                        ActionItems.airplaneItem.setChecked(flashlight.isEnabled() ? 1 : 0);
                    } else {
                        ActionItems.airplaneItem.setChecked((ActionItems.airplaneItem
                        .isChecked() + 1) % 2);
                        ControllerManager.this.service.syncItemChecked(ActionItems.airplaneItem);
                    }
                    break;
                case 1012:
                    // Runs whatever queryOnly is: the ringer mode is read and synced every time.
                    ActionItems.lockItem.setChecked(volumeController.getRingerMode());
                    ControllerManager.this.service.syncItemChecked(ActionItems.lockItem);
                    break;
                default:
                    break;
            }
            return null;
        }

        @Override
        public void onPostExecute(Void param) {
            super.onPostExecute(param);
            // Runs on the main thread after doInBackground finishes. For the toggle ids, the popup
            // refreshes only after a flip, not after a query. 1012 always refreshes, and every
            // other id, such as 1009, does nothing.
            switch (this.itemId) {
                case 1004:
                case 1005:
                case 1006:
                case 1007:
                case 1008:
                case 1010:
                    if (!this.queryOnly) {
                        ControllerManager.this.service.refreshPopup();
                        return;
                    }
                    return;
                case 1009:
                case 1011:
                case 1013:
                default:
                    return;
                case 1012:
                    ControllerManager.this.service.refreshPopup();
                    return;
            }
        }
    }
}

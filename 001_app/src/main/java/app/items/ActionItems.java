/*
 * Holds the app's action items as static fields, built by initItems from resources and looked up
 * by field, by id, or through the list builders. initItems must run first: it stores the context
 * that loadDrawable needs and fills every field, and each field stays null until then. Each
 * builder call returns a fresh collection holding the same shared item objects. A checked state
 * changed through one collection therefore shows in all of them.
 */
package app.items;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.lornerex.R;
import com.lornerex.datamodel.ActionItem;

import app.utils.DeviceUtils;
import app.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Silences lint's advice to use SparseArray for the Integer-keyed HashMap in getItemsById.
 */
@SuppressLint("UseSparseArrays")
public class ActionItems {

    public static ActionItem shareItem;
    public static ActionItem volumeItem;
    public static ActionItem brightnessItem;
    public static ActionItem wifiItem;
    public static ActionItem mobileDataItem;
    public static ActionItem soundItem;
    public static ActionItem bluetoothItem;
    public static ActionItem gpsItem;
    public static ActionItem hotspotItem;
    public static ActionItem rotationItem;
    public static ActionItem airplaneItem;
    public static ActionItem torchItem;
    public static ActionItem lockItem;
    public static ActionItem screenshotItem;
    public static ActionItem muteItem;
    public static ActionItem nfcItem;
    public static ActionItem flashlightItem;
    public static ActionItem sleepItem;
    public static ActionItem dataSaverItem;
    public static ActionItem cleanItem;
    public static ActionItem memoryItem;
    public static ActionItem networkItem;
    public static ActionItem notificationItem;
    public static ActionItem vibrateItem;
    public static ActionItem recentAppsItem;
    public static ActionItem soundProfileItem;
    public static ActionItem gestureItem;
    public static ActionItem hapticItem;
    public static ActionItem splitScreenItem;
    public static ActionItem settingsItem;
    public static ActionItem hotspotSettingsItem;
    public static ActionItem muteToggleItem;

    /**
     * Set by initItems and read by loadDrawable, so no drawable can be loaded before that call.
     */
    public static Context appContext;

    /**
     * Callers receive the items in this order. Before Lollipop the list holds 12 items; from
     * Lollipop on, networkItem and vibrateItem make it 14.
     */
    public static ArrayList<ActionItem> getDefaultItems() {
        ArrayList<ActionItem> items = new ArrayList<ActionItem>();
        items.add(settingsItem);
        items.add(gestureItem);
        items.add(hapticItem);
        items.add(shareItem);
        items.add(cleanItem);
        items.add(notificationItem);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            items.add(networkItem);
            items.add(vibrateItem);
        }
        items.add(dataSaverItem);
        items.add(brightnessItem);
        items.add(splitScreenItem);
        items.add(rotationItem);
        items.add(airplaneItem);
        items.add(memoryItem);
        return items;
    }

    /**
     * Index 0 is always null, so callers must expect a null first slot. The size is 22 with no
     * optional items, plus 1 for hotspotSettingsItem on Lollipop and later, plus 2 (volume and
     * wifi) when page is 0.
     */
    public static ArrayList<ActionItem> getExtendedItems(int page) {
        ArrayList<ActionItem> items = new ArrayList<ActionItem>();
        items.add(null);
        items.add(shareItem);
        items.add(cleanItem);
        items.add(notificationItem);
        items.add(dataSaverItem);

        // Adds one item on Lollipop and later, which moves every later item up by one index.
        if (SystemUtils.isAtLeastLollipop()) {
            items.add(hotspotSettingsItem);
        }

        items.add(networkItem);
        items.add(muteToggleItem);
        items.add(vibrateItem);
        items.add(brightnessItem);

        // On page 0, volume and wifi come before mobileDataItem; other pages leave them out.
        // Example on Lollipop and later: mobileDataItem is at index 12 on page 0 and at index 10
        // on page 1.
        if (page == 0) {
            items.add(volumeItem);
            items.add(wifiItem);
        }
        items.add(mobileDataItem);
        items.add(soundItem);
        items.add(bluetoothItem);
        items.add(gpsItem);
        items.add(hotspotItem);
        items.add(rotationItem);
        items.add(airplaneItem);
        items.add(soundProfileItem);
        items.add(lockItem);
        items.add(nfcItem);
        items.add(flashlightItem);
        items.add(sleepItem);
        items.add(memoryItem);
        return items;
    }

    /**
     * Holds 32 entries, one for each id from 1000 to 1031. Each key equals the id its item was
     * built with in initItems. All values are null if initItems has not run.
     */
    public static HashMap<Integer, ActionItem> getItemsById() {
        HashMap<Integer, ActionItem> items = new HashMap<>();
        items.put(1013, screenshotItem);
        items.put(1000, shareItem);
        items.put(1001, volumeItem);
        items.put(1002, brightnessItem);
        items.put(1003, wifiItem);
        items.put(1004, mobileDataItem);
        items.put(1005, soundItem);
        items.put(1006, bluetoothItem);
        items.put(1007, gpsItem);
        items.put(1008, hotspotItem);
        items.put(1009, rotationItem);
        items.put(1010, airplaneItem);
        items.put(1025, soundProfileItem);

        items.put(1012, lockItem);
        items.put(1015, nfcItem);
        items.put(1016, flashlightItem);
        items.put(1017, sleepItem);
        items.put(1014, muteItem);
        items.put(1011, torchItem);
        items.put(1018, dataSaverItem);
        items.put(1019, cleanItem);
        items.put(1020, memoryItem);
        items.put(1021, networkItem);
        items.put(1022, notificationItem);
        items.put(1023, vibrateItem);
        items.put(1024, recentAppsItem);
        items.put(1026, gestureItem);
        items.put(1027, hapticItem);
        items.put(1029, settingsItem);
        items.put(1028, splitScreenItem);
        items.put(1030, hotspotSettingsItem);
        items.put(1031, muteToggleItem);
        return items;
    }

    // Falls back to VectorDrawableCompat when AppCompat cannot resolve the drawable
    public static Drawable loadDrawable(int resId) {
        // With vector support, the AppCompat lookup is used directly, and any NotFoundException
        // reaches the caller.
        if (DeviceUtils.hasVectorSupport()) {
            return AppCompatResources.getDrawable(appContext, resId);
        } else {
            Drawable drawable;
            try {
                drawable = AppCompatResources.getDrawable(appContext, resId);
            } catch (Resources.NotFoundException e) {
                // Resolves the vector against the app context's theme.
                drawable = VectorDrawableCompat.create(appContext.getResources(), resId, appContext.getTheme());
            }
            return drawable;
        }
    }

    /**
     * Must be called before any other member is used. Calling it again replaces every item with a
     * new object, so lists and maps built earlier keep the old objects.
     */
    public static void initItems(Context appContext, Resources res) {
        // Assigned first because every loadDrawable call below reads it.
        ActionItems.appContext = appContext;

        shareItem = new ActionItem(1000, res.getString(R.string.share), loadDrawable(R.drawable.ic_share_icon_24));
        volumeItem = new ActionItem(1001, res.getString(R.string.volume_up_down), loadDrawable(R.drawable.ic_volume_up_black_24dp));
        brightnessItem = new ActionItem(1002, res.getString(R.string.brightness), loadDrawable(R.drawable.ic_brightness_6_black_24dp));
        wifiItem = new ActionItem(1003, res.getString(R.string.wifi), loadDrawable(R.drawable.ic_wifi_black_24dp));
        // Each item that ControllerManager sets a checked value on is built with this extra int
        // argument: 1004 to 1008, 1010, 1012 and 1031.
        mobileDataItem = new ActionItem(1004, res.getString(R.string.mobile_data), loadDrawable(R.drawable.ic_settings_input_antenna_black_24dp), 1);
        soundItem = new ActionItem(1005, res.getString(R.string.sound), loadDrawable(R.drawable.ic_volume_down_black_24dp), 1);
        bluetoothItem = new ActionItem(1006, res.getString(R.string.bluetooth), loadDrawable(R.drawable.ic_bluetooth_black_24dp), 1);
        gpsItem = new ActionItem(1007, res.getString(R.string.gps), loadDrawable(R.drawable.ic_gps_not_fixed_black_24dp), 1);
        hotspotItem = new ActionItem(1008, res.getString(R.string.hotspot), loadDrawable(R.drawable.ic_wifi_tethering_black_24dp), 1);
        rotationItem = new ActionItem(1009, res.getString(R.string.rotation), loadDrawable(R.drawable.ic_screen_lock_rotation_black_24dp));
        airplaneItem = new ActionItem(1010, res.getString(R.string.airplane), loadDrawable(R.drawable.ic_airplanemode_active_black_24dp), 0);
        // torchItem and screenshotItem get an empty label. muteItem also takes a fifth argument
        // holding its id as text.
        torchItem = new ActionItem(1011, "", loadDrawable(R.drawable.ic_highlight_black_24dp));
        lockItem = new ActionItem(1012, res.getString(R.string.lock), loadDrawable(R.drawable.ic_lock_black_24dp), 2);

        screenshotItem = new ActionItem(1013, "", loadDrawable(R.drawable.ic_image_black_24px));

        muteItem = new ActionItem(1014, "", loadDrawable(R.drawable.ic_highlight_black_24dp), 1, "1014");

        nfcItem = new ActionItem(1015, res.getString(R.string.nfc), loadDrawable(R.drawable.ic_nfc_black_24dp));
        flashlightItem = new ActionItem(1016, res.getString(R.string.flashlight), loadDrawable(R.drawable.ic_flashlight_on_black_24dp));
        sleepItem = new ActionItem(1017, res.getString(R.string.sleep), loadDrawable(R.drawable.ic_hotel_black_24dp));
        dataSaverItem = new ActionItem(1018, res.getString(R.string.data_saver), loadDrawable(R.drawable.ic_settings_input_antenna));
        cleanItem = new ActionItem(1019, res.getString(R.string.clean), loadDrawable(R.drawable.ic_cleaning_services));
        memoryItem = new ActionItem(1020, res.getString(R.string.memory), loadDrawable(R.drawable.ic_developer_board));
        networkItem = new ActionItem(1021, res.getString(R.string.network), loadDrawable(R.drawable.ic_signal_cellular_null));
        notificationItem = new ActionItem(1022, res.getString(R.string.notifications), loadDrawable(R.drawable.ic_notifications));
        vibrateItem = new ActionItem(1023, res.getString(R.string.vibrate), loadDrawable(R.drawable.ic_vibration));

        recentAppsItem = new ActionItem(1024, res.getString(R.string.recent_apps), loadDrawable(R.drawable.ic_photo_library));
        soundProfileItem = new ActionItem(1025, res.getString(R.string.sound_profiles), loadDrawable(R.drawable.ic_tune));

        gestureItem = new ActionItem(1026, res.getString(R.string.gestures), loadDrawable(R.drawable.ic_gesture_white_24dp));
        hapticItem = new ActionItem(1027, res.getString(R.string.haptic_feedback), loadDrawable(R.drawable.ic_touch_app_black_24dp));
        splitScreenItem = new ActionItem(1028, res.getString(R.string.split_screen), loadDrawable(R.drawable.ic_baseline_vertical_split_24));
        settingsItem = new ActionItem(1029, res.getString(R.string.settings), loadDrawable(R.drawable.ic_settings_black_24dp));
        hotspotSettingsItem = new ActionItem(1030, res.getString(R.string.hotspot_settings), loadDrawable(R.drawable.ic_music_off));
        muteToggleItem = new ActionItem(1031, res.getString(R.string.mute_control), loadDrawable(R.drawable.ic_notifications_paused), 0);
    }
}

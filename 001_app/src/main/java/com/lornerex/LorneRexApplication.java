/*
 * Runs once per process: it records where the app was installed from, sets up the action catalogue
 * and starts the app-open manager. After that it serves as the shared store for settings and menu
 * lists. Every setting is an int in AppPreferences with a default chosen per key. loadList and
 * saveList turn the three menu lists to and from comma strings, and every id is resolved through
 * ActionItems.getItemsById.
 */
package com.lornerex;

import android.app.Application;
import android.content.pm.PackageManager;

import com.lornerex.datamodel.ActionItem;
import com.lornerex.util.AppOpenManager;

import app.cleaner.CacheItem;
import app.items.ActionItems;
import app.prefs.AppPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Holds the floating button's settings and the three menu lists. The lists are stored as action
 * ids separated by commas; a favourite app is stored as 2000:packageName, an empty slot as 0.
 */
public class LorneRexApplication extends Application {

    /**
     * Cache scan result keyed by package name.
     */
    public static HashMap<String, CacheItem> itemCache = new HashMap<>();
    /**
     * Set in onCreate from the installer package. Ads are requested only when it is true.
     */
    public static boolean installedFromStore;

    /**
     * loadLists refills these same objects, so every holder of a list sees the reload.
     */
    public ArrayList<ActionItem> mainActions = new ArrayList<>(6);
    /**
     * The initial capacities match the default lengths, 7 and 9 slots; the lists grow if a stored
     * string has more entries.
     */
    public ArrayList<ActionItem> settingActions = new ArrayList<>(7);
    public ArrayList<ActionItem> favoriteActions = new ArrayList<>(9);

    /**
     * Menu background colours in picker order. The service subtracts 0x06000000 from the chosen
     * one, so each alpha stays above 0x06.
     */
    public int[] colors = {0xE6000000, 0xE61565C0, 0xE62E7D32, 0xE6C62828, 0xE66A1B9A, 0xE6EF6C00, 0xE600838F, 0xE6455A64};
    /**
     * getThemeIcons hands out this same mutable list, so a change made by any caller shows for
     * all.
     */
    public ArrayList<Integer> themeIcons = new ArrayList<>(Arrays.asList(R.drawable.float_theme_1,
            R.drawable.float_theme_2, R.drawable.float_theme_3, R.drawable.float_theme_4));

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstallerPackageName returns null for a sideloaded install; calling equals on the
        // constant handles that and gives false.
        installedFromStore = "com.android.vending".equals(getPackageManager().getInstallerPackageName(getPackageName()));
        // The catalogue is set up here in onCreate, before any menu list is loaded.
        ActionItems.initItems(this, getResources());
        // The created manager is not stored in a field here.
        new AppOpenManager(this);
    }

    public void loadLists() {
        // Defaults: page 1 opens pages 2 and 3; the last slot of pages 2 and 3 goes back to page 1.
        loadList("list_main_1", "1001,1003,1002,1021,1022,1018", mainActions);
        loadList("list_setting_1", "1005,1007,1008,1010,1012,1017,1011", settingActions);
        loadList("list_favor", "1013,1013,1013,1013,1013,1013,1013,1013,1014", favoriteActions);
    }

    public void loadList(String key, String defaults, ArrayList<ActionItem> list) {
        HashMap<Integer, ActionItem> items = ActionItems.getItemsById();
        PackageManager pm = getPackageManager();
        // The list is cleared and refilled in place. A non-numeric id makes parseInt throw
        // NumberFormatException partway through, which leaves the list only partly filled.
        list.clear();
        // split drops trailing empty strings, so the trailing comma that saveList writes adds no
        // entry: "1001,0," gives the two entries 1001 and 0.
        for (String entry : AppPreferences.getInstance(this).getString(key, defaults).split(",")) {
            String[] parts = entry.split(":");
            // An id that is not in the map gives null, and saveList writes null back as 0.
            ActionItem item = items.get(Integer.parseInt(parts[0]));
            // For the entry "2000:pkg", parts is [2000, pkg], and the item looked up above is
            // replaced by one built from the installed app's label and icon.
            if (parts.length > 1 && parts[0].equals("2000")) {
                // An app that is gone leaves the add-favourite placeholder in its slot.
                try {
                    // The package name is kept in the item, so saveList can write 2000:pkg back.
                    item = new ActionItem(2000, pm.getApplicationLabel(pm.getApplicationInfo(parts[1], 0)).toString(),
                            pm.getApplicationIcon(parts[1]), 1, parts[1]);
                } catch (PackageManager.NameNotFoundException e) {
                    item = ActionItems.screenshotItem;
                }
            }
            list.add(item);
        }
    }

    public void saveList(String key, ArrayList<ActionItem> list) {
        // Each slot writes its id and then a comma. Slots 1001, null and a favourite app give
        // "1001,0,2000:pkg,", which loadList reads back into the same three slots.
        StringBuilder ids = new StringBuilder();
        for (ActionItem item : list) {
            ids.append(item == null ? 0 : item.getAction());
            if (item != null && item.getAction() == 2000) {
                ids.append(':').append(item.getPackageName());
            }
            ids.append(',');
        }
        AppPreferences.getInstance(this).putString(key, ids.toString());
    }

    public ArrayList<ActionItem> getMainActions() {
        return mainActions;
    }

    public ArrayList<ActionItem> getSettingActions() {
        return settingActions;
    }

    public ArrayList<ActionItem> getFavoriteActions() {
        return favoriteActions;
    }

    /**
     * Gesture keys default to the service's own defaults: one_click 1026, double_click 1029,
     * long_press 1027.
     */
    public int getStoredInt(String key) {
        // Any other key with no stored value reads as 0, so launch_count starts at 0.
        return getStoredInt(key, key.equals("one_click") ? 1026
                : key.equals("double_click") ? 1029 : key.equals("long_press") ? 1027 : 0);
    }

    public void putStoredInt(String key, int value) {
        AppPreferences.getInstance(this).putInt(key, value);
    }

    /**
     * Unset values read as the display screen's defaults: speed 2, size 50, opacity 35.
     */
    public int getAnim() {
        return getStoredInt("anim_speed", 2);
    }

    public void setAnim(int anim) {
        putStoredInt("anim_speed", anim);
    }

    public int getSize() {
        return getStoredInt("icon_size", 50);
    }

    public void setSize(int size) {
        putStoredInt("icon_size", size);
    }

    public int getAlpha() {
        return getStoredInt("icon_alpha", 35);
    }

    public void setAlpha(int alpha) {
        putStoredInt("icon_alpha", alpha);
    }

    /**
     * The menu background colour.
     */
    public int getMenuColor() {
        // The default, colors[0], is stored as a negative int because its top bit is set.
        return getStoredInt("menu_color", colors[0]);
    }

    public void setMenuColor(int color) {
        putStoredInt("menu_color", color);
    }

    public int[] getColors() {
        return colors;
    }

    /**
     * Returns a new list of boxed values for ArrayAdapter, so changes to it never reach the colors
     * array.
     */
    public ArrayList<Integer> getThemeColors() {
        ArrayList<Integer> themeColors = new ArrayList<>();
        for (int color : colors) {
            themeColors.add(color);
        }
        return themeColors;
    }

    public ArrayList<Integer> getThemeIcons() {
        return themeIcons;
    }

    /**
     * Index into getThemeIcons.
     */
    public int getIconTheme() {
        // Nothing here checks the range; callers must keep the index between 0 and 3 to match the
        // four theme icons.
        return getStoredInt("icon_theme", 0);
    }

    public void setIconTheme(int theme) {
        putStoredInt("icon_theme", theme);
    }

    public void incrementLaunchCount() {
        // Reads and then writes the same key. The first call reads the default 0 and stores 1.
        putStoredInt("launch_count", getStoredInt("launch_count") + 1);
    }

    public int getStoredInt(String key, int defValue) {
        // Every int setting in this class is read through this call, with the default passed in
        // only when the key has never been stored.
        return AppPreferences.getInstance(this).getInt(key, defValue);
    }
}

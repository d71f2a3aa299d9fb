/*
 * Stores lock-related switches as booleans in the shared SettingsStore, behind a singleton created
 * with the first context given to getInstance. Lock screen and lock delay default to on when
 * unset, and the MainActivity.PREMIUM_KEY flag defaults to off.
 */
package app.prefs;

import android.content.Context;

import com.lornerex.activity.MainActivity;

import core.settings.SettingsStore;

public class LockPreferences {

    public static LockPreferences instance;
    public SettingsStore settings;
    public LockPreferences(Context context) {
        settings = SettingsStore.getInstance(context);
    }

    public static LockPreferences getInstance(Context context) {
        if(instance == null) {
            instance = new LockPreferences(context);
        }

        return instance;
    }

    public void setLockScreen(boolean value) {
        putBoolean("is_lock_screen", value);
    }

    public void setLockDelay(boolean value) {
        putBoolean("is_lock_delay_key", value);
    }

    public boolean isLockDelayEnabled() {
        return getBoolean("is_lock_delay_key", true);
    }

    /**
     * Any RuntimeException from the read yields false, so a failing read turns the lock screen off
     * even though an unset key reads as on.
     */
    public boolean isLockScreenEnabled() {
        try {
            return getBoolean("is_lock_screen", true);
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    public boolean isMainFlagSet() {
        try {
            // Reads the key that MainActivity defines; a failing read counts as false.
            return getBoolean(MainActivity.PREMIUM_KEY, false);
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    public void putBoolean(String key, boolean value) {
        settings.putBoolean(key, value);
    }

    public String getString(String key, String defaultValue) {
        return settings.getString(key, defaultValue);
    }
    public void putString(String key, String value) {
        settings.putString(key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return settings.getBoolean(key, defaultValue);
    }
}

/*
 * Wraps the default SharedPreferences in typed getters and setters behind a lazily created shared
 * instance. Each put opens its own editor and applies it, so reads see the value at once while the
 * disk write happens in the background. Getters return the given default when the key is absent.
 */
package core.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Synchronous store over the default SharedPreferences, the file the preference screens also use.
 * Singleton kept from the first context passed in.
 */
public class SettingsStore {
    public static SettingsStore instance;
    public SharedPreferences preferences;

    public SettingsStore(Context context) {
        // Uses the application context, so an activity passed in is not kept alive by the
        // singleton.
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static SettingsStore getInstance(Context context) {
        // Contexts passed after the first call are ignored. Tests clear the public instance field
        // to force a new store.
        if (instance == null) {
            instance = new SettingsStore(context);
        }
        return instance;
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }
}

/*
 * Exposes one shared settings object that forwards every typed put and get straight to the
 * SettingsStore singleton. getInstance creates it once with the first context passed in and
 * ignores later contexts. Each put and get is a direct call on the store with the same key and
 * value.
 */
package app.prefs;

import android.content.Context;

import core.settings.SettingsStore;

public class AppPreferences {

    public SettingsStore settings;
    public static AppPreferences instance;
    public AppPreferences(Context context) {
        settings = SettingsStore.getInstance(context);
    }

    public static AppPreferences getInstance(Context context) {
        if(instance == null) {
            instance = new AppPreferences(context);
        }

        return instance;
    }

    public void putBoolean(String key, boolean value) {
        settings.putBoolean(key, value);
    }

    public void putInt(String key, int value) {
        settings.putInt(key, value);
    }

    public void putString(String key, String value) {
        settings.putString(key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return settings.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return settings.getInt(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return settings.getString(key, defaultValue);
    }
}

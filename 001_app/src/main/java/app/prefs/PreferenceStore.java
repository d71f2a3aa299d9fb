/*
 * Wraps one private SharedPreferences file with synchronous reads and background writes. The
 * constructor creates a single Editor that every write task shares. Each putXAsync starts a task
 * that puts the value and commits it on a worker thread. Because reads go straight to preferences,
 * a read made right after a putXAsync call can still see the old value.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

public class PreferenceStore {

    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    public static String prefsName = "SharedPreferenceUtils";
    public static String whitelistKey = "whitelistItems";

    public static PreferenceStore instance;

    public PreferenceStore(Context context) {
        preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // One editor for the store's lifetime, shared by every PreferenceWriteTask through
        // getEditor.
        editor = preferences.edit();
    }

    public static PreferenceStore getInstance(Context context) {
        if(instance == null) {
            instance = new PreferenceStore(context);
        }

        return instance;
    }


    public void putBooleanAsync(String key, boolean value) {
        // AsyncTask.execute runs tasks one at a time on a serial executor, so writes land in the
        // order they were called.
        new PreferenceWriteTask(key, value).execute();
    }

    public void putIntAsync(String key, int value) {
        new PreferenceWriteTask(key, value).execute();
    }

    public void putStringAsync(String key, String value) {
        new PreferenceWriteTask(key, value).execute();
    }


    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }


    public class PreferenceWriteTask extends AsyncTask<Integer, Void, Void> {

        public String key;
        public Object value;

        public PreferenceWriteTask(String key, Object value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public Void doInBackground(Integer... integers) {


            // Only Integer, Boolean and String values are written; anything else leaves the file
            // unchanged. commit blocks, which is why it runs here off the main thread.
            if(value instanceof Integer) {
                getEditor(PreferenceStore.this).putInt(key, (Integer) value);
                getEditor(PreferenceStore.this).commit();
            } else if (value instanceof Boolean) {
                getEditor(PreferenceStore.this).putBoolean(key, (Boolean) value);
                getEditor(PreferenceStore.this).commit();
            } else if (value instanceof String) {
                getEditor(PreferenceStore.this).putString(key, (String) value);
                getEditor(PreferenceStore.this).commit();
            }

            return null;
        }
    }

    public static SharedPreferences.Editor getEditor(PreferenceStore store) {
        return  store.editor;
    }
}

// Stand-in for FirebaseRemoteConfig: its server is the JSON object file the system property "remoteconfig.file" names; fetch reads it and activate makes its values active.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private JSONObject fetched, active = new JSONObject();

    public static FirebaseRemoteConfig getInstance() { return INSTANCE; }

    /**
     * The settings are ignored.
     */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) { return Tasks.forResult(null); }

    // Fails when the property is unset or the file is missing or not a JSON object.
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        // The interval argument is ignored, so every call rereads the file; the real fetch can be
        // throttled or served from cache.
        try {
            File file = new File(System.getProperty("remoteconfig.file"));
            byte[] bytes = new byte[(int) file.length()];
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                in.readFully(bytes);
            }
            fetched = new JSONObject(new String(bytes, "UTF-8"));
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public Task<Boolean> activate() {
        if (fetched == null) return Tasks.forResult(false);
        active = fetched;
        fetched = null;
        return Tasks.forResult(true);
    }

    public String getString(String key) { return active.optString(key); }

    public long getLong(String key) { return active.optLong(key); }

    public boolean getBoolean(String key) { return active.optBoolean(key); }
}

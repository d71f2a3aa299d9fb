package app.utils;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

/**
 * A singleton class for managing remote config.
 * This class provides a centralized way to initialize, fetch, and access remote configuration values.
 */
public class RemoteConfigManager {
    /**
     * The static instance of the RemoteConfigManager.
     */
    public static RemoteConfigManager instance;

    /**
     * The remote config instance.
     */
    public FirebaseRemoteConfig config;

    /**
     * Returns the singleton instance of RemoteConfigManager.
     * @return The singleton instance.
     */
    public static RemoteConfigManager getInstance(){
        if(instance == null) {
            instance = new RemoteConfigManager();
        }

        return instance;
    }

    /**
     * Initializes the remote config and fetches the latest values.
     *
     * @param context The application context.
     */
    public static void initRemoteConfig(Context context){
        FirebaseApp.initializeApp(context);
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        // The config is stored before the fetch starts, so the completion callback finds it
        // through getInstance.
        RemoteConfigManager.getInstance().setConfig(remoteConfig);

        FirebaseRemoteConfigSettings.Builder settingsBuilder = new FirebaseRemoteConfigSettings.Builder();
        settingsBuilder.setMinimumFetchIntervalInSeconds(0L);
        remoteConfig.setConfigSettingsAsync(settingsBuilder.build());

        remoteConfig.fetch(0L).addOnCompleteListener(new OnCompleteListener<Void>() {
            /**
             * Called when the fetch task is complete.
             * @param task The task that was completed.
             */
            @Override
            public void onComplete(Task<Void> task) {
                // This runs only once the fetch task completes.
                if (RemoteConfigManager.getInstance().getConfig() != null) {
                    RemoteConfigManager.getInstance().getConfig().activate();
                }
            }
        });
    }

    /**
     * Returns the remote config instance.
     * @return The remote config instance.
     */
    public FirebaseRemoteConfig getConfig() {
        // Falls back to FirebaseRemoteConfig.getInstance() when setConfig never ran or was given null.
        if (config == null) {
            config = FirebaseRemoteConfig.getInstance();
        }
        return config;
    }

    /**
     * Sets the remote config instance.
     * @param config The remote config instance.
     */
    public void setConfig(FirebaseRemoteConfig config) {
        this.config = config;
    }
}

package app.utils;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import d.g.d.c_2;
import d.g.d.q.e_2;
import d.g.d.q.k_2;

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
    public e_2 config;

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
        c_2.m(context);
        e_2 remoteConfig = e_2.e();

        // The config is stored before the fetch starts, so the completion callback finds it
        // through getInstance.
        RemoteConfigManager.getInstance().setConfig(remoteConfig);

        k_2.b_2 settings = new k_2.b_2();
        settings.e(0L);
        remoteConfig.n(settings.d());

        remoteConfig.c(0L).addOnCompleteListener(new OnCompleteListener<Void>() {
            /**
             * Called when the fetch task is complete.
             * @param task The task that was completed.
             */
            @Override
            public void onComplete(Task<Void> task) {
                // This runs only once the fetch task completes.
                if (RemoteConfigManager.getInstance().getConfig() != null) {
                    RemoteConfigManager.getInstance().getConfig().b();
                }
            }
        });
    }

    /**
     * Returns the remote config instance.
     * @return The remote config instance.
     */
    public e_2 getConfig() {
        // Falls back to e_2.e() when setConfig never ran or was given null.
        if (config == null) {
            config = e_2.e();
        }
        return config;
    }

    /**
     * Sets the remote config instance.
     * @param config The remote config instance.
     */
    public void setConfig(e_2 config) {
        this.config = config;
    }
}

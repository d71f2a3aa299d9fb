/*
 * Launches the system settings app's tethering screen by explicit component name, from whatever
 * context it holds.
 */
package app.controls;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.utils.ToastHelper;

public class HotspotHelper {

    public Context context;

    public HotspotHelper(Context context) {
        this.context = context;
    }

    /**
     * Opens the hotspot and tethering settings screen. If no such screen exists, a toast is shown
     * instead of an exception.
     */
    public void open() {
        try {
            Intent intent = new Intent();
            // The activity is named explicitly. On a device whose settings app has no such
            // activity, startActivity throws ActivityNotFoundException, which is caught below.
            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.TetherSettings"));
            // NEW_TASK is needed when the context is not an Activity, for example a service or the
            // application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastHelper.showToastWithDuration(context, "This device is not supported!", Toast.LENGTH_SHORT);
        }
    }
}

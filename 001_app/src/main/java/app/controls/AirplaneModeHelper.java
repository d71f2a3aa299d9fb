/*
 * Wraps a context to open the system airplane-mode settings screen and to read whether airplane
 * mode is currently on.
 */
package app.controls;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import app.utils.ToastHelper;

public class AirplaneModeHelper {

    public Context context;

    public AirplaneModeHelper(Context context) {
        this.context = context;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the start work from a non-activity context such as a service. If
     * no activity handles the action, a short toast is shown instead of an exception escaping.
     */
    public void openSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastHelper.showToastWithDuration(context, "This device is not supported!", Toast.LENGTH_SHORT);
        }
    }

    public boolean isAirplaneModeOn() {
        // A missing setting falls back to 0, so the result is false; any non-zero value counts as
        // on.
        return Settings.System.getInt(this.context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }
}

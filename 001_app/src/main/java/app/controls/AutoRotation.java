/*
 * Reads and writes the system auto-rotate setting, where 1 means the screen follows the
 * accelerometer and 0 means it is locked.
 */
package app.controls;

import android.content.Context;
import android.provider.Settings;

public class AutoRotation {

    public Context context;

    public AutoRotation(Context context) {
        this.context = context;
    }

    public int getAutoRotation() {
        try {
            return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            // A missing setting reads as 0, the same as locked.
            return 0;
        }
    }

    public void setAutoRotation(int status) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, status);
    }
}

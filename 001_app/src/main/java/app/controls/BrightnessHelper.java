/*
 * Reads and writes the system screen brightness and its automatic mode through Settings.System,
 * and opens the display settings screen. cycleBrightness builds on the getters and setters. It
 * steps through three fixed manual levels and then back to automatic, and returns the step it
 * landed on.
 */
package app.controls;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class BrightnessHelper {
    public Context context;

    public BrightnessHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns the raw stored value, which the cycle below treats as 0 to 255. Returns 0 when the
     * setting is absent, so the next cycle then goes to 63.
     */
    public final int getBrightness() {
        try {
            return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            return 0;
        }
    }

    public void openSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stays false when the mode setting is missing, so such a device is treated as manual.
     */
    public final boolean isAutoBrightness() {
        boolean autoBrightness = false;
        try {
            autoBrightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return autoBrightness;
    }

    /**
     * Like setBrightness, this write only succeeds when the app is allowed to modify system
     * settings.
     */
    public final void setAutoBrightness(boolean autoBrightness) {
        if (autoBrightness) {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        } else {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }
    }

    public final void setBrightness(int brightness) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
    }

    /**
     * Returns 0 for automatic and 1, 2 or 3 for the manual level set. Example: manual at 100 is
     * below 153, so it becomes 153 and returns 2. The next call finds 153, which is below 255, so
     * it sets 255 and returns 3. The call after that turns automatic back on and returns 0.
     */
    public int cycleBrightness() {
        if (isAutoBrightness()) {
            setAutoBrightness(false);
            // Leaving automatic mode always lands on the lowest step, whatever the stored level
            // was.
            setBrightness(63);
            return 1;
        } else {
            int brightness = getBrightness();
            if (brightness < 63) {
                setBrightness(63);
                return 1;
            } else if (brightness < 153) {
                setBrightness(153);
                return 2;
            } else if (brightness < 255) {
                setBrightness(255);
                return 3;
            } else {
                setAutoBrightness(true);
                return 0;
            }
        }
    }
}

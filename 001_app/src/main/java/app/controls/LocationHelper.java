/*
 * Opens the system location settings screen and reports whether the GPS provider is on as 1 or 0.
 */
package app.controls;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

public class LocationHelper {


    public LocationManager locationManager;
    public Context context;

    public LocationHelper(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void openLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Needed because the context may be a service or the application rather than an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public int isGpsEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? 1 : 0;
    }

}

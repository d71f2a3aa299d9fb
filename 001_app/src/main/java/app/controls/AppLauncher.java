/*
 * Starts another installed app by package name and reports whether the start went through. A
 * missing launch intent returns false quietly, while a start that throws shows a short toast and
 * also returns false.
 */
package app.controls;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import app.utils.ToastHelper;

public class AppLauncher {

    public Context context;
    public PackageManager packageManager;

    public AppLauncher(Context context) {
        this.context = context;
        this.packageManager = context.getPackageManager();
    }

    public boolean launchApp(String packageName) {

        // Null when the package is not installed or declares no launcher activity, which leads to
        // the quiet false.
        Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);

        if(launchIntent == null) {
            return false;
        } else {
            try {
                context.startActivity(launchIntent);
                return true;
            } catch (ActivityNotFoundException | SecurityException e) {
                ToastHelper.showToastWithDuration(context, "Not found", Toast.LENGTH_SHORT);
                return false;
            }
        }
    }
}

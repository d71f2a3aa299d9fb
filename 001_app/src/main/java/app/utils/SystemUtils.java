package app.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lornerex.R;

import app.items.ControlCenterConfig;
import app.ui.anim.ActivityTransitions;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Utility class that provides system-level helper methods for checking permissions,
 * formatting memory usage, and interacting with Android system settings and services.
 */
public class SystemUtils {

    /**
     * Retrieves the current memory usage information.
     * @param context The application context.
     * @return A Pair containing a formatted string of used/total memory and the usage percentage.
     */
    public static Pair<String, Integer> getMemoryUsage(Context context) {
        // Used memory is total minus available, so it includes cache the system could reclaim.
        // Example: total 4,000,000,000 and available 1,000,000,000 give used 3,000,000,000 and 75
        // percent.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        long totalMem = memoryInfo.totalMem;
        long usedMem = totalMem - memoryInfo.availMem;
        // formatSize clamps values below zero to 0, so the text never shows a negative amount.
        String usageText = formatSize(context, usedMem) + "/" + formatSize(context, totalMem);
        // Multiplying before dividing keeps the whole-number percentage exact to the floor. In
        // long arithmetic, usedMem * 100 cannot overflow for any real RAM size.
        int percentage = (int) (usedMem * 100 / totalMem);
        return new Pair<>(usageText, percentage);
    }

    /**
     * Checks if a specific package is installed on the device.
     * @param context The application context.
     * @param packageName The package name of the target application.
     * @return True if the package is installed, false otherwise.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed = true;
        // Only NameNotFoundException counts as "not installed". Any other exception propagates to
        // the caller.
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Checks if the app is allowed to modify system settings.
     * @param context The application context.
     * @return True if writing system settings is permitted, false otherwise.
     */
    public static boolean canWriteSettings(Context context) {
        // Below API 23 this permission is granted at install time, so it is reported as allowed
        // without asking Settings.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }

    /**
     * Checks if a specific runtime permission has been granted.
     * @param context The application context.
     * @param permissionName The name of the permission to check.
     * @return True if the permission is granted, false otherwise.
     */
    public static boolean hasPermission(Context context, String permissionName) {
        return androidx.core.content.ContextCompat.checkSelfPermission(context, permissionName) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks if the app has permission to access usage statistics.
     * @param context The application context.
     * @return True if usage access is granted, false otherwise.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static boolean hasUsageStatsAccess(Context context) {
        // Below API 26 usage access is reported as granted without any check.
        if (!isAtLeastOreo()) {
            return true;
        } else {
            int mode;
            AppOpsManager appOpsManager = (AppOpsManager)
                    context.getSystemService(Context.APP_OPS_SERVICE);

            // The op is checked for this app's own uid and package. Only MODE_ALLOWED counts, so
            // MODE_DEFAULT and MODE_IGNORED both give false.
            mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), context.getPackageName());

            return mode == AppOpsManager.MODE_ALLOWED;
        }

    }

    /**
     * Gets the current battery level as an integer percentage.
     * @param context The application context.
     * @return The battery level percentage (0-100).
     */
    public static int getBatteryLevel(Context context) {
        int batteryLevel;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            // The capacity property is already a percentage from 0 to 100.
            batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        } else {
            // Passing a null receiver returns the last sticky battery broadcast without
            // registering anything.
            Intent intent = context.registerReceiver(null,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            // Level is scaled by the reported scale, which need not be 100. Example: level 90 with
            // scale 200 gives 0.45 * 100 = 45.
            batteryLevel = (int) (((double) (intent != null ? intent
                    .getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1) / (intent != null
                    ? intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1)) * 100.0d);
        }
        return batteryLevel;
    }

    /**
     * Opens the Google Play Store to the Control Center app page.
     * @param context The application context.
     */
    public static void openPlayStore(Context context) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("https://play.google.com/store/apps/details?id=" + ControlCenterConfig.controlCenterPackage));
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        // The toast is shown whether or not the store page could be opened.
        ToastHelper.showToastWithDuration(context, "Install Control Center to use", Toast.LENGTH_LONG);
    }

    /**
     * Checks if the device is running Android Oreo or higher.
     * @return True if Oreo (API 26) or higher, false otherwise.
     */
    public static boolean isAtLeastOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O; //26
    }

    /**
     * Checks if the device is running Android 11 (R) or higher.
     * @return True if Android 11 (API 30) or higher, false otherwise.
     */
    public static boolean isAtLeastR() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R; //30
    }

    /**
     * Checks if the device is running Android Lollipop or higher.
     * @return True if Lollipop (API 21) or higher, false otherwise.
     */
    public static boolean isAtLeastLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP; //21
    }

    /**
     * Checks whether the device brand is one of a fixed list of vendors.
     * @return True if the device brand is in the list, false otherwise.
     */
    public static boolean isAggressiveOemBrand(){
        // Only an exact brand match counts, ignoring case. A brand that merely contains one of
        // these names does not match.
        return Build.BRAND.equalsIgnoreCase("Vivo") || Build.BRAND.equalsIgnoreCase("Oppo")
                || Build.BRAND.equalsIgnoreCase("Xiaomi") || Build.BRAND.equalsIgnoreCase("Honor")
                || Build.BRAND.equalsIgnoreCase("Pantech") || Build.BRAND.equalsIgnoreCase("Meizu") || Build.BRAND.equalsIgnoreCase("Huawei");
    }


    /**
     * Checks for fingerprint hardware and at least one enrolled fingerprint.
     * @param context The application context.
     * @return True only if both checks succeed, false otherwise.
     */
    public static boolean isLockAvailable(Context context) {
        androidx.core.hardware.fingerprint.FingerprintManagerCompat fingerprintManager = androidx.core.hardware.fingerprint.FingerprintManagerCompat.from(context);
        // isHardwareDetected() is checked first, and hasEnrolledFingerprints() is only called when it holds. Both must be true.
        if (!fingerprintManager.isHardwareDetected()) {
            return false;
        } else {
            if (!fingerprintManager.hasEnrolledFingerprints()) {
                return false;
            }
        }

        return true;
    }


    /**
     * Checks if a specific service is currently running.
     * @param context      The application context.
     * @param serviceClass The class of the service to check.
     * @return True if the service is running, false otherwise.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Passing Integer.MAX_VALUE lists all running services without a cap.
        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            // Only the class name is compared. A service with the same class name in another
            // package also matches.
            if (serviceClass.getName().equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Checks if the app has permission to draw over other apps.
     * @param context The application context.
     * @return True if permission to draw overlays is granted, false otherwise.
     */
    @SuppressLint("NewApi")
    public static boolean canDrawOverlays(Context context) {
        // Below API 23 the overlay permission is granted at install time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && Settings.canDrawOverlays(context)) {
            return true;
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            // This branch is reached only on API 26 or 27, and only after Settings.canDrawOverlays
            // reported false. The app-op and the test window give a second answer.
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOpsManager != null) {
                try {
                    // Any exception from checkOp falls through to the test-window check below.
                    return appOpsManager.checkOp("android:system_alert_window", Binder.getCallingUid(), context.getPackageName())
                            == AppOpsManager.MODE_ALLOWED;
                } catch (Exception e) {
                    // fall back to adding a test view below
                }
            }

            try {
                final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                if (windowManager == null) {
                    return false; //getSystemService might return null
                }
                View viewToAdd = new View(context);
                // TYPE_APPLICATION_OVERLAY needs API 26, which this branch guarantees. The window
                // is 0x0 and neither touchable nor focusable, so nothing is shown to the user.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(0, 0,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSPARENT);
                viewToAdd.setLayoutParams(params);
                // addView throws when overlays are not permitted. The view is removed at once, so
                // success means permission without a window being left behind.
                windowManager.addView(viewToAdd, params);
                windowManager.removeView(viewToAdd);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                String check4 = "Check 4 " + e.toString();
                return false;
            }
        } else {
            // Here Settings.canDrawOverlays has already returned false once. Its answer is
            // returned as the final result.
            return Settings.canDrawOverlays(context);
        }
    }

    /**
     * Checks if a given application is a system app.
     * @param pkgInfo The package info of the application.
     * @return True if it's a system app, false otherwise.
     */
    public static boolean isSystemApp(final PackageInfo pkgInfo) {
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Checks whether the device is a Vivo running Android 8.1.
     * @return True if the device is a Vivo running Oreo_MR1, false otherwise.
     */
    public static boolean isVivoOreoMr1() {
        return Build.BRAND.equalsIgnoreCase("Vivo") && Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1;
    }

    /**
     * Opens the system settings screen for writing permissions.
     * @param context The application context.
     */
    public static void openWriteSettings(Context context) {
        Intent grantIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        // The package URI opens this app's own entry instead of the general list.
        grantIntent.setData(Uri.parse("package:" + context.getPackageName()));
        // NEW_TASK is set because the context may not be an Activity.
        grantIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(grantIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a service based on the configured Control Center service settings.
     * @param context The application context.
     */
    public static void startConfiguredService(Context context){
        try {
            Intent i = new Intent();
            // The target is an explicit component in the configured package. Any failure to start
            // it, such as the package being absent, is only printed.
            i.setComponent(new ComponentName(ControlCenterConfig.controlCenterPackage, ControlCenterConfig.controlCenterService));
            i.setAction(ControlCenterConfig.showAction);
            context.startService(i);
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * The watcher of the last request; a new request replaces it, so unanswered requests do not
     * pile up.
     */
    public static AppOpsManager.OnOpChangedListener usageWatcher;

    /**
     * Requests usage access from the user by opening the settings screen.
     * @param context       The application context.
     * @param fragment      The calling fragment, if any.
     * @param targetClass   The class of the activity to return to after permission is granted.
     * @param requestCode   The request code for the activity result.
     */
    public static void requestUsageAccess(final Context context, final Fragment fragment, final Class targetClass, final int requestCode) {
        // Without a target class only the settings screen is opened, and no watcher is registered.
        if (targetClass != null) {
            // The application's AppOpsManager holds every watcher, so a later request can stop
            // the earlier one.
            final AppOpsManager appOps = (AppOpsManager) context.getApplicationContext().getSystemService(Context.APP_OPS_SERVICE);
            if (usageWatcher != null) appOps.stopWatchingMode(usageWatcher);
            // The watcher is registered before settings opens, so the change the user makes there
            // is caught.
            appOps.startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    context.getApplicationContext().getPackageName(),
                    usageWatcher = new AppOpsManager.OnOpChangedListener() {
                        @TargetApi(Build.VERSION_CODES.KITKAT)
                        @Override
                        public void onOpChanged(String op, String packageName) {
                            int mode;

                            mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                                    android.os.Process.myUid(), context.getPackageName());
                            // The callback can fire for changes that are not a grant, so the mode
                            // is read again. Watching continues until the op is allowed.
                            if (mode != AppOpsManager.MODE_ALLOWED) {
                                return;
                            }
                            // Watching stops on the first grant, so the return navigation happens
                            // at most once per request.
                            appOps.stopWatchingMode(this);
                            Intent intent = null;
                            try {
                                intent = new Intent(context, targetClass);
                                if (fragment == null) {
                                    // The "usage" extra is only set on the context path. The
                                    // fragment path receives its answer through requestCode
                                    // instead.
                                    intent.putExtra("usage", true);
                                    // The context may not be an Activity, so NEW_TASK is required.
                                    // BROUGHT_TO_FRONT asks for an existing instance to be reused.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                                    context.startActivity(intent);
                                } else {
                                    fragment.startActivityForResult(intent, requestCode);
                                }
                            } catch (Exception e) {

                                e.printStackTrace();
                            }
                        }
                    });
        }
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Unlike the other launchers here, this call has no catch, so ActivityNotFoundException
        // reaches the caller.
        context.startActivity(intent);

    }


    /**
     * Kills background application processes to free up memory.
     * @param context    The application context.
     * @param showLogs   Not used.
     * @return The amount of memory freed in megabytes.
     */
    public static float
    freeMemory(Context context, final boolean showLogs) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        PackageManager pm = context.getPackageManager();
        activityManager.getMemoryInfo(memInfo);
        // The result is available-after minus available-before.
        Long initialAvailable = memInfo.availMem;
        /* up to API 21 walk the running processes, later the running services */
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();

            for (int i = 0; i < processes.size(); i++) {
                // The process name is used as the package name. When the lookup fails, the kill
                // below still runs with that name.
                String pkg = processes.get(i).processName;
                ApplicationInfo info = null;
                try {
                    info = pm.getApplicationInfo(pkg, 0);
                    // FLAG_SYSTEM equals 1, so == 1 is the same test as != 0. System apps are
                    // skipped.
                    if ((info != null) && (((info.flags & ApplicationInfo.FLAG_SYSTEM) == 1)))
                        continue;
                } catch (final PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // This app's own package is never killed.
                if (!context.getPackageName().equalsIgnoreCase(pkg)) {
                    activityManager.killBackgroundProcesses(pkg);

                }
            }

        } else {
            List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
            String pkg = null;
            for (ActivityManager.RunningServiceInfo info : services) {
                try {
                    pkg = info.service.getPackageName();
                    ApplicationInfo sysInfo = null;
                    sysInfo = pm.getApplicationInfo(pkg, 0);
                    if ((sysInfo != null) && (((sysInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1)))
                        continue;
                } catch (final PackageManager.NameNotFoundException e) {
                    continue;
                }
                // This app's own package is skipped here as well.
                if (!context.getPackageName().equalsIgnoreCase(pkg)) {
                    activityManager.killBackgroundProcesses(pkg);
                }
            }

        }

        activityManager.getMemoryInfo(memInfo);

        Long availableMemory = memInfo.availMem;
        Long deltaMemory = availableMemory - initialAvailable;
        // Integer division truncates to whole megabytes before the float conversion. Example:
        // 125,829,120 bytes gives 120. The result is negative if memory dropped meanwhile.
        deltaMemory /= (1024 * 1024);

        return Float.valueOf(deltaMemory);
    }


    /**
     * Formats a file size in bytes into a human-readable string (e.g., "12.5 MB").
     * @param context The application context.
     * @param rawSize The size in bytes.
     * @return A formatted string representing the size.
     */
    public static String formatSize(Context context, long rawSize) {
        // Negative sizes are shown as zero.
        return Formatter.formatFileSize(context, rawSize > 0 ? rawSize : 0);
    }

    /**
     * Formats a file size in bytes into a pair of strings for number and unit (e.g., "12.5" and "MB").
     * @param size The size in bytes.
     * @return A Pair containing the number part and the unit part of the formatted size.
     */
    public static Pair<String, String> formatSizePair(long size) {
        if (size <= 0) return new Pair<>("0", "B");
        // From API 26 the platform formatter uses powers of 1000, and before that 1024. The base
        // follows it so these strings agree with formatSize.
        int base = isAtLeastOreo() ? 1000 : 1024;
        String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // The floor of log base `base` of the size selects the unit. Example: 1,500,000 on API 26
        // gives log10 6.18 / 3 = 2, so MB, and the number is 1.5.
        int digitGroups = (int) (Math.log10(size) / Math.log10(base));
        String num = new DecimalFormat("###0.0").format(size / Math.pow(base, digitGroups));
        // When three or more digits precede the point, the fraction is dropped. Example: "123.4"
        // becomes "123".
        if (num.lastIndexOf(".") >= 3) {
            try {
                num = num.substring(0, num.lastIndexOf("."));
            } catch (Exception e) {
                //ignore
            }
        }
        return new Pair<>(num, units[digitGroups]);

    }

    /**
     * Gets the appropriate size unit (e.g., "MB", "GB") for a given size in bytes.
     * @param size The size in bytes.
     * @return The most appropriate unit as a string (e.g., "KB", "MB").
     */
    public static String getSizeUnit(long size) {
        if (size <= 0) return "B";
        int base = isAtLeastOreo() ? 1000 : 1024;
        String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // This uses the same unit selection as formatSizePair, so the two agree for any size.
        int digitGroups = (int) (Math.log10(size) / Math.log10(base));
        return units[digitGroups];
    }

    /**
     * Shares a promotional message containing a link to the app on the Play Store.
     * @param context The application context.
     */
    public static void shareApp(Context context) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Best App :)\nhttps://play.google.com/store/apps/details?id="
                + context.getApplicationContext().getPackageName());
        context.startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

    /**
     * Formats a file size in bytes into a string representation without physical units (e.g., "12.5").
     * @param size The size in bytes.
     * @return A string representing the number part of the formatted size.
     */
    public static String formatSizeString(long size) {
        // Zero and negative sizes give "0.00", unlike the "0" that formatSizePair returns.
        if (size <= 0) return "0.00";
        int base = isAtLeastOreo() ? 1000 : 1024;
        int digitGroups = (int) (Math.log10(size) / Math.log10(base));
        String num = new DecimalFormat("###0.0").format(size / Math.pow(base, digitGroups));
        if (num.lastIndexOf(".") >= 3) {
            try {
                num = num.substring(0, num.lastIndexOf("."));
            } catch (Exception e) {
                //ignore
            }
        }
        return num;
    }

    /**
     * Opens a URL in a Custom Tab, with a fallback to a normal browser intent.
     * @param activity The host activity.
     * @param url      The URL to open.
     */
    public static void openCustomTab(Activity activity, String url) {
        try {
            androidx.browser.customtabs.CustomTabsIntent.Builder builder = new androidx.browser.customtabs.CustomTabsIntent.Builder();
            builder.setToolbarColor(activity.getResources().getColor(R.color.colorPrimary));
            androidx.browser.customtabs.CustomTabsIntent customTabsIntent = builder.build();
            // Any exception on the Custom Tab path, including the transition, falls back to a
            // plain ACTION_VIEW intent.
            customTabsIntent.launchUrl(activity, Uri.parse(url));
            ActivityTransitions.applySlideTransition(activity);

        } catch (Exception e) {
            Intent openLink = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                activity.startActivity(openLink);
            } catch (ActivityNotFoundException ex) {
                // If the fallback also fails, the first exception is printed and nothing is
                // opened.
                e.printStackTrace();

            }

        }
    }
}

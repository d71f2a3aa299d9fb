/*
 * Frees memory by asking the system to kill the background processes of non-system packages, then
 * reports how much available memory was gained. clean starts a CleanTask. The task records
 * available memory, picks candidate packages by API level, passes each one to killProcess, and
 * measures available memory again. The memoryInfo, availMemBefore and runningProcesses fields hold
 * each run's working state, and the next run overwrites them.
 */
package app.controls;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import java.util.Calendar;
import java.util.List;

public class MemoryCleaner {
    public ActivityManager activityManager;
    public Context context;
    public ActivityManager.MemoryInfo memoryInfo;
    public long availMemBefore;
    public PackageManager packageManager;
    public List<ActivityManager.RunningAppProcessInfo> runningProcesses;

    public MemoryCleaner(Context context) {
        this.context = context;
        this.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        this.packageManager = context.getPackageManager();
    }

    public void clean() {
        // Uses the thread pool executor, so a clean does not wait behind tasks queued on
        // AsyncTask's default serial executor.
        new CleanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Skips null names, system apps, names that are not installed packages, and this app's own
     * package, which is compared ignoring case. Anything thrown by the kill call is caught and
     * logged.
     */
    public void killProcess(String packageName) {
        if (packageName == null) {
            return;
        }

        // System apps are left alone
        try {
            // An unknown package name becomes null and is skipped below.
            if ((this.packageManager.getApplicationInfo(packageName, 0).flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            packageName = null;
        }
        if (packageName != null && !this.context.getPackageName().equalsIgnoreCase(packageName)) {
            try {
                this.activityManager.killBackgroundProcesses(packageName);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    public class CleanTask extends AsyncTask<Void, Void, Float> {
        @Override
        public Float doInBackground(Void... params) {
            memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            availMemBefore = memoryInfo.availMem;

            // On Oreo and later, the candidates are the packages with daily usage stats from the
            // last month, whether or not they are running now.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                UsageStatsManager usm = (UsageStatsManager) MemoryCleaner.this.context.getSystemService(Context.USAGE_STATS_SERVICE);
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.MONTH, -1);
                List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, cal.getTimeInMillis(), System.currentTimeMillis());
                for (UsageStats usageStats : stats) {

                    killProcess(usageStats.getPackageName());
                }
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                // On Lollipop and earlier, process names are passed as package names. A name with
                // a suffix such as ":remote" is not found as a package, so killProcess skips it.
                runningProcesses = activityManager.getRunningAppProcesses();
                for (int i = 0; i < runningProcesses.size(); i++) {
                    killProcess(runningProcesses.get(i).processName);
                }
            } else {
                // Between those versions, the package of each running service is used.
                // Integer.MAX_VALUE asks for all of them, so a package with several services is
                // passed once per service.
                List<ActivityManager.RunningServiceInfo> runningServiceInfo = activityManager.getRunningServices(Integer.MAX_VALUE);
                for (ActivityManager.RunningServiceInfo service : runningServiceInfo) {

                    killProcess(service.service.getPackageName());
                }
            }

            // Refills the same MemoryInfo. Example: with 400 MiB available before and 520 MiB
            // after, the task returns 120.0. The value is negative if available memory dropped.
            activityManager.getMemoryInfo(memoryInfo);
            // Freed memory in MB
            return Float.valueOf((memoryInfo.availMem - availMemBefore) / 1048576f);
        }

        @Override
        public void onPostExecute(Float result) {
            super.onPostExecute(result);
        }
    }
}

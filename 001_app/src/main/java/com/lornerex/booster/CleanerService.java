/*
 * Clients bind, set a listener, then call startScanning or startCleaning. Both run a CacheTask,
 * whose clean flag chooses between measuring and deleting. The task walks every installed package
 * on a background thread and reports progress through onProgressUpdate. Its onPostExecute or
 * onCancelled then updates the scanning, cleaning, finished and cleanableSize values that the
 * getters expose. AsyncTask.execute runs tasks one after another on a single shared worker, so a
 * clean started during a scan begins only when the scan ends.
 */
package com.lornerex.booster;

import android.app.Service;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.Process;

import com.lornerex.LorneRexApplication;

import app.cleaner.CacheItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Bound service that scans the caches of the installed apps into type-1 CacheItems, one per
 * package, and cleans them. Every callback reaches the listener on the main thread.
 */
public class CleanerService extends Service {

    public interface CleanupListener {
        void onScanStopped(Context context);

        void onScanCompleted(Context context, List<CacheItem> cache);

        void onCleanStarted(Context context);

        void onCleanCompleted(Context context);

        /**
         * cacheSize is the cache found so far, in bytes.
         */
        void onProgressChanged(Context context, int progress, int max, int cacheSize);
    }

    public class ServiceBinder extends Binder {
        public CleanerService getService() {
            return CleanerService.this;
        }
    }

    /**
     * The binder only hands back this service, so clients in the same process call its methods
     * directly.
     */
    public IBinder binder = new ServiceBinder();
    public CleanupListener listener;
    public CacheTask scanTask;
    /**
     * scanning and cleaning are set on the calling thread before the task is queued and cleared on
     * the main thread when it ends. finished stays true after the first completed scan.
     */
    public boolean scanning;
    public boolean cleaning;
    public boolean finished;
    /**
     * Bytes found by the last completed scan; a completed clean sets it back to 0.
     */
    public long cleanableSize;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Once the last client unbinds, a running scan stops; a clean runs to its end.
        if (scanTask != null)
            scanTask.cancel(true);
        super.onDestroy();
    }

    public void setListener(CleanupListener listener) {
        this.listener = listener;
    }

    public boolean isScanning() {
        return scanning;
    }

    public boolean isCleaning() {
        return cleaning;
    }

    public boolean isFinished() {
        return finished;
    }

    public long getCleanableSize() {
        return cleanableSize;
    }

    public void startScanning() {
        scanning = true;
        // The scan task is kept so onDestroy can cancel it; a clean task is not stored anywhere.
        scanTask = new CacheTask(false);
        scanTask.execute();
    }

    public void startCleaning() {
        cleaning = true;
        if (listener != null)
            listener.onCleanStarted(this);
        new CacheTask(true).execute();
    }

    /**
     * Sums the files below dir and, when delete is set, deletes them, keeping dir itself.
     */
    public static long walk(File dir, boolean delete) {
        long size = 0;
        // listFiles returns null for a missing or unreadable dir, which makes the result 0.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Directories recurse first, so their contents are counted and removed before the
                // directory itself is deleted. Example: a dir holding a.txt (100 bytes) and
                // sub/b.txt (50 bytes) returns 150. With delete set, a.txt, b.txt and then sub are
                // removed, and dir stays.
                size += file.isDirectory() ? walk(file, delete) : file.length();
                if (delete)
                    file.delete();
            }
        }
        return size;
    }

    /**
     * Goes through every installed app. A scan measures its cache (StorageStats from Oreo on, which
     * needs usage access; otherwise the external cache dir), a clean empties its external cache
     * dir, the part other apps may reach.
     */
    public class CacheTask extends AsyncTask<Void, Integer, List<CacheItem>> {
        public boolean clean;
        public long total;

        public CacheTask(boolean clean) {
            this.clean = clean;
        }

        @Override
        public List<CacheItem> doInBackground(Void... params) {
            PackageManager pm = getPackageManager();
            List<ApplicationInfo> apps = pm.getInstalledApplications(0);
            List<CacheItem> items = new ArrayList<>();
            // isCancelled is checked once per package, so a cancel takes effect after the package
            // in progress.
            for (int i = 0; i < apps.size() && !isCancelled(); i++) {
                ApplicationInfo app = apps.get(i);
                // This path is both the scan's fallback measure and the only place a clean deletes
                // from.
                File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + app.packageName + "/cache");
                // In a clean, the size is not used and neither an item nor a progress update is
                // made, so the returned list stays empty.
                long cache = walk(dir, clean);
                if (clean)
                    continue;
                // Code and data without the cache, so that size + dataSize is the app's total.
                long other = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {
                        // Any failure here, such as missing usage access, keeps the walked size
                        // and leaves other at 0.
                        StorageStats stats = ((StorageStatsManager) getSystemService(STORAGE_STATS_SERVICE))
                                .queryStatsForPackage(app.storageUuid, app.packageName, Process.myUserHandle());
                        cache = stats.getCacheBytes();
                        // Example: 50 MB of app code and 30 MB of data, of which 10 MB is cache,
                        // gives cache 10 MB and other 70 MB.
                        other = stats.getAppBytes() + stats.getDataBytes() - cache;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                items.add(new CacheItem(app.packageName, pm.getApplicationLabel(app).toString(), pm.getApplicationIcon(app),
                        other, 0, cache, 1, true, dir.getPath()));
                total += cache;
                // Reports packages done out of all packages, e.g. 3 and 120 after the third of
                // 120, plus the running total in bytes narrowed to int.
                publishProgress(i + 1, apps.size(), (int) total);
            }
            return items;
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            // The listener is read when each update arrives, so one set or cleared mid-task takes
            // effect from the next update.
            if (listener != null)
                listener.onProgressChanged(CleanerService.this, values[0], values[1], values[2]);
        }

        @Override
        public void onCancelled(List<CacheItem> items) {
            // A cancelled scan never reaches onPostExecute, so finished and cleanableSize keep
            // their earlier values.
            scanning = false;
            if (listener != null)
                listener.onScanStopped(CleanerService.this);
        }

        @Override
        public void onPostExecute(List<CacheItem> items) {
            if (clean) {
                // The scanned sizes are stale now, so the next visit scans again.
                cleaning = false;
                cleanableSize = 0;
                LorneRexApplication.itemCache.clear();
                if (listener != null)
                    listener.onCleanCompleted(CleanerService.this);
            } else {
                scanning = false;
                finished = true;
                cleanableSize = total;
                if (listener != null)
                    listener.onScanCompleted(CleanerService.this, items);
            }
        }
    }
}

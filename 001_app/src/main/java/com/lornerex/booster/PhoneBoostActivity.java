/*
 * Scans other installed, non-system apps on a background AsyncTask, lists them with a per-app
 * figure, and on the clean button kills the background processes of the checked ones before
 * opening a done screen. onCreate builds the views and either starts ScanTask or, when a boost ran
 * very recently, goes straight to PhoneBoostDoneActivity. ScanTask's worker thread calls scanApps,
 * which fills the static items map and totalSize and reports running totals for onProgressUpdate
 * to show. onPostExecute then swaps the progress views for the list, or leaves when nothing was
 * found. The data source depends on API level: usage stats from Oreo, running processes up to
 * Lollipop, and running services in between.
 */
package com.lornerex.booster;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lornerex.activity.MainActivity;
import com.lornerex.datamodel.PhoneBoostItem;

import app.prefs.PreferenceStore;
import app.ui.list.BoostItemAdapter;
import app.utils.InterstitialAdManager;
import app.utils.FacebookAdHelper;
import app.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Registered as the click listener for its own four buttons; onClick tells them apart by view id.
 */
public class PhoneBoostActivity extends AppCompatActivity implements View.OnClickListener {
    public TextView cleanButton;
    /**
     * Process names already counted by the running-services branch, so a process hosting several
     * services adds its memory once; cleared when that branch starts and on cancellation.
     */
    public static ArrayList<String> scannedProcesses = new ArrayList();
    public LinearLayout progressLayout;
    public LinearLayout emptyLayout;
    public ImageView backButton;
    public TextView closeButton;
    public TextView skipButton;
    public TextView headerText;

    public PreferenceStore settings;
    public TextView sizeText;
    public TextView summaryText;
    public TextView percentText;
    public TextView unitText;

    /**
     * Packages already killed in the current clean pass; killPackage checks it to skip repeats,
     * and onClick clears it before each pass.
     */
    public static ArrayList<String> killedPackages = new ArrayList();
    /**
     * Keyed by package name, so repeated entries for one app merge into one row; LinkedHashMap
     * keeps scan order for the list. The adapter receives this same map in onCreate, so
     * notifyDataSetChanged shows what the scan added.
     */
    public static LinkedHashMap<String, PhoneBoostItem> items;
    public ListView listView;
    public BoostItemAdapter adapter;

    public ScanTask scanTask;

    /**
     * Wall-clock millis of the last clean tap, 0 meaning none yet; being static, it outlives this
     * activity instance within the process.
     */
    public static long lastBoostTime = 0;
    /**
     * Sum of all item figures: bytes of PSS before Oreo, milliseconds of foreground time from Oreo
     * on. The scan thread writes it.
     */
    public long totalSize = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.booster_activity_boost);

        // Ads load only when not purchased; otherwise the banner view is removed from the layout.
        if(! MainActivity.purchased) {
            FacebookAdHelper.showAd(this);
            InterstitialAdManager.loadBanner(this);
        } else {
            findViewById(R.id.banner).setVisibility(View.GONE);
        }

        settings = PreferenceStore.getInstance(PhoneBoostActivity.this);
        // Whitelist string, empty by default; the scan tests it with String.contains, so any
        // package whose name appears in it starts unchecked.
        ignoredPackages = settings.getString(PreferenceStore.whitelistKey, "");

        ((ImageView)findViewById(R.id.icon)).setColorFilter(getResources().getColor(R.color.primary), android.graphics.PorterDuff.Mode.MULTIPLY);

        progressLayout = findViewById(R.id.progressLayout);
        emptyLayout = findViewById(R.id.emptyLayout);
        sizeText = findViewById(R.id.size_text);
        summaryText = findViewById(R.id.summary_text);
        percentText = findViewById(R.id.percent_text);
        unitText = findViewById(R.id.unit_text);

        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);
        skipButton = findViewById(R.id.skipButton);
        skipButton.setOnClickListener(this);
        cleanButton = findViewById(R.id.clean);
        cleanButton.setOnClickListener(this);
        closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(this);

        // A new map on each creation, so the list starts empty and the check below always shows
        // emptyLayout here.
        items = new LinkedHashMap();
        // Before Oreo the large number is a formatted byte total, starting from 0; from Oreo it
        // becomes an animated RAM percentage instead.
        if(! SystemUtils.isAtLeastOreo()) {
            sizeText.setText(SystemUtils.formatSizeString(totalSize));
        }
        adapter = new BoostItemAdapter(this, items);

        if(items.size() < 1) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }

        headerText = findViewById(R.id.item_header);

        // The pair's first value is cast to text for the summary and its second to an Integer that
        // drives the percentage animation.
        Pair memoryUsage = SystemUtils.getMemoryUsage(this);

        summaryText.setText((CharSequence)memoryUsage.first);

        if(SystemUtils.isAtLeastOreo()) {
            animateNumber(sizeText, (Integer)memoryUsage.second);
            percentText.setText("%");
            unitText.setText(getString(R.string.ram_label));
        }

        listView = findViewById(R.id.listView);
        listView.setAdapter(adapter);

        // Within the recent-boost window no scan runs and the done screen opens at once; finish
        // then meets a null scanTask.
        if(! wasBoostedRecently()) {
            this.emptyLayout.setVisibility(View.VISIBLE);
            this.progressLayout.setVisibility(View.GONE);

            scanTask = new ScanTask();
            scanTask.execute();
        } else {
            startActivity(new Intent(PhoneBoostActivity.this, PhoneBoostDoneActivity.class));
            finish();
        }
    }

    public long getTotalSize() {
        return totalSize;
    }

    /**
     * Takes no input, publishes the running total as Long progress, and returns nothing.
     */
    public class ScanTask extends AsyncTask<Void, Long, Void> {
        @Override
        public Void doInBackground(Void... params) {
            PhoneBoostActivity.runScan(PhoneBoostActivity.this, PhoneBoostActivity.this, this);
            return null;
        }

        /**
         * publishProgress is protected in AsyncTask, so scanApps in the outer class reaches it
         * through this wrapper; each call queues one onProgressUpdate on the UI thread.
         */
        public void reportProgress(long size) {
            publishProgress(new Long[]{size});
        }

        @Override
        public void onPostExecute(Void result) {
            PhoneBoostActivity.getEmptyLayout(PhoneBoostActivity.this).setVisibility(View.GONE);

            if(getItems().size() < 1) {
                startActivity(new Intent(PhoneBoostActivity.this, PhoneBoostDoneActivity.class));
                finish();
            } else {
                // Passes totalSize back into updateTotalSize, whose effect here is to show the
                // final total on the UI thread before Oreo.
                updateTotalSize(PhoneBoostActivity.readTotalSize(PhoneBoostActivity.this));
                adapter.notifyDataSetChanged();
                listView.setVisibility(View.VISIBLE);
                PhoneBoostActivity.getSkipButton(PhoneBoostActivity.this).setVisibility(View.GONE);
                PhoneBoostActivity.getProgressLayout(PhoneBoostActivity.this).setVisibility(View.GONE);
            }

            super.onPostExecute(result);
        }

        @Override
        public void onProgressUpdate(Long... params) {
            // Only the text follows the scan; totalSize is the scan thread's until it ends.
            if(! SystemUtils.isAtLeastOreo()) sizeText.setText(SystemUtils.formatSizeString(params[0]));
            super.onProgressUpdate(params);
        }
    }

    // True when the last boost happened within the past 30 seconds
    public static boolean wasBoostedRecently() {
        long now = System.currentTimeMillis();

        // The non-negative check rejects a stamp lying in the future, such as after a clock
        // change. Example: stamp 100000 and now 125000 gives 25000, inside the window; now 131000
        // gives 31000, outside.
        if(lastBoostTime != 0 && (now - lastBoostTime <= 30 * 1000) && (now - lastBoostTime >= 0)) {
            return true;
        }

        return false;
    }

    public String ignoredPackages = "";

    /**
     * Static accessors like this one hand instance state to ScanTask, which calls them with the
     * outer activity.
     */
    public static long readTotalSize(PhoneBoostActivity activity) {
        return activity.totalSize;
    }

    /**
     * Called from doInBackground, so scanApps runs off the UI thread and must not touch views
     * directly; it reports through ScanTask instead.
     */
    public static void runScan(PhoneBoostActivity activity, Context ctx, ScanTask scanTask) {
        activity.scanApps(ctx, scanTask);
    }

    /**
     * Every branch skips this app's own package and system apps, gives whitelisted apps an
     * unchecked item, merges repeats of a package by summing, and adds each counted figure to
     * totalSize. A cancelled task stops the loop and clears the shared static collections.
     */
    public final void scanApps(Context ctx, ScanTask scanTask) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Usage statistics from one month ago until now
            UsageStatsManager usm = (UsageStatsManager) ctx.getSystemService(Context.USAGE_STATS_SERVICE);
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MONTH, -1);
            List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,  calendar.getTimeInMillis(),
                    System.currentTimeMillis());

            PackageManager pm = ctx.getPackageManager();
            // Daily buckets can hold more than one entry for the same package across the month,
            // which is why entries are merged by package below.
            for (UsageStats usageStats : stats) {
                // Checked per entry so cancel(true) from finish ends the loop promptly.
                if(scanTask.isCancelled()){
                    items.clear();
                    killedPackages.clear();
                    scannedProcesses.clear();
                    return;
                }

                try {
                    PackageInfo info = pm.getPackageInfo(usageStats.getPackageName(), PackageManager.GET_ACTIVITIES);
                    if(info.packageName.equals(ctx.getPackageName())) continue;
                    if(SystemUtils.isSystemApp(info)) continue;

                    ApplicationInfo app = null;
                    try {
                        app = pm.getApplicationInfo(info.packageName, PackageManager.GET_META_DATA);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    String name = pm.getApplicationLabel(app).toString();
                    PhoneBoostItem item = new PhoneBoostItem(name, pm.getApplicationIcon(info.packageName), usageStats.getTotalTimeInForeground(), true, info.packageName);

                    if(ignoredPackages != null) {
                        // Whitelisted apps still appear in the list, only unchecked, so a clean
                        // pass skips them unless the user checks them.
                        if(ignoredPackages.contains(info.packageName)) item.setCheck(false);
                    }

                    // Merge example: two entries of 1200 ms and 800 ms for one package leave a
                    // single item of 2000 ms.
                    if(items.containsKey(item.getPackageName())) {
                        long newSize = item.getSize() + items.get(item.getPackageName()).getSize();
                        items.get(item.getPackageName()).setSize(newSize);
                    } else {
                        items.put(item.getPackageName(), item);
                    }
                    // Added per entry even when merged, so totalSize equals the sum of the item
                    // figures.
                    totalSize += usageStats.getTotalTimeInForeground();

                    scanTask.reportProgress(totalSize);

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                } catch(RuntimeException e) {
                    // Any runtime failure empties the list and ends the scan, so onPostExecute
                    // sees no items and opens the done screen.
                    items.clear();
                    return;
                }
            }
        } else if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);

            PackageManager pm = ctx.getPackageManager();
            Map<Integer, String> pidMap = new TreeMap<Integer, String>();
            for (ActivityManager.RunningAppProcessInfo runningAppProcess : am.getRunningAppProcesses()) {
                if(scanTask.isCancelled()){
                    items.clear();
                    killedPackages.clear();
                    scannedProcesses.clear();
                    return;
                }

                // Skipped because the lookup below reads pkgList[0].
                if(runningAppProcess.pkgList.length == 0) continue;

                try {
                    PackageInfo info = pm.getPackageInfo(runningAppProcess.pkgList[0], PackageManager.GET_ACTIVITIES);
                    if(info.packageName.equals(ctx.getPackageName())) continue;
                    if(SystemUtils.isSystemApp(info)) continue;

                    ApplicationInfo app = null;
                    try {
                        app = pm.getApplicationInfo(info.packageName, PackageManager.GET_META_DATA);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    pidMap.put(runningAppProcess.pid, runningAppProcess.processName);

                    // getProcessMemoryInfo takes an array of pids; a one-element array yields the
                    // memory figures of just this process.
                    int pids[] = new int[1];
                    pids[0] = runningAppProcess.pid;
                    for (Debug.MemoryInfo memoryInfo : am.getProcessMemoryInfo(pids)) {
                        if (runningAppProcess.processName.equals(pidMap.get(pids[0]))) {
                            String name = pm.getApplicationLabel(app).toString();
                            // getTotalPss is in kilobytes, so times 1024 gives bytes: 2048 kB
                            // becomes 2,097,152 bytes.
                            PhoneBoostItem item = new PhoneBoostItem(name, pm.getApplicationIcon(info.packageName), memoryInfo.getTotalPss() * 1024, true, info.packageName);

                            if (ignoredPackages != null) {
                                if(ignoredPackages.contains(info.packageName)) item.setCheck(false);
                            }

                            if(items.containsKey(item.getPackageName())) {
                                long newSize = item.getSize() + items.get(item.getPackageName()).getSize();
                                items.get(item.getPackageName()).setSize(newSize);
                            } else {
                                items.put(item.getPackageName(), item);
                            }
                            totalSize += (memoryInfo.getTotalPss() * 1024);
                            scanTask.reportProgress(totalSize);
                        }
                    }

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                } catch(RuntimeException e) {
                    items.clear();
                    return;
                }
            }
        } else {
            // Between Lollipop and Oreo the running services are listed; clearing here lets each
            // process be counted afresh in this scan.
            scannedProcesses.clear();

            ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            PackageManager pm = ctx.getPackageManager();

            Map<Integer, String> pidMap = new TreeMap<Integer, String>();
            // Integer.MAX_VALUE asks for every running service rather than a capped number.
            for (ActivityManager.RunningServiceInfo runningServiceInfo : am.getRunningServices(Integer.MAX_VALUE)) {
                if(scanTask.isCancelled()){
                    items.clear();
                    killedPackages.clear();
                    scannedProcesses.clear();
                    return;
                }

                try {
                    PackageInfo info = pm.getPackageInfo(runningServiceInfo.service.getPackageName(), PackageManager.GET_ACTIVITIES);
                    if(info.packageName.equals(ctx.getPackageName())) continue;
                    if(SystemUtils.isSystemApp(info)) continue;

                    ApplicationInfo app = null;
                    try {
                        app = pm.getApplicationInfo(info.packageName, PackageManager.GET_META_DATA);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    pidMap.put(runningServiceInfo.pid, runningServiceInfo.process);
                    int pids[] = new int[1];
                    pids[0] = runningServiceInfo.pid;

                    for (Debug.MemoryInfo memoryInfo : am.getProcessMemoryInfo(pids)) {
                        if (runningServiceInfo.process.equals(pidMap.get(pids[0]))) {
                            // Processes reporting no PSS are neither listed nor added to the
                            // total.
                            if (memoryInfo.getTotalPss() <= 0) continue;

                            String name = pm.getApplicationLabel(app).toString();
                            PhoneBoostItem item = new PhoneBoostItem(name, pm.getApplicationIcon(info.packageName), memoryInfo.getTotalPss() * 1024, true, info.packageName);

                            if(ignoredPackages != null) {
                                if(ignoredPackages.contains(info.packageName)) item.setCheck(false);
                            }

                            // A second service in an already counted process hits this continue,
                            // so its process memory is not added twice; the item built above is
                            // dropped.
                            if(scannedProcesses.contains(runningServiceInfo.process)) continue;
                                scannedProcesses.add(runningServiceInfo.process);

                            if(items.containsKey(item.getPackageName())) {
                                long newSize = item.getSize() + items.get(item.getPackageName()).getSize();
                                items.get(item.getPackageName()).setSize(newSize);
                            } else {
                                items.put(item.getPackageName(), item);
                            }

                            totalSize += (memoryInfo.getTotalPss() * 1024);
                            scanTask.reportProgress(totalSize);
                        }
                    }

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                } catch(RuntimeException e) {
                    // skip this service and go on with the next one
                }
            }

        }
    }

    /**
     * Asks the system to kill the package's background processes, which needs the
     * KILL_BACKGROUND_PROCESSES permission; the set makes a repeat call in one pass a no-op.
     */
    public void killPackage(String pkgname) {
        if (!killedPackages.contains(pkgname)) {
            killedPackages.add(pkgname);
            ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).killBackgroundProcesses(pkgname);
            Log.e("KILL", pkgname);
        }
    }

    @Override
    public void finish() {
        // Cancelling with interruption makes scanApps stop at its next isCancelled check; the
        // catch covers scanTask still being null when the recent-boost path finishes from
        // onCreate.
        try {
            scanTask.cancel(true);
        } catch(Exception e) {}
        super.finish();
    }

    /**
     * Callers pass the new total, so this replaces the value rather than adding to it. The text
     * changes only before Oreo, where the total is in bytes.
     */
    public void updateTotalSize(long currentSize) {
        totalSize = currentSize;
        if(! SystemUtils.isAtLeastOreo()) {
            sizeText.setText(SystemUtils.formatSizeString(totalSize));
        }
    }

    /**
     * Counts the text up from 0 to newValue over three seconds, slowing near the end; each frame
     * writes the current animated value as text.
     */
    public final void animateNumber(final TextView textView, int newValue) {

        final ValueAnimator animator = new ValueAnimator();
        animator.setObjectValues(0, newValue);
        animator.setDuration(3000);

        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                textView.setText(""+animation.getAnimatedValue().toString());
            }
        });
        animator.start();

    }

    @Override
    public void onBackPressed() {
        // finish runs first so the scan is cancelled; the call to super also closes the activity.
        finish();

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.clean:
                // Cleared so a package killed in an earlier pass is killed again now.
                killedPackages.clear();

                // Stamped before killing, so reopening within the window skips the scan and shows
                // the done screen.
                lastBoostTime = System.currentTimeMillis();

                Iterator it = items.keySet().iterator();
                while(it.hasNext()) {
                    String pkg = (String) it.next();
                    // Only checked items are killed; whitelisted ones start unchecked.
                    if (PhoneBoostActivity.items.get(pkg).isCheck()) {
                        killPackage(pkg);
                    }
                }

                Intent i = new Intent(PhoneBoostActivity.this, PhoneBoostDoneActivity.class);
                // Passes whatever the big number shows: a formatted byte size before Oreo, the
                // animated percentage from Oreo.
                i.putExtra("size", sizeText.getText());
                startActivity(i);
                finish();
                break;
            // Back, close and skip all just finish, which also cancels a running scan.
            case R.id.back:
                finish();
                break;
            case R.id.close:
                finish();
                break;
            case R.id.skipButton:
                finish();
                break;
        }
    }

    /**
     * Returns the shared raw map; onPostExecute reads its size to choose between the list and the
     * done screen.
     */
    public static LinkedHashMap getItems() {
        return items;
    }

    /**
     * This and the next two accessors give ScanTask the views it shows or hides when the scan
     * ends.
     */
    public static TextView getSkipButton(PhoneBoostActivity activity) {
        return activity.skipButton;
    }

    public static LinearLayout getEmptyLayout(PhoneBoostActivity activity) {
        return activity.emptyLayout;
    }

    public static LinearLayout getProgressLayout(PhoneBoostActivity activity) {
        return activity.progressLayout;
    }
}

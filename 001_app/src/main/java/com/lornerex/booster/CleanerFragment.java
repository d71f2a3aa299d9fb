/*
 * Runs the cleanup screen's two scans and shows their results. An AsyncTask walks external storage
 * through the activity to find APK, large and download files. A bound CleanerService scans app
 * caches and reports back through the CleanupListener callbacks; it is bound only when the
 * application-wide itemCache is empty, otherwise the cached entries are listed when the file scan
 * ends. Either path ends in populateResults, which merges every category into one adapter list
 * with per-category counts and sizes. The size fields carry totals between callbacks, and
 * resultShown makes the header tint only on the second of the two result arrivals.
 */
package com.lornerex.booster;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.lornerex.LorneRexApplication;
import com.lornerex.booster.widget.MyRecyclerView;

import app.cleaner.CacheAdapter;
import app.cleaner.CacheItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CleanerFragment extends Fragment implements CleanerService.CleanupListener {

    public CleanUpStartActivity activity;
    public String sizeKey;
    public String autoCleanKey;
    public String finishKey;
    public LinearLayoutManager layoutManager;
    public String label;
    public MyRecyclerView recyclerView;
    public TextView emptyView;

    public TextView backButton;
    public TextView cleanButton;
    public CacheAdapter adapter;
    public View.OnClickListener clickListener;
    public SharedPreferences preferences;

    public CleanerService service;

    public ScanTask scanTask;
    public ProgressDialog progressDialog;

    /**
     * Running total of listed cache entries (those of at least 1 MB), added to in onScanCompleted
     * and onPostExecute; nothing here resets it, and it also stands in as the used figure in
     * updateStorageUsage.
     */
    public long listedCacheSize;
    public View resultsView;
    public View placeholderView;
    public ImageView iconCache;
    public ImageView iconApk;
    public ImageView iconLarge;
    public ImageView iconDownload;

    public RotateLoading cacheLoader;
    public RotateLoading apkLoader;
    public RotateLoading downloadLoader;
    public RotateLoading largeLoader;

    /**
     * Set in onCreate when itemCache already holds entries; then no service is bound and
     * onPostExecute lists those entries instead.
     */
    public boolean hasCachedResults;
    public boolean resultShown;
    public long apkSize = 0;
    public long downloadSize = 0;
    public long largeSize = 0;

    /**
     * resultsReady keeps onServiceConnected from starting another scan once results are in;
     * cleaning marks an auto-clean started on connect, which stops onCleanCompleted from finishing
     * the activity.
     */
    public boolean resultsReady = false;
    public boolean cleaning = false;

    /**
     * Reads the sort order name from preferences, defaulting to CACHE_SIZE; a stored value of
     * another type raises ClassCastException, which also falls back to CACHE_SIZE.
     */
    public final CacheAdapter.SortOrder getSizeMode() {
        try {
            return CacheAdapter.SortOrder.valueOf(preferences.getString(sizeKey, CacheAdapter.SortOrder.CACHE_SIZE.toString()));
        } catch (ClassCastException e) {
        }
        return CacheAdapter.SortOrder.CACHE_SIZE;
    }

    public final boolean isResultsVisible() {
        return resultsView.getVisibility() == View.VISIBLE;
    }

    /**
     * size is taken before anything is added, so the last adapter argument counts cache entries
     * only.
     */
    public final void populateResults(List<CacheItem> cache) {
        final int size = cache.size();

        apkSize = 0;
        largeSize = 0;
        downloadSize = 0;

        // Each APK is inserted at index 0, so APKs end up first and in reverse order. For example,
        // APKs [a, b], cache [c1, c2, c3] and one download d give [b, a, c1, c2, c3, d] with size
        // 3.
        for (CacheItem item : activity.getApkItems()) {
            cache.add(0, item);
            apkSize += item.getSize();
        }
        for (CacheItem item : activity.getDownloadItems()) {
            cache.add(item);
            downloadSize += item.getSize();
        }
        for (CacheItem item : activity.getLargeItems()) {
            cache.add(item);
            largeSize += item.getSize();
        }

        adapter.setData(getActivity(), cache, getSizeMode(), label, activity.getApkItems().size(), apkSize, activity.getDownloadItems().size(), downloadSize, activity.getLargeItems().size(), largeSize, size);
        // The callback may arrive after the fragment is detached, when the views and resources
        // these calls use are not available.
        if (isAdded()) {
            updateStorageUsage();
            setResultsVisible(false);
        }
        resultsReady = true;

        // The first of the two result paths to finish only sets resultShown; the second tints the
        // header.
        if (resultShown)
            activity.tintHeader();
        else
            resultShown = true;
    }

    /**
     * true just shows the results panel. false swaps the cache loader for its icon, then after 500
     * ms animates the results panel out and the placeholder in, showing the clean button and
     * hiding the panel when the animation ends.
     */
    public final void setResultsVisible(boolean visible) {
        if (visible) {
            resultsView.setVisibility(View.VISIBLE);
        } else {
            iconCache.setVisibility(View.VISIBLE);
            cacheLoader.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // resultsView is assigned only in onCreateView, so it is still null if the
                    // delayed call runs before the view exists.
                    if(resultsView != null) {
                        try {
                            resultsView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.scale_out));
                            Animation alphaAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_in);
                            alphaAnim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    cleanButton.setVisibility(View.VISIBLE);
                                    resultsView.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            placeholderView.startAnimation(alphaAnim);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, 500);
        }
    }

    /**
     * Fills the adapter's storage figures from the external storage volume, or from the data
     * directory if StatFs rejects that path. For example, 64 GB total, 20 GB available and 1 GB
     * listed cache give other = 64 − 1 − 20 = 43 GB.
     */
    public final void updateStorageUsage() {
        if (adapter != null) {
            StatFs stat;
            try {
                stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            } catch (IllegalArgumentException e) {
                stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
            }
            // The block count is cast to long before multiplying; an int product overflows past
            // about 2 GB, for example 16,000,000 blocks × 4096 bytes.
            long total = (long) stat.getBlockCount() * stat.getBlockSize();
            long used = listedCacheSize;
            long available = (long) stat.getAvailableBlocks() * stat.getBlockSize();
            long other = total - used - available;
            adapter.setStorage(total, available, used, other);
        }
    }

    @Override
    public void onScanStopped(Context context) {
        if (!isAdded())
            return;

        // A scan stop shows the results panel again and ends any waiting dialog.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        setResultsVisible(true);
    }

    @Override
    public void onScanCompleted(Context context, List<CacheItem> cache) {
        // Every item goes into itemCache keyed by package name, small ones included, so a later
        // fragment finds the cache non-empty and skips the service scan; a repeated package name
        // replaces the earlier entry.
        List<CacheItem> cacheItems = new ArrayList<>();
        for (CacheItem item : cache) {
            LorneRexApplication.itemCache.put(item.getPackageName(), item);
            // only entries of at least 1 MB are listed
            if (item.getSize() < 1048576L)
                continue;
            cacheItems.add(item);
            listedCacheSize += item.getSize();
        }

        // Empties the list passed in; its items live on in cacheItems and itemCache.
        cache.clear();
        populateResults(cacheItems);
    }

    @Override
    public void onCleanCompleted(Context context) {
        // The adapter is cleared even when detached; only the view and dialog work needs isAdded.
        adapter.clear();
        if (isAdded()) {
            updateStorageUsage();
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
        // The finish preference applies only when cleaning is false, so an auto-clean started on
        // connect leaves the activity open.
        if (getActivity() != null && !cleaning) {
            if (preferences.getBoolean(finishKey, false)) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onCleanStarted(Context context) {
        if (isAdded()) {
            if (isResultsVisible()) {
                setResultsVisible(false);
            }

            // A dialog is not shown over a finishing activity, whose window may already be gone.
            if (!getActivity().isFinishing())
                progressDialog.show();
            recyclerView.setCleaned();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Not retained: the fragment is made again with its activity on a configuration change, so
        // activity, the dialog and the scanned lists always belong to the screen that shows them.
        setRetainInstance(false);

        sizeKey = getString(R.string.pref_size_mode);
        autoCleanKey = getString(R.string.pref_auto_clean);
        finishKey = getString(R.string.pref_finish);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        activity = (CleanUpStartActivity) getActivity();
        adapter = new CacheAdapter(activity);

        // Dismissal is controlled by the fragment alone: touches outside are ignored and the key
        // listener returns true, consuming every key including back.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle(R.string.dialog_wait_title);
        progressDialog.setMessage(getString(R.string.dialog_wait_message));
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });

        // With cached results there is no binding, so unbindService in onDestroy throws
        // IllegalArgumentException, which is caught there.
        if (!LorneRexApplication.itemCache.isEmpty()) {
            hasCachedResults = true;
        } else {
            // Binds through the application context, and onDestroy unbinds through the same
            // context.
            getActivity().getApplication().bindService(new Intent(getActivity(), CleanerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.cleanButton:
                        // Selected files are deleted through the adapter first. The service clean
                        // starts only when it is idle and has something to clean, and the done
                        // screen opens in every case, taking the floating flag and size text
                        // before this activity finishes.
                        adapter.deleteSelectedFiles();
                        if (service != null && !service.isCleaning() && !service.isScanning() && service.getCleanableSize() > 0) {
                            cleaning = false;
                            service.startCleaning();
                        }
                        Intent intent = new Intent(getActivity(), CleanUpDoneActivity.class);
                        intent.putExtra(CleanUpStartActivity.floatingExtra, ((CleanUpStartActivity) getActivity()).isFloating());
                        intent.putExtra("size", activity.getSizeText());
                        startActivity(intent);
                        getActivity().finish();
                        break;
                    case R.id.backButton:
                        getActivity().onBackPressed();
                        break;
                }
            }
        };

        // The file scan starts on every creation, whether or not the service is bound.
        scanTask = new ScanTask();
        scanTask.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View v = inflater.inflate(R.layout.fragment_cleaner, container, false);
        emptyView = v.findViewById(R.id.emptyView);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView = v.findViewById(R.id.list);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(emptyView);

        resultsView = v.findViewById(R.id.scan_results);
        placeholderView = v.findViewById(R.id.placeholder);
        iconCache = v.findViewById(R.id.icon_cache);
        iconApk = v.findViewById(R.id.icon_apk);
        iconLarge = v.findViewById(R.id.icon_large_files);
        iconDownload = v.findViewById(R.id.icon_download);

        // Each icon drawable is tinted by multiplying with white_75.
        iconCache.getDrawable().setColorFilter(getResources().getColor(R.color.white_75), PorterDuff.Mode.MULTIPLY);
        iconApk.getDrawable().setColorFilter(getResources().getColor(R.color.white_75), PorterDuff.Mode.MULTIPLY);
        iconLarge.getDrawable().setColorFilter(getResources().getColor(R.color.white_75), PorterDuff.Mode.MULTIPLY);
        iconDownload.getDrawable().setColorFilter(getResources().getColor(R.color.white_75), PorterDuff.Mode.MULTIPLY);

        cacheLoader = v.findViewById(R.id.loading_cache);
        apkLoader = v.findViewById(R.id.loading_apk);
        largeLoader = v.findViewById(R.id.loading_large_files);
        downloadLoader = v.findViewById(R.id.loading_download);

        cleanButton = v.findViewById(R.id.cleanButton);
        cleanButton.setOnClickListener(clickListener);
        backButton = v.findViewById(R.id.backButton);
        backButton.setOnClickListener(clickListener);
        return v;
    }

    @Override
    public void onDestroy() {
        try {
            // unbindService throws IllegalArgumentException when nothing was bound, such as on the
            // cached-results path.
            getActivity().getApplication().unbindService(serviceConnection);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        if (scanTask != null) {
            // Cancels with interruption; doInBackground itself checks isCancelled only between the
            // file scan and the download scan.
            scanTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyOptionsMenu() {
    }

    @Override
    public void onPause() {
        // The dialog is dismissed on pause; onResume shows it again if the service is still
        // scanning.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Brings the results panel in line with the service: shown while it is cleaning, hidden
        // otherwise.
        updateStorageUsage();
        if (service != null) {
            if (service.isCleaning() && !isResultsVisible()) {
                setResultsVisible(true);
            } else if (!service.isCleaning() && isResultsVisible()) {
                setResultsVisible(false);
            }

            if (service.isScanning() && !progressDialog.isShowing())
                progressDialog.show();
        }
        super.onResume();
    }

    @Override
    public void onProgressChanged(Context context, int progress, int max, int cacheSize) {
        long apkSize = 0;
        long totalSize = 0;
        // Sums are rebuilt from the activity lists on every call. For example, APKs 5 MB, large 10
        // MB, downloads 2 MB and cacheSize 3 MB give a total of 20 MB and a size of 8 MB.
        for (CacheItem item : activity.getApkItems()) {
            apkSize += item.getSize();
            totalSize += item.getSize();
        }
        for (CacheItem item : activity.getLargeItems()) {
            totalSize += item.getSize();
        }
        for (CacheItem item : activity.getDownloadItems()) {
            totalSize += item.getSize();
        }

        // Both figures include the cache size reported by the service, in addition to the
        // summed item sizes.
        activity.showTotal(totalSize + cacheSize);
        activity.showSize(apkSize + cacheSize);
    }

    /**
     * On connect it registers this fragment as listener and refreshes storage. If the service is
     * idle it then starts a clean when auto-clean is on and none was started, otherwise a scan
     * unless results are already in.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((CleanerService.ServiceBinder) binder).getService();
            service.setListener(CleanerFragment.this);

            updateStorageUsage();

            if (!service.isScanning() && !service.isCleaning()) {
                if (preferences.getBoolean(autoCleanKey, false) && !cleaning) {
                    cleaning = true;
                    service.startCleaning();
                } else {
                    if (!resultsReady) {
                        service.startScanning();
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears the listener before dropping the reference so the service no longer calls
            // back into this fragment.
            service.setListener(null);
            service = null;
        }
    };

    /**
     * Progress values are Booleans: true means the file walk has finished; false only refreshes
     * the totals.
     */
    public class ScanTask extends AsyncTask<Void, Boolean, Void> {

        @Override
        public Void doInBackground(Void... params) {
            File root = Environment.getExternalStorageDirectory();
            activity.scanFiles(this, root);
            // true switches the APK and large-file loaders to their icons in onProgressUpdate.
            publishProgress(true);
            if (isCancelled())
                return null;
            activity.scanDownloads();
            return null;
        }

        /**
         * Publishes false, which recomputes totals without changing any loader.
         */
        public void publishIdle() {
            publishProgress(false);
        }

        /**
         * Runs on the main thread after doInBackground, and not at all if the task was cancelled.
         * It recomputes the three category sizes from the final lists and turns off the download
         * loader.
         */
        @Override
        public void onPostExecute(Void aVoid) {
            downloadLoader.setVisibility(View.GONE);
            iconDownload.setVisibility(View.VISIBLE);
            apkSize = 0;
            largeSize = 0;
            downloadSize = 0;
            for (CacheItem item : activity.getApkItems()) {
                apkSize += item.getSize();
            }
            for (CacheItem item : activity.getLargeItems()) {
                largeSize += item.getSize();
            }
            for (CacheItem item : activity.getDownloadItems()) {
                downloadSize += item.getSize();
            }

            if (resultShown)
                activity.tintHeader();
            else
                resultShown = true;

            // Only on the cached-results path: entries of at least 1 MB from itemCache are listed
            // here, since no service scan will deliver them.
            if (hasCachedResults) {
                List<CacheItem> cacheItems = new ArrayList<>();
                for (CacheItem item : LorneRexApplication.itemCache.values()) {
                    if (item.getSize() < 1048576L)
                        continue;
                    cacheItems.add(item);
                    listedCacheSize += item.getSize();
                }

                populateResults(cacheItems);
            }

            // For example, APKs 5 MB, large 10 MB, downloads 2 MB and listed cache 3 MB show a
            // total of 20 MB and a size of 8 MB.
            activity.showTotal(apkSize + largeSize + downloadSize + listedCacheSize);
            activity.showSize(apkSize + listedCacheSize);
            super.onPostExecute(aVoid);
        }

        @Override
        public void onProgressUpdate(Boolean... filesScanned) {
            long apkSize = 0;
            long totalSize = 0;
            if (filesScanned[0]) {
                apkLoader.setVisibility(View.GONE);
                largeLoader.setVisibility(View.GONE);

                iconApk.setVisibility(View.VISIBLE);
                iconLarge.setVisibility(View.VISIBLE);
            }

            // The totals are computed over copies because the background scan may still be adding
            // to the activity lists.
            List<CacheItem> apkItemsCopy = new ArrayList<>(activity.getApkItems());
            List<CacheItem> largeItemsCopy = new ArrayList<>(activity.getLargeItems());

            for (CacheItem item : apkItemsCopy) {
                apkSize += item.getSize();
                totalSize += item.getSize();
            }
            for (CacheItem item : largeItemsCopy) {
                totalSize += item.getSize();
            }

            activity.showTotal(totalSize);
            activity.showSize(apkSize);
            super.onProgressUpdate(filesScanned);
        }
    }
}

/*
 * Runs a cleanup screen and gathers the files it lists. onCreate sets the layout, sets up ads
 * unless MainActivity.purchased is set, reads the floating flag from the launching intent, and
 * binds the size text views. The scan helpers are called from outside with a
 * CleanerFragment.ScanTask. They fill three lists held on the activity: APKs and files over 50 MiB
 * from a recursive directory walk, and top-level files from the public Downloads folder. In the
 * shown code the lists are never cleared, and an item is skipped when the list already contains an
 * equal one.
 */
package com.lornerex.booster;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.cleaner.CacheItem;
import app.utils.InterstitialAdManager;
import app.utils.FacebookAdHelper;
import app.utils.SystemUtils;

import com.lornerex.activity.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CleanUpStartActivity extends AppCompatActivity implements View.OnClickListener {

    public RelativeLayout headerLayout;
    public ImageView closeButton;
    public TextView sizeView, unitView, totalView;

    public List<CacheItem> apkItems = new ArrayList<>();
    public List<CacheItem> downloadItems = new ArrayList<>();
    public List<CacheItem> largeFileItems = new ArrayList<>();

    public boolean floating;
    public static String floatingExtra = "floating";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cleanup_start);

        // Ads are loaded or preloaded before the show and banner calls below. A purchased user
        // gets none of these calls, and the bottom ad container is hidden instead.
        if (!MainActivity.purchased) {
            InterstitialAdManager.loadInterstitialIfNeeded(this);

            FacebookAdHelper.preloadAd(this);
        }

        if (!MainActivity.purchased) {
            FacebookAdHelper.showAd(this);
            InterstitialAdManager.loadBanner(this);
        } else {
            // Nếu purchased thì ẩn banner
            findViewById(R.id.adBottomContainer).setVisibility(View.GONE);
        }

        Intent intent = getIntent();
        // The flag is false when the launching intent carries no "floating" extra; isFloating
        // reports it.
        floating = intent.getBooleanExtra(floatingExtra, false);

        sizeView = findViewById(R.id.textSize);
        totalView = findViewById(R.id.textTotalSize);
        unitView = findViewById(R.id.textUnitSize);
        headerLayout = findViewById(R.id.headerLayout);
        headerLayout.getHeight();
        closeButton = findViewById(R.id.closeButton);
        closeButton.setOnClickListener(this);
    }

    public void showTotal(long size) {
        // The formatted number and its unit are joined with no space, unlike getSizeText, which
        // puts a space between them.
        String sizeString = getString(R.string.clean_total) + ": " + SystemUtils.formatSizeString(size) + SystemUtils.getSizeUnit(size);
        totalView.setText(sizeString);
    }

    public void showSize(long size) {
        sizeView.setText("" + SystemUtils.formatSizeString(size));
        unitView.setText(SystemUtils.getSizeUnit(size));
    }

    public void tintHeader() {
        View topView = findViewById(R.id.top_bar);
        topView.setBackgroundColor(getResources().getColor(R.color.colorPrimary2));
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Only the close button is handled; clicks from any other view are ignored.
        switch (view.getId()) {
            case R.id.closeButton:
                finish();
                break;
        }
    }

    public boolean isFloating() {
        return floating;
    }

    public List<CacheItem> getApkItems() {
        return apkItems;
    }

    /**
     * For each entry, an APK file or a non-APK file over the size limit becomes a CacheItem. Then
     * the method recurses into the entry if it lists children. task.publishIdle is called once for
     * each APK or large file met, whether or not it was already in its list.
     */
    public void scanFiles(CleanerFragment.ScanTask task, File dir) {
        File[] entries = dir.listFiles();

        if (entries != null) {
            for (File entry : entries) {
                CacheItem cacheItem = null;
                if (entry.isFile() && entry.getName().endsWith(".apk")) { // If it is a APK File
                    PackageInfo appInfo;
                    // This returns null when the file cannot be parsed as a package, which sends
                    // the file to the uninstalled branch.
                    appInfo = getPackageManager().getPackageArchiveInfo(entry.getPath(), PackageManager.GET_META_DATA);
                    if (appInfo != null && isInstalled(appInfo)) { // If it is a PackageInfo object and the APK is installed.
                        PackageManager packageManager = getPackageManager();
                        ApplicationInfo applicationInfo = null;
                        try {
                            applicationInfo = packageManager.getApplicationInfo(appInfo.packageName, PackageManager.GET_META_DATA);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            Log.e("@@", "findAPK " + e.getMessage());
                        }
                        try {
                            cacheItem = new CacheItem(
                                    appInfo.packageName,
                                    packageManager.getApplicationLabel(applicationInfo).toString(),
                                    packageManager.getApplicationIcon(appInfo.packageName),
                                    0, 0, entry.length(), 0, true, entry.getPath()
                            );
                            // contains compares with CacheItem.equals, so a rescan of the same
                            // tree adds only items not equal to one already stored.
                            if (!apkItems.contains(cacheItem)) {
                                apkItems.add(cacheItem);
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            Log.e("@@", "findAPK " + e.getMessage());
                        }
                    } else { // If it is not a PackageInfo object or the APK is not installed.
                        try {
                            String apkPath = entry.getPath();
                            PackageManager packageManager = getPackageManager();
                            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkPath, 0);
                            // Pointing both source paths at the archive lets loadIcon read the
                            // icon from the APK file itself. If getPackageArchiveInfo returned
                            // null, this line throws the NullPointerException caught below.
                            packageInfo.applicationInfo.sourceDir = apkPath;
                            packageInfo.applicationInfo.publicSourceDir = apkPath;
                            cacheItem = new CacheItem(
                                    entry.getPath(), entry.getName(),
                                    packageInfo.applicationInfo.loadIcon(packageManager), 0, 0, entry.length(), 0, false,
                                    entry.getPath());
                        } catch (NullPointerException npe) {
                            Log.e("@@", "findAPK " + npe.getMessage());
                        }

                        // Reached when the archive could not be parsed, so uninstalled APKs are
                        // still listed, with the generic app icon.
                        if (cacheItem == null) { // Setting a default icon for the APK if no one was found
                            Drawable apkIcon = getResources().getDrawable(R.drawable.ic_app);
                            cacheItem = new CacheItem(entry.getPath(), entry.getName(), apkIcon,
                                    0, 0, entry.length(), 0, false, entry.getPath());
                        }

                        if (!apkItems.contains(cacheItem)) {
                            apkItems.add(cacheItem);
                        }
                    }
                    task.publishIdle();
                } else if (entry.isFile() && !entry.getName().endsWith(".apk") && entry.length() > 50 * 1024 * 1024) {
                    cacheItem = new CacheItem(
                            entry.getPath(), entry.getName(), getResources().getDrawable(R.drawable.doc_icon),
                            0, 0, entry.length(), 3, false, entry.getPath());
                    if (!largeFileItems.contains(cacheItem)) {
                        largeFileItems.add(cacheItem);
                    }
                    task.publishIdle();
                }

                // listFiles returns null for plain files and for directories that cannot be read,
                // so recursion descends only into readable directories.
                if (entry.listFiles() != null) {
                    scanFiles(task, entry);
                }
            }
        }
    }

    /**
     * Matches only user-installed apps by package name. An app whose sourceDir is
     * "/system/app/X.apk" is skipped. One with "/data/app/com.example/base.apk" is compared,
     * because it contains both "data" and "app". Any RuntimeException while listing ends the
     * search and yields false.
     */
    public boolean isInstalled(PackageInfo appInfo) {
        try {
            PackageManager packageManager = getPackageManager();
            List<ApplicationInfo> apps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo app : apps) {
                if (app.sourceDir.contains("system")) {
                    continue;
                } else if (!app.sourceDir.contains("data") || !app.sourceDir.contains("app")) {
                    continue;
                } else if (appInfo.packageName.equals(app.packageName)) {
                    return true;
                }
            }
        } catch (RuntimeException e) {
        }
        return false;
    }

    /**
     * Unlike scanFiles, this looks only at the top level of Downloads and keeps non-APK files of
     * any size. It returns with nothing added when the folder cannot be listed.
     */
    public void scanDownloads() {
        File[] downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();

        if (downloads == null) {
            return;
        }

        for (File file : downloads) {
            CacheItem downloadItem = null;
            if (file.isFile() && !file.getName().endsWith(".apk")) {
                downloadItem = new CacheItem(file.getPath(), file.getName(), getResources().getDrawable(R.drawable.doc_icon),
                        0, 0, file.length(), 2, false, file.getPath());
                if (!downloadItems.contains(downloadItem)) {
                    downloadItems.add(downloadItem);
                }
            }
        }
    }

    public List<CacheItem> getDownloadItems() {
        return downloadItems;
    }

    public List<CacheItem> getLargeItems() {
        return largeFileItems;
    }

    /**
     * Reads back what showSize last wrote, e.g. the number view and unit view joined with one
     * space.
     */
    public String getSizeText() {
        String text = sizeView.getText().toString();
        text = text + " " + unitView.getText();
        return text;
    }
}

/*
 * Lists installed apps in two size-sorted tabs: launchable system apps and user-installed apps.
 * onCreate builds a two-tab pager whose fragments receive the thirdPartyApps and systemApps lists
 * as arguments. It then runs LoadAppsTask, which fills those lists in the background and swaps the
 * loading layout for the result layout. Sizes come from LorneRexApplication.itemCache when it has
 * the package and from file lengths otherwise. A package-removed receiver is registered in
 * onCreate and unregistered in onDestroy. It drops uninstalled packages from that cache and
 * forwards them to whichever listener a fragment has set.
 */
package com.lornerex.booster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lornerex.LorneRexApplication;
import com.lornerex.R;
import com.lornerex.activity.MainActivity;
import com.google.android.material.tabs.TabLayout;

import app.cleaner.AppInfo2;
import app.cleaner.CacheCallback;
import app.cleaner.CacheItem;
import app.utils.InterstitialAdManager;
import app.utils.FacebookAdHelper;
import app.utils.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppManagerActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * loadingLayout stays visible until LoadAppsTask finishes; resultLayout is shown after that.
     */
    public LinearLayout loadingLayout, resultLayout;
    /**
     * Kept so that onDestroy unregisters the same instance it registered.
     */
    public AppRemoveReceiver removeReceiver;

    /**
     * Lets a fragment react to an uninstall; only one listener is held, so a later
     * setRemoveListener replaces an earlier one.
     */
    public interface PackageRemovedListener{
        void onPackageRemoved(String packageName);
    }

    public PackageRemovedListener removeListener;

    /**
     * loadApps runs off the main thread. onPostExecute runs on the main thread, which is why the
     * layout switch happens there.
     */
    public class LoadAppsTask extends AsyncTask<Void, Void, Void>{

        @Override
        public Void doInBackground(Void... params) {
            loadApps();
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            loadingLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            super.onPostExecute(aVoid);
        }
    }

    /**
     * fragments and titles are parallel lists: the page at index i has the title at index i, so
     * addFragment appends to both together.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {

            fragments.add(fragment);
            titles.add(title);
        }
    }

    /**
     * Each loadApps call appends the third-party category and then the system category.
     */
    public ArrayList<CacheCallback> categories = new ArrayList<>();
    public ArrayList<AppInfo2> thirdPartyApps = new ArrayList<>();
    public ArrayList<AppInfo2> systemApps = new ArrayList<>();

    public class SizeComparator implements Comparator<AppInfo2> {

        // Largest size first.
        @Override
        public int compare(AppInfo2 o1, AppInfo2 o2) {
            // The arguments are swapped to sort in descending order, and Long.compare avoids the
            // overflow that a subtraction cast to int could give. For sizes 5 and 9, compare(5, 9)
            // = Long.compare(9, 5) = 1, so 9 sorts first.
            return Long.compare(o2.getSize(), o1.getSize());
        }
    }

    /**
     * Clears both app lists and rebuilds them from the package manager. Apps with FLAG_SYSTEM are
     * kept only if they have a launch intent, and they are marked selected. Other apps go through
     * path and package tests and are marked unselected. AppManagerFragment relies on that flag to
     * tell the two lists apart.
     */
    public ArrayList<CacheCallback> loadApps() {
        final int categoryNamesId[] = {R.string.category_third_party, R.string.category_firmware};
        CacheCallback thirdPartyCategory, systemCategory;
        thirdPartyCategory = new CacheCallback();
        systemCategory = new CacheCallback();

        thirdPartyApps.clear();
        systemApps.clear();

        PackageManager packageManager = getPackageManager();
        List<ApplicationInfo> installedApps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo applicationInfo : installedApps) {
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                // System apps with no launcher entry are skipped.
                if (packageManager.getLaunchIntentForPackage(applicationInfo.packageName) != null) {
                    String label = packageManager.getApplicationLabel(applicationInfo).toString();
                    AppInfo2 info = new AppInfo2();
                    info.setLabel(label);
                    info.setPackageName(applicationInfo.packageName);
                    info.setSelected(true);

                    // Cached sizes take priority: the total is code plus data plus cache, so 40 MB
                    // + 10 MB + 2 MB gives 52 MB. The formatted string goes into the path field
                    // for display.
                    if(LorneRexApplication.itemCache.containsKey(applicationInfo.packageName)){
                        CacheItem item = LorneRexApplication.itemCache.get(applicationInfo.packageName);
                        long totalSize = item.getSize() + item.getDataSize() + item.getCacheSize();
                        info.setSize(totalSize);
                        info.setPath(SystemUtils.formatSize(this, totalSize));
                    }
                    else{
                        try {
                            ApplicationInfo appInfo = packageManager.getApplicationInfo(applicationInfo.packageName , PackageManager.GET_META_DATA);
                            // Fallback: the summed File.length values of the app's paths, a
                            // public path equal to the source path counted once. If
                            // lookup fails, the app is still listed, just without a size or path
                            // being set.
                            long size = new File(appInfo.sourceDir).length() + new File(appInfo.dataDir).length()
                                    + (appInfo.sourceDir.equals(appInfo.publicSourceDir) ? 0 : new File(appInfo.publicSourceDir).length());
                            info.setPath(SystemUtils.formatSize(this, size));
                            info.setSize(size);
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    systemApps.add(info);
                }
            } else if (!applicationInfo.sourceDir.contains("system") && applicationInfo.sourceDir.contains("data")) {
                // Reached for non-system apps whose sourceDir contains "data" but not "system".
                // This further requires "app" in the path and leaves out the app's own package.
                if (applicationInfo.sourceDir.contains("app") && !applicationInfo.packageName.equals(getPackageName())) {
                    String label = packageManager.getApplicationLabel(applicationInfo).toString();
                    Log.e("third_party_apps", applicationInfo.packageName);
                    AppInfo2 info = new AppInfo2();
                    info.setLabel(label);
                    info.setPackageName(applicationInfo.packageName);
                    info.setSelected(false);

                    if(LorneRexApplication.itemCache.containsKey(applicationInfo.packageName)){
                        CacheItem item = LorneRexApplication.itemCache.get(applicationInfo.packageName);
                        long totalSize = item.getSize() + item.getDataSize() + item.getCacheSize();
                        info.setSize(totalSize);
                        info.setPath(SystemUtils.formatSize(this, totalSize));
                    }
                    else{
                        try {
                            ApplicationInfo appInfo = packageManager.getApplicationInfo(applicationInfo.packageName , PackageManager.GET_META_DATA);
                            // Unlike the system branch, this fallback adds only the source and
                            // data file lengths.
                            long size = new File(appInfo.sourceDir).length() + new File(appInfo.dataDir).length();
                            info.setPath(SystemUtils.formatSize(this, size));
                            info.setSize(size);
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    thirdPartyApps.add(info);

                }
            }
        }

        Collections.sort(systemApps, new SizeComparator());
        Collections.sort(thirdPartyApps, new SizeComparator());

        // Each category receives its title, its sorted list and the list size as a decimal string;
        // 12 apps give "12".
        systemCategory.onItemScanned(getString(categoryNamesId[1]));
        systemCategory.onAppsLoaded(systemApps);
        systemCategory.onScanFailed(Integer.toString(systemApps.size()));

        thirdPartyCategory.onItemScanned(getString(categoryNamesId[0]));
        thirdPartyCategory.onAppsLoaded(thirdPartyApps);
        thirdPartyCategory.onScanFailed(Integer.toString(thirdPartyApps.size()));

        // Third-party comes first, matching the tab order set up in onCreate.
        categories.add(thirdPartyCategory);
        categories.add(systemCategory);

        return categories;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_manager_main);

        loadingLayout = findViewById(R.id.loadingLayout);
        resultLayout = findViewById(R.id.resultLayout);

        loadingLayout.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.GONE);

        ViewPager viewPager = findViewById(R.id.viewpager);
        TabPagerAdapter adapter = new AppManagerActivity.TabPagerAdapter(getSupportFragmentManager());

        Fragment fragment = new AppManagerFragment();
        Bundle bundle = new Bundle();
        // The "arraylist" key must match what AppManagerFragment reads back.
        bundle.putSerializable("arraylist", thirdPartyApps);
        fragment.setArguments(bundle);
        adapter.addFragment(fragment, getString(R.string.category_third_party));
        fragment = new AppManagerFragment();
        bundle = new Bundle();
        bundle.putSerializable("arraylist", systemApps);
        fragment.setArguments(bundle);
        adapter.addFragment(fragment, getString(R.string.category_firmware));

        viewPager.setAdapter(adapter);
        TabLayout tabLayout = findViewById(R.id.tabs);
        // setupWithViewPager takes the tab titles from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        findViewById(R.id.back).setOnClickListener(this);
        // Apps without a cached entry fall back to their file sizes in loadApps.
        new LoadAppsTask().execute();
        // Non-purchased users get ads and a banner; otherwise the banner area is hidden.
        if (!MainActivity.purchased) {
            FacebookAdHelper.showAd(AppManagerActivity.this);
            InterstitialAdManager.loadBanner(this);
        } else {
            findViewById(R.id.banner_layout).setVisibility(View.GONE);
        }

        registerPackageReceiver();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    public final void registerPackageReceiver(){
        removeReceiver = new AppRemoveReceiver();
        final IntentFilter removeFilter = new IntentFilter();
        removeFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so the filter needs this scheme to match them.
        removeFilter.addDataScheme("package");
        registerReceiver(removeReceiver, removeFilter);
    }

    public void setRemoveListener(PackageRemovedListener listener){
        removeListener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws if the receiver is not registered; the exception is logged
            // and teardown continues.
            unregisterReceiver(removeReceiver);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public class AppRemoveReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("AppRemoveReceiver", "onReceive");
            final Uri data = intent.getData();
            // The scheme-specific part of package:com.example.app is com.example.app.
            final String packageName = data != null ? data.getSchemeSpecificPart() : null;

            if (packageName == null) {
                Log.e("AppRemoveReceiver", "Intent broadcast does not contain package name: " + intent);
                return;
            }

            // EXTRA_REPLACING is true when the removal is part of an update, so the cache entry
            // and the list row are kept.
            final boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            if (!replacing) {
                Log.e("AppRemoveReceiver", "Remove: " + packageName);

                // With the entry gone, a later loadApps cannot use the removed package's cached
                // size.
                LorneRexApplication.itemCache.remove(packageName);

                if(removeListener != null) {
                    removeListener.onPackageRemoved(packageName);
                }
            }
        }
    }

    public static LinearLayout getLoadingLayout(AppManagerActivity activity)
    {
        return activity.loadingLayout;
    }

    public static LinearLayout getResultLayout(AppManagerActivity activity)
    {
        return activity.resultLayout;
    }

    /**
     * Null until a fragment calls setRemoveListener.
     */
    public static PackageRemovedListener getRemoveListener(AppManagerActivity activity) {
        return activity.removeListener;
    }
}

/*
 * Loads the device's launcher activities in the background and shows them in a grid, so the user
 * can pick one. onCreate binds an AppGridAdapter to the shared appList and then starts
 * LoadAppsTask. The task's background loop asks the PackageManager for activities and hands each
 * entry to the UI thread, where it is appended to appList. The click listener reads the
 * "lauch_app" flag that onCreate stored, and that flag decides whether a tap launches the app or
 * forwards it to LorneRexService.
 */
package com.lornerex.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.lornerex.R;
import com.lornerex.datamodel.AppInfo;
import com.lornerex.service.LorneRexService;

import app.controls.AppLauncher;
import app.ui.adapter.AppGridAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of launcher apps. Tapping one either launches it or sends it to LorneRexService as a
 * favourite for slot "pos". Either way the activity then closes.
 */
public class AllAppActivity extends AppCompatActivity {

    public GridView gridView;
    public ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
    public AppGridAdapter adapter;
    /**
     * Read once in onCreate; when it is false, taps go down the favourite path.
     */
    public boolean launchFromIntent = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_all_app);

        launchFromIntent = getIntent().getBooleanExtra("lauch_app", false);

        gridView = findViewById(R.id.gridview);
        // The adapter keeps the same appList instance, so entries appended later show up once
        // notifyDataSetChanged runs.
        adapter = new AppGridAdapter(this, R.layout.item_app_info, appList);
        gridView.setAdapter(adapter);

        new LoadAppsTask().execute();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (launchFromIntent) {
                    // The position indexes appList directly, so grid order and list order must
                    // stay the same.
                    new AppLauncher(AllAppActivity.this).launchApp(appList.get(position).getPackageName());
                } else {
                    Intent intent = new Intent(AllAppActivity.this, LorneRexService.class);
                    Bundle data = new Bundle();
                    data.putParcelable("add_app_key", appList.get(position));
                    intent.putExtras(data);
                    // The slot number is passed on from the launching intent; if it is absent,
                    // slot 0 is used.
                    intent.putExtra("pos", getIntent().getIntExtra("pos", 0));
                    intent.setAction("com.lornerex.foregroundservice.action.update.favor");
                    startService(intent);
                }
                finish();
            }
        });
    }

    /**
     * Async task for loading the app data from the device.
     */

    public class LoadAppsTask extends AsyncTask<Void, AppInfo, Void> {
        @Override
        public void onPreExecute() {
                super.onPreExecute();
        }

        @Override
        public void onPostExecute(Void param) {
            super.onPostExecute(param);

            // If the query produced nothing, or failed before publishing anything, there is
            // nothing to pick and the screen closes.
            if(appList.isEmpty()){
                finish();
            }
        }

        @Override
        public Void doInBackground(Void... args) {
            // A RuntimeException stops the loop, but entries already published stay in the grid.
            try {
                PackageManager packageManager = getApplicationContext().getPackageManager();

                Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                // Each launcher activity becomes its own entry, so a package with two launcher
                // activities appears twice under one package name.
                List<ResolveInfo> packageList = packageManager.queryIntentActivities(mainIntent, 0);

                for (ResolveInfo info : packageList) {
                    AppInfo appInfo = new AppInfo();
                    appInfo.setName(info.loadLabel(packageManager).toString());
                    appInfo.setIcon(info.loadIcon(packageManager));
                    appInfo.setPackageName(info.activityInfo.packageName);
                    // Each app is handed to onProgressUpdate, which adds it to appList on the UI
                    // thread, where the adapter reads it, and refreshes the adapter once.
                    publishProgress(appInfo);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onProgressUpdate(AppInfo... values) {
            super.onProgressUpdate(values);
            // publishProgress is always called with a single app, so only values[0] is read.
            appList.add(values[0]);
            adapter.notifyDataSetChanged();
        }
    }
}

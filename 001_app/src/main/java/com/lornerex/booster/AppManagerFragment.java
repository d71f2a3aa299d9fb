/*
 * Shows one app list, taken from its arguments, in a ListView through AppListAdapter. For the
 * third-party list it also registers with the host AppManagerActivity as the package-removed
 * listener. That listener removes the uninstalled app's row and refreshes the adapter.
 */
package com.lornerex.booster;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.lornerex.R;

import app.ui.list.AppListAdapter;
import app.cleaner.AppInfo2;

import java.util.ArrayList;

public class AppManagerFragment extends Fragment {

    public AppManagerActivity activity;
    public ArrayList<AppInfo2> appList;
    public AppListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be an AppManagerActivity or this cast throws. onCreate runs before
        // onCreateView, so activity is set before the listener is registered.
        activity = (AppManagerActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the list AppManagerActivity stored under "arraylist"; missing arguments would
        // throw here.
        appList = (ArrayList<AppInfo2>) getArguments().getSerializable("arraylist");
        View view = inflater.inflate(R.layout.fragment_app_manager_main, container, false);
        ListView listView = view.findViewById(R.id.listViewItems);
        adapter = new AppListAdapter(getActivity(), appList);
        listView.setAdapter(adapter);

        // loadApps marks system apps selected and third-party apps not, so only the third-party
        // tab registers; an empty list registers nothing.
        if(!appList.isEmpty() && !appList.get(0).isSelected()){
            activity.setRemoveListener(new AppManagerActivity.PackageRemovedListener() {
                @Override
                public void onPackageRemoved(String packageName) {
                    Log.e("AppRemoveReceiver", "Remove Fragment: "+packageName);
                    for(AppInfo2 appInfo : appList){
                        Log.e("AppRemoveReceiver", "List: "+appInfo.getPackageName());
                        if(appInfo.getPackageName() != null && appInfo.getPackageName().equals(packageName)) {
                            Log.e("AppRemoveReceiver", "Remove child: " + packageName);
                            appList.remove(appInfo);
                            adapter.notifyDataSetChanged();
                            // Stopping right after remove is required, since continuing a for-each
                            // after removing from its list throws ConcurrentModificationException.
                            break;
                        }
                    }
                }
            });
        }

        return view;
    }

    public static ArrayList getAppList(AppManagerFragment fragment)
    {
        return fragment.appList;
    }

    public static AppListAdapter getAdapter(AppManagerFragment fragment)
    {
        return fragment.adapter;
    }
}

/*
 * Creates a new PanelSettingFragment for each page and passes the page's index as the "page"
 * argument.
 */
package app.core.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lornerex.fragment.PanelSettingFragment;

/**
 * The two panel editor pages: page 0 edits the main actions, page 1 the setting actions.
 */
public class SettingsPagerAdapter extends FragmentPagerAdapter {

    public SettingsPagerAdapter(FragmentManager fm) {
        // With this behaviour only the page on screen reaches the resumed state; the pages next to
        // it stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        args.putInt("page", position);
        Fragment fragment = new PanelSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}

/*
 * Drives the app manager screen under Robolectric. Each app is installed into the shadow package
 * manager with a launcher activity and a cache file, and the file's size is the size its row
 * shows. Before the manager opens, the booster tab's Apps button runs a scan. Rows are read back
 * as "label size [uninstall]" strings, clicks are followed to the intents they start, and
 * package-removed broadcasts check that the list updates. Setup, idling and activity building come
 * from BoostTest's static helpers, and host must run before any install.
 */
package com.lornerex.booster;

import static com.lornerex.booster.BoostTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.lornerex.LorneRexApplication;
import com.lornerex.activity.MainActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** App manager: installed and system apps by size, details, uninstall, removal. */
@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {
    Application app = RuntimeEnvironment.getApplication();

    /** An app with a launcher activity and one file of the given size in its external cache. */
    void install(String pkg, String label, boolean system, long cache) throws Exception {
        // BoostTest.install registers the package, its label, system flag and usage stats. The
        // launcher activity and the MAIN/LAUNCHER intent filter added next make the package
        // resolvable as a launchable app through the shadow package manager.
        BoostTest.install(app, pkg, label, system);
        ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        // The file sits under external storage at Android/data/<pkg>/cache, so its length is what
        // the scan finds. 3_000_000 bytes later shows as 3.00 MB and 500_000 as 500 kB, so the
        // listed sizes use 1000-based units.
        CleanTest.file(Environment.getExternalStorageDirectory(), "Android/data/" + pkg + "/cache/c.bin", cache);
    }

    /**
     * Builds one comparable string per row from the name text and the app_path_text text. "
     * [uninstall]" is added only when the uninstall button is VISIBLE, so system rows end without
     * it. getChildAt counts laid-out child views, so k must be a row that is on screen.
     */
    static String row(ListView list, int k) {
        View row = list.getChildAt(k);
        return ((TextView) row.findViewById(R.id.app_name_text)).getText() + " " + ((TextView) row.findViewById(R.id.app_path_text)).getText()
                + (row.findViewById(R.id.uninstall_button).getVisibility() == View.VISIBLE ? " [uninstall]" : "");
    }

    @Test
    public void appsScanThenListByTabAndSizeAndARemovedAppLeaves() throws Exception {
        host(app);
        install("com.example.alpha", "Alpha", false, 500_000);
        install("com.example.beta", "Beta", false, 3_000_000);
        install("com.example.sys", "Sys", true, 1_000_000);
        MainActivity main = openBoosterTab(app);
        main.findViewById(R.id.btn_Apps).performClick();
        // Apps starts the scan for a result. Robolectric does not pass results between activities
        // by itself, so the test builds the scan, clicks OK and hands its result code back to main
        // by hand.
        ShadowActivity.IntentForResult scanRequest = shadowOf(main).getNextStartedActivityForResult();
        ScanActivity scan = start(ScanActivity.class, scanRequest.intent);
        scan.findViewById(R.id.ok_button).performClick();
        shadowOf(main).receiveResult(scanRequest.intent, shadowOf(scan).getResultCode(), null);
        // Idling lets main act on the result and start AppManagerActivity, which the next line
        // picks up.
        idle(2);

        AppManagerActivity manager = start(AppManagerActivity.class, shadowOf(app).getNextStartedActivity());
        TabLayout tabs = manager.findViewById(R.id.tabs);
        assertEquals("Installed apps", tabs.getTabAt(0).getText().toString());
        assertEquals("System apps", tabs.getTabAt(1).getText().toString());
        // Fragment 0 holds the installed list and fragment 1 the system list, matching the tab
        // order asserted above.
        ListView installed = manager.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.listViewItems);
        ListView system = manager.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.listViewItems);
        assertEquals(2, installed.getChildCount());
        // Rows are sorted largest first: Beta's 3,000,000 bytes come before Alpha's 500,000. Only
        // the non-system rows offer uninstall.
        assertEquals("Beta 3.00 MB [uninstall]", row(installed, 0));
        assertEquals("Alpha 500 kB [uninstall]", row(installed, 1));
        assertEquals(1, system.getChildCount());
        assertEquals("Sys 1.00 MB", row(system, 0));

        // A row click opens the system details screen for that package. The uninstall button
        // instead makes the manager start ACTION_DELETE for a result.
        installed.getChildAt(0).performClick();
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
        assertEquals(Uri.parse("package:com.example.beta"), details.getData());
        installed.getChildAt(1).findViewById(R.id.uninstall_button).performClick();
        Intent uninstall = shadowOf(manager).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals(Uri.parse("package:com.example.alpha"), uninstall.getData());

        // An update keeps the app listed; an uninstall takes it off the list and out of the cache.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.alpha")).putExtra(Intent.EXTRA_REPLACING, true));
        idle(2);
        assertEquals(2, installed.getAdapter().getCount());
        // The package is taken out of the shadow manager before this broadcast, so unlike the
        // replacing case above it is really gone when the manager reacts.
        shadowOf(app.getPackageManager()).removePackage("com.example.alpha");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.alpha")));
        idle(2);
        assertEquals(1, installed.getChildCount());
        assertEquals("Beta 3.00 MB [uninstall]", row(installed, 0));
        // Removal also drops the package's entry from the shared itemCache.
        assertFalse(LorneRexApplication.itemCache.containsKey("com.example.alpha"));
    }

    @Test
    public void aScreenRestoredInAFreshProcessListsTheAppsWithoutCachedSizes() {
        host(app);
        BoostTest.install(app, "com.example.alpha", "Alpha", false);
        // No scan runs and no cache files exist here. The manager is built with no intent, as when
        // restored in a new process, and must still show resultLayout and list the one installed
        // app.
        AppManagerActivity manager = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        idle(2);
        assertEquals(View.VISIBLE, manager.findViewById(R.id.resultLayout).getVisibility());
        ListView installed = manager.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.listViewItems);
        assertEquals(1, installed.getChildCount());
    }
}

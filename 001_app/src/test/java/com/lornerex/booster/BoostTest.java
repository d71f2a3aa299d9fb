/*
 * Tests the booster tab's memory boost and provides the fixture that the other booster tests
 * import statically. host resets the app's static singletons and caches, makes AsyncTasks run
 * inline, and fakes memory, storage, usage access and the cleaner service binding. install adds a
 * package with a day of usage stats. openBoosterTab builds MainActivity, drains what it started
 * and switches to the booster tab. After that, start and next turn each started intent into a live
 * activity. The tests check which packages get killed, how usage access gates the boost, the 30
 * second skip, the floating quick menu, and where each done screen leads.
 */
package com.lornerex.booster;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.widget.ListView;
import android.widget.TextView;

import com.lornerex.LorneRexApplication;
import com.lornerex.activity.CleanDoneDialogActivity;
import com.lornerex.activity.MainActivity;
import com.lornerex.activity.SplashActivity;
import com.lornerex.datamodel.PhoneBoostItem;
import com.lornerex.service.LorneRexService;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import app.cleaner.CacheItem;
import app.menu.QuickMenuDialog;
import app.prefs.AppPreferences;
import app.prefs.LockPreferences;
import app.prefs.PreferenceStore;

/** Phone boost, the one-tap memory clean and the done screens' way back to the booster tab. */
@RunWith(RobolectricTestRunner.class)
public class BoostTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * getBackgroundPackage on this shadow reports the last package passed to
     * killBackgroundProcesses, which is how kills are observed.
     */
    ActivityManager am = app.getSystemService(ActivityManager.class);
    MainActivity main;

    @Before
    public void setUp() {
        // Three packages, the third a system app, so a boost list should hold only Alpha and Beta.
        host(app);
        install(app, "com.example.alpha", "Alpha", false);
        install(app, "com.example.beta", "Beta", false);
        install(app, "com.example.sys", "Sys", true);
    }

    /** The host all three booster test classes share: 3 of 4 GB RAM and 3.07 of 4.10 GB storage in use. */
    static void host(Application app) {
        // The app keeps singletons, the scan cache, the last boost time and the language in
        // statics that outlive one test. Resetting them keeps one test's state from reaching the
        // next.
        PreferenceStore.instance = null;
        AppPreferences.instance = null;
        LockPreferences.instance = null;
        core.settings.SettingsStore.instance = null;
        LorneRexApplication.itemCache.clear();
        PhoneBoostActivity.lastBoostTime = 0;
        MainActivity.lastAction = null;
        SplashActivity.language = null;
        // AsyncTasks run on the calling thread as soon as they are executed, so work a click
        // starts has finished when performClick returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Lets Settings.canDrawOverlays report true, which the floating quick menu test depends
        // on.
        ShadowSettings.setCanDrawOverlays(true);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4,000,000,000 total with 1,000,000,000 free gives 3,000,000,000 used, or 75%, shown as
        // 3.00 GB/4.00 GB on the boost screen.
        memory.totalMem = 4_000_000_000L;
        memory.availMem = 1_000_000_000L;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        // 1,000,000 blocks with 250,000 free, at ShadowStatFs's 4,096-byte block size, make
        // 4,096,000,000 bytes with 3,072,000,000 used. That is 75%, or 3.07 GB of 4.10 GB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 250_000, 250_000);
        // Usage access is granted by default. Tests that need it denied call usageAccess again
        // before acting.
        usageAccess(app, AppOpsManager.MODE_ALLOWED);
        // Binding CleanerService returns the binder of a real service instance built here, so app
        // code that binds it reaches a live service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CleanerService.class),
                Robolectric.setupService(CleanerService.class).onBind(null));
    }

    static void usageAccess(Application app, int mode) {
        // Sets the usage-stats app op for this app's own uid and package. MODE_IGNORED makes the
        // boost ask for access instead of opening.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    /** An installed app, used in the foreground for a minute yesterday. */
    static void install(Application app, String pkg, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // The system flag and the /system/app path mark a package as a system app, which the boost
        // leaves out and the app manager lists under its own tab.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        info.applicationInfo.sourceDir = (system ? "/system/app/" : "/data/app/") + pkg + "/base.apk";
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable());
        // One daily usage record per package: first seen a day ago, last used an hour ago, 60,000
        // ms in the foreground. The tests expect apps with such records to appear in the boost
        // list.
        long now = System.currentTimeMillis();
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                UsageStatsBuilder.newBuilder().setPackageName(pkg).setFirstTimeStamp(now - 86_400_000L)
                        .setLastTimeStamp(now - 3_600_000L).setTotalTimeInForeground(60_000).build());
    }

    static void idle(int seconds) {
        // idleFor advances the paused main looper's clock, running every posted and delayed task
        // that falls due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static MainActivity openBoosterTab(Application app) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(2);
        // Drains every activity MainActivity started while being set up, so later
        // getNextStartedActivity calls see only what the test's own clicks start.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        main.findViewById(com.lornerex.R.id.action_crazy_boossting).performClick();
        idle(2);
        return main;
    }

    /** Builds the activity of this intent, which must be of the given type. */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // The intent must carry an explicit component, or getComponent() returns null and this
        // throws. A navigation to the wrong screen fails here rather than building it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Five seconds lets delayed work such as scans and timed transitions finish before the
        // caller reads the screen.
        idle(5);
        return activity;
    }

    <T extends Activity> T next(Class<T> type) {
        // Takes the oldest started intent not yet read, so calls must follow the order in which
        // the app started activities.
        return start(type, shadowOf(app).getNextStartedActivity());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void boostListsUsedAppsAndKillsOnlyTheCheckedOnes() {
        main = openBoosterTab(app);
        // 75 is the memory used. The text below matches the storage figures from host, whose
        // percentage is also 75.
        assertEquals("75", text(main, R.id.memory_percentage));
        assertEquals("3.07 GB / 4.10 GB", text(main, R.id.memoryAndReport));
        assertEquals("75", text(main, R.id.storage_percentage));

        main.findViewById(R.id.btn_Boost).performClick();
        PhoneBoostActivity boost = next(PhoneBoostActivity.class);
        assertEquals("3.00 GB/4.00 GB", text(boost, R.id.summary_text));
        ListView list = boost.findViewById(R.id.listView);
        // The system app and the app itself are left out.
        assertEquals(2, list.getAdapter().getCount());
        PhoneBoostItem first = (PhoneBoostItem) list.getAdapter().getItem(0);
        PhoneBoostItem second = (PhoneBoostItem) list.getAdapter().getItem(1);
        // The two rows are Alpha and Beta in either order. Removing the first name from
        // "AlphaBeta" must leave the second; if the first is "Beta", "Alpha" remains.
        assertEquals("AlphaBeta".replace(first.getName(), ""), second.getName());
        // Clicking row 1 clears the second entry's check, so the clean must skip it.
        list.getChildAt(1).performClick();
        assertFalse(second.isCheck());

        boost.findViewById(R.id.clean).performClick();
        // Kills follow the list, so the unchecked second app would have been the last one.
        assertEquals(first.getPackageName(), shadowOf(am).getBackgroundPackage());
        // Clean finishes the boost screen and starts the done screen, read next.
        assertTrue(boost.isFinishing());
        PhoneBoostDoneActivity done = next(PhoneBoostDoneActivity.class);
        // From Oreo on the done screen kills every non-system app again, naming each one.
        assertEquals("Beta", text(done, R.id.mScanningText));
        // 0 is View.VISIBLE.
        assertEquals(0, done.findViewById(R.id.upcomingPanel).getVisibility());
    }

    @Test
    public void boostNeedsUsageAccessAndSkipsTheScanFor30sAfterAClean() {
        usageAccess(app, AppOpsManager.MODE_IGNORED);
        main = openBoosterTab(app);
        main.findViewById(R.id.btn_Boost).performClick();
        // Without access the click starts nothing and shows a dialog instead. Its confirm_setting
        // button opens the usage access settings.
        assertNull(shadowOf(app).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(com.lornerex.R.id.confirm_setting).performClick();
        assertEquals("android.settings.USAGE_ACCESS_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
        usageAccess(app, AppOpsManager.MODE_ALLOWED);
        // After the grant the app itself starts PhoneBoostActivity; the test only picks it up.
        PhoneBoostActivity boost = next(PhoneBoostActivity.class);
        boost.findViewById(R.id.clean).performClick();
        next(PhoneBoostDoneActivity.class);

        // A second boost within 30 s of a clean finishes at once and goes straight to the done
        // screen.
        main.findViewById(R.id.btn_Boost).performClick();
        boost = next(PhoneBoostActivity.class);
        assertTrue(boost.isFinishing());
        assertNotNull(next(PhoneBoostDoneActivity.class));

        // Moving lastBoostTime back 31,000 ms puts the last clean outside the 30,000 ms window, so
        // the scan runs again and lists both apps.
        PhoneBoostActivity.lastBoostTime -= 31_000;
        main.findViewById(R.id.btn_Boost).performClick();
        boost = next(PhoneBoostActivity.class);
        assertFalse(boost.isFinishing());
        assertEquals(2, ((ListView) boost.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void usageAccessAskedTwiceOpensTheBoostOnceOnTheGrant() {
        usageAccess(app, AppOpsManager.MODE_IGNORED);
        main = openBoosterTab(app);
        // Each pass shows the dialog and opens the settings again, so access has been asked for
        // twice before the grant.
        for (int i = 0; i < 2; i++) {
            main.findViewById(R.id.btn_Boost).performClick();
            ShadowDialog.getLatestDialog().findViewById(com.lornerex.R.id.confirm_setting).performClick();
            assertEquals("android.settings.USAGE_ACCESS_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
        }
        usageAccess(app, AppOpsManager.MODE_ALLOWED);
        // The grant starts the boost screen exactly once, however many times access was asked for.
        assertEquals(PhoneBoostActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void menuAction1009CleansMemoryAndShowsTheDoneDialog() {
        // The list puts 1009 first, and the test expects page1Containers[0] to run that action.
        AppPreferences.getInstance(app).putString("list_main_1", "1009,1001,1022,1018,1021,1002");
        // Starts the service with the startforeground action through create and then startCommand,
        // with flags 0 and start id 1.
        ServiceController<LorneRexService> sc = Robolectric.buildService(LorneRexService.class,
                new Intent().setAction("com.lornerex.foregroundservice.action.startforeground")).create().startCommand(0, 1);
        // Clicking the floating view opens the quick menu; idle(1) lets it show before its
        // containers are used.
        sc.get().mFloatingView.performClick();
        idle(1);
        QuickMenuDialog menu = sc.get().mQuickMenuDialog;
        menu.page1Containers[0].performClick();
        assertFalse(menu.isShowing());
        // The used non-system apps are killed, the system app is skipped.
        assertTrue(shadowOf(am).getBackgroundPackage().matches("com.example.(alpha|beta)"));
        CleanDoneDialogActivity done = next(CleanDoneDialogActivity.class);
        // 0 is View.VISIBLE: the dialog shows its cleaning_done view.
        assertEquals(0, done.findViewById(com.lornerex.R.id.cleaning_done).getVisibility());
        done.findViewById(com.lornerex.R.id.close_dialog).performClick();
        assertTrue(done.isFinishing());
    }

    @Test
    public void doneScreensButtonsLeadBackThroughTheBoosterTab() {
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Seeds itemCache with one entry for Alpha before the tab opens; the constructor's
        // arguments are used as they stand.
        LorneRexApplication.itemCache.put("com.example.alpha", new CacheItem("com.example.alpha", "Alpha", null, 0, 0, 2_000_000, 1, true, "/x"));
        main = openBoosterTab(app);

        // The done screens are built directly, with no intent, and their buttons are followed to
        // the next screen.
        PhoneBoostDoneActivity boostDone = Robolectric.buildActivity(PhoneBoostDoneActivity.class).setup().get();
        idle(5);
        boostDone.findViewById(R.id.btnApps).performClick();
        assertTrue(boostDone.isFinishing());
        // idle(1) lets the app manager's start be issued after the done screen finishes, before
        // next reads it.
        idle(1);
        next(AppManagerActivity.class);

        CleanUpDoneActivity cleanDone = Robolectric.buildActivity(CleanUpDoneActivity.class,
                new Intent(app, CleanUpDoneActivity.class).putExtra("size", "12.5 MB")).setup().get();
        idle(5);
        // The "size" extra is shown verbatim after "Freed".
        assertEquals("Freed 12.5 MB", text(cleanDone, R.id.tv_done));
        cleanDone.findViewById(R.id.newJunk).performClick();
        idle(1);
        next(PhoneBoostActivity.class);

        // Nothing in the app starts AlreadyBoostActivity; it runs with its own intent.
        AlreadyBoostActivity already = Robolectric.buildActivity(AlreadyBoostActivity.class).setup().get();
        already.findViewById(R.id.cleanBt).performClick();
        assertTrue(already.isFinishing());
        idle(1);
        // cleanBt finishes the screen and leads to the junk list.
        next(CleanUpStartActivity.class);
    }
}

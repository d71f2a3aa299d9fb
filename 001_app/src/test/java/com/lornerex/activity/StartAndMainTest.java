/*
 * Follows the app from its launcher activity through the splash into MainActivity, then into
 * device admin, auto-start guides, premium purchase and remote config. Robolectric only records
 * started activities, so next() and nextOf() pop their intents, and start() builds the named
 * activity and idles the main looper. launch() chains the launcher, the splash delay and the main
 * screen. setUp clears statics as a new process would, runs AsyncTask background work inline and
 * activates an empty remote config, read from a temporary file named by the remoteconfig.file
 * system property; tests that need values write their own file first.
 */
package com.lornerex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.att.cardadlibrary.fullscreen.InterstitialAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lornerex.R;
import com.lornerex.fragment.booster.BoosterFragment;
import com.lornerex.fragment.more.MoreFragment;
import com.lornerex.service.LorneRexDeviceAdminReceiver;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import ads.feed.AdManager;
import app.core.dialog.DeviceAdminDialog;
import app.core.dialog.UpdateDialog;
import app.dialog.AutoStartDialog;
import app.dialog.ExitConfirmDialog;
import app.dialog.NativeAdDialog;
import app.dialog.TermsDialog;
import app.prefs.LockPreferences;
import app.prefs.PreferenceStore;
import app.utils.CardInterstitialManager;
import app.utils.RemoteConfigManager;
import core.settings.SettingsStore;
import d.b.a.a.c_2;
import d.b.a.a.h_2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;

/** Start, main screen, device admin, auto-start guides, premium and remote config, from the app's own start. */
@RunWith(RobolectricTestRunner.class)
public class StartAndMainTest {
    /**
     * One purchase token shared by the upgrade test and tearDown.
     */
    static final String TOKEN = "premium-test-token";
    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A new process starts with none of the app's statics.
        PreferenceStore.instance = null;
        SettingsStore.instance = null;
        LockPreferences.instance = null;
        SplashActivity.language = null;
        MainActivity.purchased = false;
        MainActivity.serviceRunning = false;
        MainActivity.lastAction = null;
        RemoteConfigManager.instance = null;
        AdManager.ads = null;
        CardInterstitialManager.interstitial = null;
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // An empty config is fetched and activated so no values from the previous test stay
        // active.
        serveConfig("{}");
        FirebaseRemoteConfig.getInstance().fetch(0);
        FirebaseRemoteConfig.getInstance().activate();
    }

    @After
    public void tearDown() {
        // Cleared so no later test reads this test's config file.
        System.clearProperty("remoteconfig.file");
        c_2.d(app).c((result, purchases) -> { }).a().b(h_2.b().b(TOKEN).a(), (result, token) -> { });
        idle(0);
    }

    void serveConfig(String json) throws Exception {
        File file = File.createTempFile("remoteconfig", ".json");
        // The file lasts until the JVM exits; only its path is published, through the system
        // property.
        file.deleteOnExit();
        Files.write(file.toPath(), json.getBytes("UTF-8"));
        System.setProperty("remoteconfig.file", file.getPath());
    }

    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The latest started activity of the given class, dropping the ones started after it. */
    Intent nextOf(Class<?> type) {
        for (Intent i = next(); i != null; i = next()) {
            // Implicit intents, such as ACTION_DELETE or a vendor action, have no component and
            // are skipped; every intent popped on the way is gone for later calls.
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return i;
        }
        // Null when the queue ran out first.
        return null;
    }

    <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs what the lifecycle calls posted to the main looper before the activity is returned.
        idle(0);
        return activity;
    }

    void tap(View view) {
        view.performClick();
        idle(0);
    }

    /** The launcher, the splash and its delay, then the main screen it opens. */
    MainActivity launch() {
        start(FirstActivity.class, null);
        start(SplashActivity.class, next());
        // 3350 ms passes the splash delay, which the first test places between 3000 and 3400 ms.
        idle(3350);
        return start(MainActivity.class, nextOf(MainActivity.class));
    }

    View findText(View view, String text) {
        // Returns the view itself, not a boolean, so tests can tap the match; the loop condition
        // skips children of anything that is not a ViewGroup.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void launcherStoresVersionThenSplashAppliesLanguageAndOpensMain() {
        // The language is seeded in LockPreferences; the splash is expected to copy it into
        // PreferenceStore and apply it to its resources.
        LockPreferences.getInstance(app).putString("key_language", "de");
        Activity first = start(FirstActivity.class, null);
        assertTrue(first.isFinishing());
        // The launcher records a version code here and finishes at once.
        assertEquals(323, PreferenceStore.getInstance(app).getInt("last_version_code", 0));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, nextOf(SplashActivity.class)).setup().get();
        assertEquals("de", splash.getResources().getConfiguration().locale.getLanguage());
        assertEquals("de", PreferenceStore.getInstance(app).getString("key_language", ""));
        // Nothing is started after 3000 ms and the splash is finishing by 3400 ms, bracketing its
        // delay.
        idle(3000);
        assertNull(next());
        idle(400);
        assertTrue(splash.isFinishing());
        MainActivity main = start(MainActivity.class, nextOf(MainActivity.class));
        // The main screen keeps the language the splash applied.
        assertEquals("de", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void aggressiveBrandStartsTheServiceOnlyAfterTheFirstRun() {
        // With this brand set, the first launcher run still goes to the splash, while the second
        // is expected to start the foreground service and nothing else.
        ShadowBuild.setBrand("Xiaomi");
        ShadowSettings.setCanDrawOverlays(true);
        start(FirstActivity.class, null);
        assertNotNull(nextOf(SplashActivity.class));
        Activity second = start(FirstActivity.class, null);
        assertTrue(second.isFinishing());
        assertNull(next());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("com.lornerex.service.LorneRexService", service.getComponent().getClassName());
        assertEquals("com.lornerex.foregroundservice.action.startforeground", service.getAction());
    }

    @Test
    public void tabsNotificationActionsAndBackWithoutPremium() {
        // The booster tab reads memory and storage, which the host reports as zero unless set.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4 GiB of memory with 1 GiB free; storage is 1000 blocks with 400 free and 400 available.
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 400);
        // The ACTION_BOOST intent opens straight on the booster tab, which then clears lastAction.
        MainActivity main = start(MainActivity.class, new Intent("ACTION_BOOST"));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof BoosterFragment);
        assertNull("the booster tab replays the notification's action once", MainActivity.lastAction);
        tap(main.findViewById(R.id.action_more_app));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof MoreFragment);

        // Without premium, back shows a NativeAdDialog rather than finishing; the tap on its
        // re_rate_message is what closes the app.
        main.onBackPressed();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad instanceof NativeAdDialog && ad.isShowing());
        assertFalse(main.isFinishing());
        tap(ad.findViewById(R.id.re_rate_message));
        assertTrue(main.isFinishing());
    }

    @Test
    public void adminNoticeUntilAcceptedTermsAskForAdminAndExitRemovesIt() {
        start(MainActivity.class, null);
        // The first main start opens the admin notice, which ignores back and closes from its
        // continue button.
        Activity notice = start(DeviceAdminNoticeActivity.class, nextOf(DeviceAdminNoticeActivity.class));
        notice.onBackPressed();
        assertFalse(notice.isFinishing());
        tap(notice.findViewById(R.id.continue_btn));
        assertTrue(notice.isFinishing());
        MainActivity main = start(MainActivity.class, null);
        // Once the notice is accepted, a later main start does not open it again.
        assertNull(nextOf(DeviceAdminNoticeActivity.class));

        ComponentName admin = new ComponentName(app, LorneRexDeviceAdminReceiver.class);
        // DeviceAdminActivity opens the TermsDialog at once; confirming it asks the system to add
        // LorneRexDeviceAdminReceiver as an admin.
        Activity terms = start(DeviceAdminActivity.class, null);
        Dialog termsDialog = ShadowDialog.getLatestDialog();
        assertTrue(termsDialog instanceof TermsDialog);
        tap(termsDialog.findViewById(R.id.confirm_setting));
        Intent ask = next();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
        assertEquals(admin, ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        DevicePolicyManager dpm = main.getSystemService(DevicePolicyManager.class);
        // The grant is imitated by making the admin active and returning RESULT_OK to the
        // activity, which then finishes and starts the service.
        shadowOf(dpm).setActiveAdmin(admin);
        shadowOf(terms).receiveResult(ask, Activity.RESULT_OK, null);
        assertTrue(terms.isFinishing());
        assertEquals("com.lornerex.foregroundservice.action.startforeground", shadowOf(app).getNextStartedService().getAction());

        tap(main.findViewById(R.id.action_more_app));
        // Exit from the More tab, once confirmed, removes the admin and opens DeviceAdminDialog,
        // whose confirm asks to uninstall the app's own package.
        tap(main.findViewById(R.id.menu_exit));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof ExitConfirmDialog);
        tap(exit.findViewById(R.id.confirm_setting));
        assertFalse(dpm.isAdminActive(admin));
        Dialog uninstall = ShadowDialog.getLatestDialog();
        assertTrue(uninstall instanceof DeviceAdminDialog && uninstall.isShowing());
        tap(uninstall.findViewById(R.id.confirm_setting));
        Intent delete = next();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.lornerex", delete.getDataString());
    }

    long shown(Class<?> type) {
        // Counts every dialog of the type shown so far in the test, dismissed ones included, so
        // the counts only grow.
        return ShadowDialog.getShownDialogs().stream().filter(type::isInstance).count();
    }

    @Test
    public void autoStartDialogOnSecondLaunchAndVendorGuides() {
        ShadowBuild.setBrand("Huawei");
        // The first main start asks nothing; the second shows AutoStartDialog once.
        start(MainActivity.class, null);
        assertEquals(0, shown(AutoStartDialog.class));
        MainActivity main = start(MainActivity.class, null);
        assertEquals(1, shown(AutoStartDialog.class));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_setting));
        // Confirming opens the vendor's boot manager action, and 1000 ms later the matching
        // GuildActivity is started.
        assertEquals("huawei.intent.action.HSM_BOOTAPP_MANAGER", next().getAction());
        idle(1000);
        assertNotNull(nextOf(GuildActivity.class));
        start(MainActivity.class, null);
        // A third main start shows no new dialog, so the count stays at one.
        assertEquals("only the second launch asks", 1, shown(AutoStartDialog.class));

        assertEquals(View.VISIBLE, main.findViewById(R.id.bt_rate_usAdd).getVisibility());
        // The rate button opens InitSettingActivity, whose auto start button repeats the vendor
        // action and, 500 ms later, opens the guide with that vendor's message.
        tap(main.findViewById(R.id.bt_rate_usAdd));
        Activity guides = start(InitSettingActivity.class, nextOf(InitSettingActivity.class));
        assertEquals(View.VISIBLE, guides.findViewById(R.id.btn_guide_secondary).getVisibility());
        guides.findViewById(R.id.btn_auto_start).performClick();
        assertEquals("huawei.intent.action.HSM_BOOTAPP_MANAGER", next().getAction());
        idle(500);
        Activity guide = start(GuildActivity.class, nextOf(GuildActivity.class));
        assertEquals(app.getString(R.string.huawei_boot_manager_guide),
                ((TextView) guide.findViewById(R.id.tv_message)).getText().toString());
        tap(guide.findViewById(R.id.btn_confirm));
        assertTrue(guide.isFinishing());
        // MainActivity was started three times in this test, so the stored launch count is 3.
        assertEquals(3, PreferenceStore.getInstance(app).getInt(MainActivity.LAUNCH_TIME_KEY, 0));
    }

    @Test
    public void upgradeStaysUnpaidUntilAnOwnedPurchaseDropsTheAds() {
        MainActivity main = launch();
        // Tapping Upgrade in the toolbar loads the product without buying it, so the ads stay.
        tap(findText(main.findViewById(R.id.toolbar), "Upgrade"));
        assertNotNull("the product was loaded for the purchase flow", main.premiumProduct);
        assertFalse(MainActivity.purchased);
        assertEquals(View.VISIBLE, main.findViewById(R.id.lv_native_title).getVisibility());

        c_2.addTestPurchase("premium", TOKEN, 1, true);
        // A new MainActivity is built after the purchase is recorded; its setup is expected to
        // find the owned purchase and hide the ad views.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(0);
        MainActivity paid = controller.get();
        assertTrue(MainActivity.purchased);
        assertEquals(View.GONE, paid.findViewById(R.id.lv_native_title).getVisibility());
        assertEquals(View.GONE, paid.findViewById(R.id.card_native_ad_container).getVisibility());
        tap(paid.findViewById(R.id.action_more_app));
        assertEquals(View.GONE, paid.findViewById(R.id.premiumFeatureContainer).getVisibility());
        assertEquals(View.GONE, paid.findViewById(R.id.featureRow).getVisibility());

        // With premium, the first back shows the exit prompt in the window and the second one
        // finishes.
        paid.onBackPressed();
        idle(0);
        assertFalse(paid.isFinishing());
        assertNotNull(findText(paid.getWindow().getDecorView(), app.getString(R.string.prompt_exit)));
        paid.onBackPressed();
        assertTrue(paid.isFinishing());
        controller.pause().stop().destroy();

        // The flag written on the way out is the one the next start reads: a short splash.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // 500 ms is enough now, against the 3350 ms launch() allows.
        idle(500);
        assertNotNull(nextOf(MainActivity.class));
    }

    @Test
    public void remoteConfigReachesTheMainScreenAndItsDialogs() throws Exception {
        // ad_item_list is a JSON array inside a JSON string, hence the double escaping; it carries
        // two entries.
        serveConfig("{\"new_package_name\":\"com.example.next\",\"more_app_new_version\":\"com.example.swipe\","
                + "\"more_app_ad_sub\":\"com.example.booster\",\"ad_full_timeshow\":7,\"ad_item_list\":"
                + "\"[{\\\"ad_title\\\":\\\"One\\\",\\\"ad_pkg\\\":\\\"com.example.one\\\"},"
                + "{\\\"ad_title\\\":\\\"Two\\\",\\\"ad_pkg\\\":\\\"com.example.two\\\"}]\"}");
        MainActivity main = launch();
        // more_app_ad_sub becomes BOOSTER_PACKAGE and the two list entries become the ads.
        assertEquals("com.example.booster", MainActivity.BOOSTER_PACKAGE);
        assertEquals(2, AdManager.ads.size());
        // A non-empty new_package_name brings up UpdateDialog; its confirm opens the store page
        // for that package, and bt_rate_usHome opens the one for more_app_new_version.
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update instanceof UpdateDialog && update.isShowing());
        tap(update.findViewById(R.id.confirm_setting));
        assertEquals("https://play.google.com/store/apps/details?id=com.example.next", next().getDataString());
        tap(main.findViewById(R.id.bt_rate_usHome));
        assertEquals("https://play.google.com/store/apps/details?id=com.example.swipe", next().getDataString());

        // The next process reads the values this one activated.
        AdManager.ads = null;
        CardInterstitialManager.interstitial = null;
        Robolectric.buildActivity(SplashActivity.class).setup();
        // ad_full_timeshow 7 is expected as the interstitial display duration once the splash
        // runs.
        assertEquals(7, InterstitialAd.getDisplayDuration());

        // An empty package name and a truncated ad list are served next; two launches with them
        // leave no ads, and the UpdateDialog count stays at the one shown earlier.
        serveConfig("{\"new_package_name\":\"\",\"ad_item_list\":\"[{\\\"ad_title\\\":\"}");
        launch();
        launch();
        assertFalse(AdManager.hasAds());
        assertEquals(1, shown(UpdateDialog.class));
    }
}

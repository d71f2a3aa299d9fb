package com.lornerex.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.lornerex.LorneRexApplication;
import com.lornerex.R;
import com.lornerex.activity.AllAppActivity;
import com.lornerex.activity.DeviceAdminActivity;
import com.lornerex.activity.HideIconActivity;
import com.lornerex.activity.RequestPermissionActivity;
import com.lornerex.activity.ScreenOffActivity;
import com.lornerex.activity.ShowIconActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.controls.ScreenLocker;
import app.dialog.ConfirmDialog;
import app.menu.QuickMenuDialog;
import app.prefs.AppPreferences;
import app.prefs.LockPreferences;
import app.utils.ToastHelper;

/** The floating button, its notification, the action protocol and the quick menu, run by LorneRexService. */
@RunWith(RobolectricTestRunner.class)
public class FloatingServiceTest {
    static final String ACTION = "com.lornerex.foregroundservice.action.";
    Application app;
    LorneRexApplication touch;
    ServiceController<LorneRexService> sc;
    LorneRexService s;
    QuickMenuDialog m;

    @Before
    public void setUp() {
        // The app keeps its stores in statics; a new process starts with none of them.
        AppPreferences.instance = null;
        core.settings.SettingsStore.instance = null;
        LockPreferences.instance = null;
        ToastHelper.toast = null;
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        touch = (LorneRexApplication) app;
        ShadowSettings.setCanDrawOverlays(true);
    }

    void start() {
        sc = Robolectric.buildService(LorneRexService.class, new Intent().setAction(ACTION + "startforeground")).create().startCommand(0, 1);
        s = sc.get();
        m = s.mQuickMenuDialog;
        idle(0);
    }

    void send(Intent intent) {
        sc.withIntent(intent).startCommand(0, 2);
        idle(0);
    }

    static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void tap(View v) {
        v.performClick();
        idle(v == s.mFloatingView ? 300 : 0);
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    View notification(int id) {
        return shadowOf(s).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app)).findViewById(id);
    }

    Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    int res(android.widget.ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    int system(String name) {
        return Settings.System.getInt(app.getContentResolver(), name, -1);
    }

    /** Runs a no-UI activity the app started and hands the service the intent it sent. */
    void run(Intent intent) throws Exception {
        Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        assertTrue(a.isFinishing());
        send(shadowOf(app).getNextStartedService());
    }

    @Test
    public void floatingButtonTakesItsLookFromTheAppAndRunsTheStoredGestures() {
        touch.setSize(30);
        touch.setAlpha(90);
        touch.setIconTheme(2);
        touch.setMenuColor(touch.getColors()[3]);
        touch.putStoredInt("double_click", 1028);
        start();
        assertEquals(101, shadowOf(s).getLastForegroundNotificationId());
        assertEquals("LorneRex", text(notification(R.id.txt_title)));
        assertTrue(s.mFloatingView.isAttachedToWindow());
        int px = (int) (80 * app.getResources().getDisplayMetrics().density);
        assertEquals(px, s.mFloatingView.getWidth());
        assertEquals(px, s.mFloatImageView.getWidth());
        assertEquals(0.9f, s.mFloatingView.getAlpha(), 0.001);
        assertEquals(R.drawable.float_theme_3, res(s.mFloatImageView));
        assertEquals(touch.getColors()[3] - 0x06000000, ((GradientDrawable) m.getBackgroundView().getBackground()).getColor().getDefaultColor());

        tap(s.mFloatingView);
        assertTrue(m.isShowing());
        assertEquals(View.INVISIBLE, s.mFloatingView.getVisibility());
        m.dismiss();
        idle(0);
        assertEquals(View.VISIBLE, s.mFloatingView.getVisibility());
        s.mFloatingView.performClick();
        tap(s.mFloatingView);
        assertFalse(m.isShowing());
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, next().getAction());
        s.mFloatingView.performLongClick();
        assertFalse(s.mFloatingView.isAttachedToWindow());
        assertEquals("LorneRex in here", text(notification(R.id.txt_title)));
    }

    @Test
    public void languageAndStopActionsReachTheRunningService() {
        start();
        LockPreferences.getInstance(app).putString("key_language", "de");
        send(new Intent(ACTION + "updatelanguage"));
        assertEquals("de", s.getResources().getConfiguration().locale.getLanguage());
        assertTrue(s.mFloatingView.isAttachedToWindow());
        send(new Intent(ACTION + "stopforeground"));
        assertTrue(shadowOf(s).isStoppedBySelf());
        sc.destroy();
        assertFalse(s.mFloatingView.isAttachedToWindow());
        assertEquals("1013,1013,1013,1013,1013,1013,1013,1013,1014,", AppPreferences.getInstance(app).getString("list_favor", ""));
    }

    @Test
    public void notificationButtonsOpenTheAppAndHideOrShowTheIcon() throws Exception {
        start();
        notification(R.id.rl_boost).performClick();
        assertEquals("ACTION_BOOST", next().getAction());
        notification(R.id.rl_clean).performClick();
        assertEquals("ACTION_CLEAN", next().getAction());
        notification(R.id.rl_open).performClick();
        assertEquals("com.lornerex.activity.SplashActivity", next().getComponent().getClassName());
        notification(R.id.rl_hide).performClick();
        run(next());
        assertFalse(s.mFloatingView.isAttachedToWindow());
        notification(R.id.rl_hide_container).performClick();
        run(next());
        assertTrue(s.mFloatingView.isAttachedToWindow());
        assertEquals(View.VISIBLE, s.mFloatingView.getVisibility());
        assertEquals("LorneRex", text(notification(R.id.txt_title)));
    }

    @Test
    public void withoutTheOverlayPermissionNothingKeepsTheServiceRunning() {
        ShadowSettings.setCanDrawOverlays(false);
        for (Class<? extends Activity> icon : Arrays.asList(HideIconActivity.class, ShowIconActivity.class)) {
            assertTrue(Robolectric.buildActivity(icon).setup().get().isFinishing());
            assertNull(shadowOf(app).getNextStartedService());
        }
        // A settings screen may still send an action to the instance that stopped in onCreate
        sc = Robolectric.buildService(LorneRexService.class, new Intent(ACTION + "update.animspeed")).create().startCommand(0, 1);
        assertTrue(shadowOf(sc.get()).isStoppedBySelf());
    }

    @Test
    public void bootStartsTheServiceInTheForegroundWhenAPlainStartIsRefused() {
        ContextWrapper background = new ContextWrapper(app) {
            @Override
            public ComponentName startService(Intent service) {
                throw new IllegalStateException("Not allowed to start service " + service + ": app is in background");
            }
        };
        new AutoStart().onReceive(background, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(LorneRexService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void onAFlaggedBrandBeforeAndroid8TheServicePromptsUseTheOlderOverlayType() {
        ShadowBuild.setBrand("Xiaomi");
        start();
        tap(s.mFloatingView);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        m.dismiss();
        idle(0);
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, ShadowDialog.getLatestDialog().getWindow().getAttributes().type);
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, new ConfirmDialog(s, true).getWindow().getAttributes().type);
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, new ConfirmDialog(s, false, null).getWindow().getAttributes().type);
    }

    @Test
    public void globalActionsAndLockGoThroughTheAccessibilityService() {
        start();
        tap(s.mFloatingView);
        tap(m.page1Containers[4]);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, next().getAction());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Turn on accessibility"));
        tap(s.mFloatingView);
        tap(m.page1Containers[3]);
        assertEquals(s.mFloatingView.alphaValue, s.mFloatingView.getAlpha(), 0);

        NavigationService nav = Robolectric.setupService(NavigationService.class);
        nav.onServiceConnected();
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.lornerex/com.lornerex.service.NavigationService");
        for (int slot : new int[] {4, 5, 2, 3}) {
            tap(s.mFloatingView);
            m.page1Containers[slot].performClick();
            idle(700);
        }
        touch.putStoredInt("long_press", 1023);
        send(new Intent(ACTION + "update.longclick"));
        s.mFloatingView.performLongClick();
        idle(0);
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS,
                AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN, AccessibilityService.GLOBAL_ACTION_TAKE_SCREENSHOT,
                AccessibilityService.GLOBAL_ACTION_POWER_DIALOG), shadowOf(nav).getGlobalActionsPerformed());
        assertTrue(s.mFloatingView.isAttachedToWindow());
    }

    @Test
    public void lockGoesThroughTheAdminOrTheScreenOffClock() {
        // Below Pie the service locks through ScreenLocker: lockNow for an active admin, else the admin request
        ScreenLocker locker = new ScreenLocker(app);
        locker.lockScreen(false);
        assertEquals(DeviceAdminActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(app, LorneRexDeviceAdminReceiver.class));
        locker.lockScreen(false);
        assertTrue(app.getSystemService(KeyguardManager.class).isKeyguardLocked());
        locker.lockScreen(true);
        assertEquals(ScreenOffActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        ActivityController<ScreenOffActivity> c = Robolectric.buildActivity(ScreenOffActivity.class).setup();
        idle(0);
        assertEquals(0, system(Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(0f, c.get().getWindow().getAttributes().screenBrightness, 0);
        assertTrue(text(c.get().timeText).matches("\\d\\d:\\d\\d"));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        idle(0);
        assertEquals(60000, system(Settings.System.SCREEN_OFF_TIMEOUT));
    }

    @Test
    public void belowPieTheLockSlotFollowsTheStoredLockDelay() {
        LockPreferences.getInstance(app).setLockDelay(true);
        start();
        tap(s.mFloatingView);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.O_MR1);
        tap(m.page1Containers[2]);
        assertEquals(ScreenOffActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void menuPagesShowTheStoredListsAndTogglesFollowTheSystem() {
        AppPreferences.getInstance(app).putString("list_main_1", "1003,1001,1022,1018,1021,1002");
        AppPreferences.getInstance(app).putString("list_setting_1", "1008,1005,1007,1017,1012,1010,1011");
        start();
        tap(s.mFloatingView);
        assertEquals("Favourites", text(m.page1Labels[0]));
        assertEquals("Back", text(m.page1Labels[2]));
        tap(m.page1Containers[1]);
        assertEquals(View.GONE, m.page1Layout.getVisibility());
        assertEquals(View.VISIBLE, m.page2Layout.getVisibility());

        WifiManager wifi = app.getSystemService(WifiManager.class);
        assertTrue(wifi.isWifiEnabled());
        tap(m.page2Containers[1]);
        assertFalse(wifi.isWifiEnabled());
        assertEquals(0.5f, m.page2Icons[1].getAlpha(), 0);
        tap(m.page2Containers[2]);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(1f, m.page2Icons[2].getAlpha(), 0);
        tap(m.page2Containers[0]);
        assertEquals(1, system(Settings.System.ACCELEROMETER_ROTATION));
        assertEquals(app.getString(R.string.rotation_auto), text(m.page2Labels[0]));
        tap(m.page2Containers[3]);
        tap(m.page2Containers[3]);
        assertEquals(153, system(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(R.drawable.ic_brightness_medium, res(m.page2Icons[3]));

        // Without Do Not Disturb access the sound mode slot sends the user to grant it.
        tap(m.page2Containers[4]);
        assertFalse(m.isShowing());
        assertEquals("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS", next().getAction());
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        tap(s.mFloatingView);
        tap(m.page1Containers[1]);
        tap(m.page2Containers[4]);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, app.getSystemService(AudioManager.class).getRingerMode());
        assertEquals(app.getString(R.string.sound_mode_vibrate), text(m.page2Labels[4]));
        tap(m.page2Containers[6]);
        assertEquals(View.VISIBLE, m.page1Layout.getVisibility());
    }

    @Test
    public void favouritesPagePicksAnAppAndALongPressClearsIt() {
        PackageManager pm = app.getPackageManager();
        for (String name : new String[] {"Notes", "Maps"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.example." + name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.nonLocalizedLabel = name;
            shadowOf(pm).installPackage(info);
            shadowOf(pm).setApplicationIcon(info.packageName, new ColorDrawable());
            ComponentName main = new ComponentName(info.packageName, info.packageName + ".Main");
            shadowOf(pm).addActivityIfNotPresent(main);
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(pm).addIntentFilterForActivity(main, launcher);
        }
        start();
        tap(s.mFloatingView);
        tap(m.page1Containers[1]);
        assertEquals(View.VISIBLE, m.page3Layout.getVisibility());
        tap(m.page3Containers[2]);
        assertFalse(m.isShowing());
        AllAppActivity all = Robolectric.buildActivity(AllAppActivity.class, next()).setup().get();
        idle(0);
        int notes = -1;
        for (int k = 0; k < all.appList.size(); k++) {
            if (all.appList.get(k).getPackageName().equals("com.example.Notes")) notes = k;
        }
        GridView grid = all.gridView;
        grid.performItemClick(grid, notes, notes);
        assertTrue(all.isFinishing());
        send(shadowOf(app).getNextStartedService());
        idle(300);
        assertTrue(m.isShowing());
        assertEquals(View.VISIBLE, m.page3Layout.getVisibility());
        assertEquals("Notes", text(m.page3Labels[2]));
        assertTrue(AppPreferences.getInstance(app).getString("list_favor", "").startsWith("1013,1013,2000:com.example.Notes,"));
        assertTrue(m.page3Containers[2].performLongClick());
        assertEquals(View.GONE, m.page3Labels[2].getVisibility());
        assertTrue(AppPreferences.getInstance(app).getString("list_favor", "").startsWith("1013,1013,1013,"));
    }

    @Test
    public void flashlightAsksForTheCameraThroughTheTrampolineThenTurnsTheTorchOn() throws Exception {
        start();
        tap(s.mFloatingView);
        tap(m.page1Containers[0]);
        tap(m.page2Containers[3]);
        assertFalse(m.isShowing());
        assertFalse(s.mFloatingView.isAttachedToWindow());
        Intent ask = next();
        assertEquals(RequestPermissionActivity.class.getName(), ask.getComponent().getClassName());
        RequestPermissionActivity r = Robolectric.buildActivity(RequestPermissionActivity.class, ask).setup().get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(r).getLastRequestedPermission().requestedPermissions[0]);
        // The system answers the request: denied.
        r.onRequestPermissionsResult(15, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Permission request was denied", ShadowToast.getTextOfLatestToast());
        run(next());
        assertTrue(s.mFloatingView.isAttachedToWindow());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraManager cameras = app.getSystemService(CameraManager.class);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        tap(s.mFloatingView);
        tap(m.page1Containers[0]);
        tap(m.page2Containers[3]);
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertEquals(1f, m.page2Icons[3].getAlpha(), 0);
    }
}

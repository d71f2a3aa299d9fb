/*
 * Checks that choices made on the settings screens are stored and that LorneRexService applies
 * them to its floating view and quick menu. The screens send intents rather than calling the
 * service, and Robolectric only records them. deliver() therefore replays every intent meant for
 * the service into the one ServiceController in sc, creating it on first use, while startService
 * creates it up front and lists it as running with ActivityManager. setUp clears the preference
 * singletons and MainActivity's static flags and runs AsyncTask background work inline. pick()
 * chooses from whichever grid dialog opened last.
 */
package com.lornerex.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.lornerex.LorneRexApplication;
import com.lornerex.R;
import com.lornerex.service.LorneRexService;

import java.time.Duration;
import java.util.Collections;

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

import app.prefs.AppPreferences;
import app.prefs.LockPreferences;
import app.prefs.PreferenceStore;
import core.settings.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class ServiceSettingsTest {
    Application app;
    /**
     * The same object as app, cast for the app's own stored-value and theme getters.
     */
    LorneRexApplication touch;
    ServiceController<LorneRexService> sc;

    @Before
    public void setUp() {
        AppPreferences.instance = null;
        SettingsStore.instance = null;
        LockPreferences.instance = null;
        PreferenceStore.instance = null;
        MainActivity.purchased = false;
        MainActivity.serviceRunning = false;
        // AsyncTask background work runs at once on the calling thread; what it posts back waits
        // for the next idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        touch = (LorneRexApplication) app;
        ShadowSettings.setCanDrawOverlays(true);
    }

    static void idle(int ms) {
        // idleFor moves the looper clock by ms and runs what falls due; idle(0) runs only what is
        // due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts the service as the system would and reports it running. */
    void startService() {
        sc = Robolectric.buildService(LorneRexService.class,
                new Intent().setAction("com.lornerex.foregroundservice.action.startforeground")).create().startCommand(0, 1);
        // Registering the service with ActivityManager makes getRunningServices report it, as the
        // system would for a started service.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, LorneRexService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(info));
    }

    /** Hands every intent the screens sent to the running service, as the system would. */
    void deliver() {
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (!i.getComponent().getClassName().equals(LorneRexService.class.getName())) continue;
            if (sc == null) sc = Robolectric.buildService(LorneRexService.class, i).create();
            // Every delivered intent goes through onStartCommand with startId 2, after the first
            // one has created the service if needed.
            sc.withIntent(i).startCommand(0, 2);
        }
        // Runs what the commands posted before the test inspects the service.
        idle(0);
    }

    void pick(int gridId, int position) {
        GridView grid = ShadowDialog.getLatestDialog().findViewById(gridId);
        // The item is chosen by position with no item view; the position doubles as the row id.
        grid.performItemClick(null, position, position);
        idle(0);
    }

    @Test
    public void homeRowsStoreTheChoiceAndTheRunningServiceFollows() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(0);
        // Main is expected to send a service start, which deliver turns into a created service
        // with its floating view attached.
        deliver();
        LorneRexService s = sc.get();
        assertTrue(s.mFloatingView.isAttachedToWindow());
        assertEquals("Open menu", ((TextView) main.findViewById(R.id.tv_one_click_action)).getText().toString());
        assertEquals("None", ((TextView) main.findViewById(R.id.tv_double_click_action)).getText().toString());

        main.findViewById(R.id.bt_change_action_click_one_click).performClick();
        pick(R.id.grid_actions, 10);
        assertEquals("Camera", ((TextView) main.findViewById(R.id.tv_one_click_action)).getText().toString());
        assertEquals(1028, touch.getStoredInt("one_click"));
        main.findViewById(R.id.bt_switch_theme).performClick();
        pick(R.id.pick_grid, 3);
        main.findViewById(R.id.bt_switch_background).performClick();
        pick(R.id.pick_grid, 2);
        deliver();
        // Theme position 3 is expected to give float_theme_4, and background position 2 the color
        // at index 2 of getColors(), adjusted by a fixed offset.
        assertEquals(R.drawable.float_theme_4, shadowOf(s.mFloatImageView.getDrawable()).getCreatedFromResId());
        GradientDrawable menu = (GradientDrawable) s.mQuickMenuDialog.getBackgroundView().getBackground();
        assertEquals(touch.getColors()[2] - 0x06000000, menu.getColor().getDefaultColor());
        s.mFloatingView.performClick();
        // 300 ms of looper time lets delayed click handling run before the camera intent is
        // checked.
        idle(300);
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(app).getNextStartedActivity().getAction());
        // Turning the feature off on the main screen and delivering the resulting intent is
        // expected to make the service stop itself.
        main.findViewById(R.id.layout_enable).performClick();
        deliver();
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    @Test
    public void panelEditorReplacesASlotAndTheMenuFollows() {
        startService();
        PanelSettingActivity panel = Robolectric.buildActivity(PanelSettingActivity.class).setup().get();
        idle(0);
        android.view.View page = panel.findViewById(R.id.panel_main);
        page.findViewById(R.id.menu_sub_1_container).performClick();
        pick(R.id.grid_actions, 7);
        // The recorder is not set up yet, so picking it asks first and keeps the slot.
        assertTrue(ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        assertEquals("Controls", ((TextView) page.findViewById(R.id.menu_tv_1)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        page.findViewById(R.id.menu_sub_1_container).performClick();
        // Positions 2 and 0 fill slots 1 and 2 with Recent apps and None.
        pick(R.id.grid_actions, 2);
        page.findViewById(R.id.menu_sub_2_container).performClick();
        pick(R.id.grid_actions, 0);
        assertEquals("Recent apps", ((TextView) page.findViewById(R.id.menu_tv_1)).getText().toString());
        assertEquals("None", ((TextView) page.findViewById(R.id.menu_tv_2)).getText().toString());
        // Slots are stored comma-separated in slot order; only the first three entries are
        // compared.
        assertTrue(AppPreferences.getInstance(app).getString("list_main_1", "").startsWith("1019,0,1002,"));
        deliver();
        LorneRexService s = sc.get();
        s.mFloatingView.performClick();
        idle(300);
        assertEquals("Recent apps", s.mQuickMenuDialog.page1Labels[0].getText().toString());
        // 8 is View.GONE: the None slot shows no icon.
        assertEquals(8, s.mQuickMenuDialog.page1Icons[1].getVisibility());
    }

    @Test
    public void displayScreenStoresSpeedSizeAndOpacityAndTheServiceFollows() {
        startService();
        DisplaySettingActivity d = Robolectric.buildActivity(DisplaySettingActivity.class).setup().get();
        assertTrue(d.mediumRadio.isChecked());
        assertEquals(50, d.sizeSeekBar.getProgress());
        assertEquals(35, d.opacitySeekBar.getProgress());
        d.findViewById(R.id.fast_speed_layout).performClick();
        assertTrue(d.fastRadio.isChecked());
        assertEquals(app.getString(R.string.text_hare), d.speedLabel.getText().toString());
        d.sizeSeekBar.setProgress(80);
        // setProgress does not call onStopTrackingTouch, so the test calls the shared listener by
        // hand, which is what stores the value.
        d.seekBarListener.onStopTrackingTouch(d.sizeSeekBar);
        d.opacitySeekBar.setProgress(60);
        d.seekBarListener.onStopTrackingTouch(d.opacitySeekBar);
        deliver();
        LorneRexService s = sc.get();
        // Size 80 is expected to give a width of 130 dp, converted with the display density and
        // truncated by the int cast; opacity 60 is expected as alpha 0.63 within 0.001.
        assertEquals((int) (130 * app.getResources().getDisplayMetrics().density), s.mFloatingView.getWidth());
        assertEquals(0.63f, s.mFloatingView.getAlpha(), 0.001);
        s.mFloatingView.performClick();
        idle(300);
        s.mQuickMenuDialog.page1Containers[0].performClick();
        // The fast speed choice is expected to time the page change at 180 ms.
        assertEquals(180, s.mQuickMenuDialog.page2Layout.getAnimation().getDuration());
    }

    @Test
    public void gestureAndThemeScreensRunOnTheirOwnIntents() {
        startService();
        GestureSettingActivity g = Robolectric.buildActivity(GestureSettingActivity.class).setup().get();
        assertEquals("Hide icon", g.longPressText.getText().toString());
        g.findViewById(R.id.long_press).performClick();
        // Position 7 on this grid is Power; it is stored as its code and announced with the
        // long-click update action, which this test does not deliver.
        pick(R.id.grid_actions, 7);
        assertEquals("Power", g.longPressText.getText().toString());
        assertEquals(1023, touch.getStoredInt("long_press"));
        assertEquals("com.lornerex.foregroundservice.action.update.longclick", shadowOf(app).getNextStartedService().getAction());

        ThemeActivity t = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        GridView grid = t.findViewById(R.id.theme_grid);
        assertEquals(4, grid.getAdapter().getCount());
        // Picking item 1 closes the picker with theme 1 as its result and stores it as the icon
        // theme.
        grid.performItemClick(null, 1, 1);
        assertTrue(t.isFinishing());
        assertEquals(1, shadowOf(t).getResultIntent().getIntExtra("theme", -1));
        assertEquals(1, touch.getIconTheme());
    }
}

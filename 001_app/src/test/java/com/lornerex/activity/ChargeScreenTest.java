/*
 * Drives the charging screen from outside under Robolectric: a started LorneRexService, a sticky
 * battery broadcast and power connect or disconnect broadcasts produce ChargeScreenDialog intents,
 * which each test builds into a real activity to check its views. The helpers share one
 * application and its shadow. startService runs first in the broadcast tests, battery() sets the
 * figures the screen reads, and power() flushes the main looper and the AsyncTask serial executor
 * before popping the started activity. The screen is switched off from itself, from its two
 * settings screens and from the main screen row, and each switch is observed through
 * LockPreferences.
 */
package com.lornerex.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lornerex.R;
import com.lornerex.service.LorneRexService;
import com.lornerex.service.PlugInControlReceiver;

import java.text.SimpleDateFormat;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.prefs.LockPreferences;
import app.prefs.PreferenceStore;
import core.settings.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/** Charging screen: power broadcasts open ChargeScreenDialog; its settings screens turn it on and off. */
@RunWith(RobolectricTestRunner.class)
public class ChargeScreenTest {
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clearing the singletons makes each test build them again from the fresh application
        // Robolectric creates per test, so a value stored in one test is not seen by the next.
        LockPreferences.instance = null;
        SettingsStore.instance = null;
        PreferenceStore.instance = null;
        PlugInControlReceiver.instance = null;
        // Settings.canDrawOverlays reports true for the rest of the test.
        ShadowSettings.setCanDrawOverlays(true);
    }

    void startService() {
        Robolectric.buildService(LorneRexService.class, new Intent(app, LorneRexService.class)
                .setAction("com.lornerex.foregroundservice.action.startforeground")).create().startCommand(0, 1);
        idle();
        // The empty loop pops every activity the service started, so a later
        // getNextStartedActivity returns only what a broadcast opens.
        while (shadowOf(app).getNextStartedActivity() != null) { }
    }

    void battery(int level, int status) {
        // The level goes both into the BatteryManager capacity property and into a sticky
        // ACTION_BATTERY_CHANGED, covering code that queries and code that listens; a sticky
        // intent also reaches receivers registered after it was sent.
        shadowOf((BatteryManager) app.getSystemService(Application.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, level);
        // Temperature is in tenths of a degree and voltage in millivolts, so 365 and 3850 are
        // expected on screen as "36°C" and "3.85V"; scale 100 makes the level a plain percentage.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level)
                .putExtra("scale", 100).putExtra("temperature", 365).putExtra("voltage", 3850)
                .putExtra("health", BatteryManager.BATTERY_HEALTH_GOOD).putExtra("status", status).putExtra("plugged", 1));
        idle();
    }

    /** Sends a power broadcast, waits for the receiver's background task and returns the screen it started. */
    Intent power(String action) throws Exception {
        app.sendBroadcast(new Intent(action));
        // The first idle delivers the broadcast on the main looper, the drain finishes any
        // AsyncTask it queued, and the second idle runs what that task posted back, so the started
        // activity is recorded before it is popped.
        idle();
        drainAsyncTasks();
        idle();
        // Null when nothing was started, which the tests use to show the screen is off.
        return shadowOf(app).getNextStartedActivity();
    }

    /** AsyncTasks run in order on the serial executor; returns once all that are queued have run. */
    static void drainAsyncTasks() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // A task that never finishes fails the assertion after 10 seconds instead of hanging the
        // run.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    static void idle() {
        // Runs everything due now on the main looper; delayed work stays queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        // A missing id throws NullPointerException and a non-text view throws ClassCastException,
        // failing the test at the lookup.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void powerConnectShowsLiveFiguresAndDisconnectShowsSummary() throws Exception {
        startService();
        battery(40, BatteryManager.BATTERY_STATUS_CHARGING);
        Intent connect = power(Intent.ACTION_POWER_CONNECTED);
        // Level 40 from battery() comes back as battery_start, which later anchors the "40% - 55%"
        // range.
        assertEquals(ChargeScreenDialog.class.getName(), connect.getComponent().getClassName());
        assertTrue(connect.getBooleanExtra("is_charging", false));
        assertEquals(40, connect.getIntExtra("battery_start", 0));
        // power() popped one intent; a second would mean the broadcast opened the screen twice.
        assertNull("one screen per broadcast", shadowOf(app).getNextStartedActivity());

        // Robolectric only records started activities, so the captured intent is built into one by
        // hand.
        Activity screen = Robolectric.buildActivity(ChargeScreenDialog.class, connect).setup().get();
        idle();
        assertTrue(shown(screen, R.id.layout_charging));
        assertFalse(shown(screen, R.id.layout_unplugged));
        assertEquals("40", text(screen, R.id.txt_level));
        assertEquals("40%", text(screen, R.id.txt_percent));
        assertEquals("36°C", text(screen, R.id.textTemp));
        assertEquals("3.85V", text(screen, R.id.txt_voltage));
        assertEquals(app.getString(R.string.vc_battery_health_good), text(screen, R.id.txt_health));
        assertEquals(app.getString(R.string.vc_charging), text(screen, R.id.txt_charg_stage));

        // The already open screen follows the next sticky broadcast and shows 55% without being
        // rebuilt.
        battery(55, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals("55%", text(screen, R.id.txt_percent));
        Intent disconnect = power(Intent.ACTION_POWER_DISCONNECTED);
        // The open screen turns to the summary itself.
        assertTrue(shown(screen, R.id.layout_unplugged));
        assertEquals("40% - 55%", text(screen, R.id.tv_battery_range));

        assertFalse(disconnect.getBooleanExtra("is_charging", true));
        long start = disconnect.getLongExtra("time_start", 0), end = disconnect.getLongExtra("time_end", 0);
        // The defaults differ (1 and 0), so the check fails when time_start is missing rather than
        // matching two defaults.
        assertEquals(connect.getLongExtra("time_start", 1), start);
        assertTrue(end >= start);
        Activity summary = Robolectric.buildActivity(ChargeScreenDialog.class, disconnect).setup().get();
        idle();
        assertTrue(shown(summary, R.id.layout_unplugged));
        assertFalse(shown(summary, R.id.layout_charging));
        assertEquals("40% - 55%", text(summary, R.id.tv_battery_range));
        // Formatted in the test's default time zone, with the pattern the summary is expected to
        // use.
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        assertEquals(hm.format(start) + " - " + hm.format(end), text(summary, R.id.tv_time));
    }

    @Test
    public void txtExpandTurnsTheScreenOff() throws Exception {
        startService();
        battery(70, BatteryManager.BATTERY_STATUS_CHARGING);
        Activity screen = Robolectric.buildActivity(ChargeScreenDialog.class, power(Intent.ACTION_POWER_CONNECTED)).setup().get();
        // The l_en tap reveals txt_expand, the control that offers to turn the screen off.
        screen.findViewById(R.id.l_en).performClick();
        assertTrue(shown(screen, R.id.txt_expand));
        screen.findViewById(R.id.txt_expand).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // "No" keeps it on.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(LockPreferences.getInstance(app).isLockScreenEnabled());
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.txt_expand).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(LockPreferences.getInstance(app).isLockScreenEnabled());
        assertTrue(screen.isFinishing());
        // With the preference off, neither power broadcast starts a screen, so power() returns
        // null both times.
        assertNull(power(Intent.ACTION_POWER_DISCONNECTED));
        assertNull(power(Intent.ACTION_POWER_CONNECTED));
    }

    @Test
    public void settingScreensToggleChargeScreenAndFastCharge() throws Exception {
        startService();
        battery(20, BatteryManager.BATTERY_STATUS_CHARGING);
        Activity setting = Robolectric.buildActivity(ChargeScreenSettingActivity.class,
                new Intent(app, ChargeScreenSettingActivity.class)).setup().get();
        CheckBox box = setting.findViewById(R.id.checkbox);
        assertTrue(box.isChecked());
        setting.findViewById(R.id.charge_screen_flag_layout).performClick();
        assertFalse(box.isChecked());
        // Unchecking also disables first_label, and the next connect opens nothing.
        assertFalse(setting.findViewById(R.id.first_label).isEnabled());
        assertNull(power(Intent.ACTION_POWER_CONNECTED));
        setting.findViewById(R.id.checkbox_layout).performClick();
        assertTrue(box.isChecked());
        assertNotNull(power(Intent.ACTION_POWER_CONNECTED));

        Activity fast = Robolectric.buildActivity(SettingChargeActivity.class,
                new Intent(app, SettingChargeActivity.class)).setup().get();
        assertTrue(((CheckBox) fast.findViewById(R.id.checkbox)).isChecked());
        // The three taps, frame, imgs_action_layout and frame again, are expected to leave fast
        // charge off; the drain lets any AsyncTask they queued finish first.
        fast.findViewById(R.id.frame).performClick();
        fast.findViewById(R.id.imgs_action_layout).performClick();
        fast.findViewById(R.id.frame).performClick();
        drainAsyncTasks();
        assertFalse(fast.findViewById(R.id.title).isEnabled());
        // A new activity reads the stored state, so its unchecked box shows the change was saved
        // and not only drawn.
        Activity again = Robolectric.buildActivity(SettingChargeActivity.class,
                new Intent(app, SettingChargeActivity.class)).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void homeChargeRowOpensTheScreen() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Drops whatever the main screen started at creation, so the last check sees only what the
        // row opens.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        View row = main.findViewById(R.id.rl_charge_screen);
        CompoundButton sw = main.findViewById(R.id.switch_charge_show);
        assertTrue(sw.isChecked());
        // Tapping the row while it is on asks first; the dialog's negative button turns the screen
        // off and unchecks the switch.
        row.performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(sw.isChecked());
        assertFalse(LockPreferences.getInstance(app).isLockScreenEnabled());
        // Tapping it while off turns the screen on with no dialog and opens ChargeScreenDialog
        // straight away.
        row.performClick();
        idle();
        assertTrue(LockPreferences.getInstance(app).isLockScreenEnabled());
        assertEquals(ChargeScreenDialog.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}

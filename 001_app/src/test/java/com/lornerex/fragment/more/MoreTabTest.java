/*
 * Drives the More tab through Robolectric by building MainActivity, switching to the tab, clicking
 * menu rows, and checking the preferences, service intents, dialogs and activity starts that
 * follow. Setup clears the app's static singletons and flags so that each test begins like a fresh
 * process, and it runs AsyncTask work inline. Every helper idles the main looper after a click, so
 * posted work and dialog callbacks have run before an assertion reads state. serviceGot and opened
 * take items from the shadow application's queues, so each check sees only what happened since the
 * previous one.
 */
package com.lornerex.fragment.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;

import com.lornerex.R;
import com.lornerex.activity.FirstActivity;
import com.lornerex.activity.MainActivity;
import com.lornerex.activity.SplashActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;

import app.core.dialog.AboutDialog;
import app.dialog.RatingDialog;
import app.items.ControlCenterConfig;
import app.prefs.LockPreferences;
import app.prefs.PreferenceStore;
import core.settings.SettingsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

/** The More tab: language, night mode, lock delay, about, rating, links. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A new process starts with none of the app's statics.
        PreferenceStore.instance = null;
        SettingsStore.instance = null;
        LockPreferences.instance = null;
        SplashActivity.language = null;
        MainActivity.purchased = false;
        MainActivity.serviceRunning = false;
        // AsyncTask bodies run synchronously on the calling thread, so anything they store is
        // already visible once idle(0) returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // With overlays allowed the Home tab starts the service, so the More tab's updates reach it.
        ShadowSettings.setCanDrawOverlays(true);
        // Earlier tests leave their activities undestroyed; a night-mode change would recreate them.
        ((Collection<?>) ReflectionHelpers.getStaticField(AppCompatDelegate.class, "sActivityDelegates")).clear();
    }

    @After
    public void tearDown() {
        // The default night mode is process-wide static state, so MODE_NIGHT_YES from the
        // night-mode test would otherwise carry into the next test in the same JVM.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    void idle(long ms) {
        // The paused main looper runs nothing until told to; idleFor moves the clock forward by ms
        // and runs every task due by then, so idle(0) runs only work that is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    MainActivity openMoreTab(Intent intent) {
        // setup() takes the activity through create, start and resume, and idle(0) then runs what
        // those steps posted before the tab is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(0);
        main.findViewById(R.id.action_more_app).performClick();
        idle(0);
        // Activities started while opening the tab are dropped, so opened() later returns only
        // those caused by the test's own taps.
        shadowOf(app).clearNextStartedActivities();
        return main;
    }

    /** Whether the service was sent the action since the last call. */
    boolean serviceGot(String action) {
        boolean got = false;
        // The loop drains the whole started-service queue instead of stopping at the first match,
        // so a later call never sees stale intents; two queued updates followed by one call return
        // true and leave the queue empty.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            got |= action.equals(i.getAction());
        }
        return got;
    }

    void tap(View view) {
        view.performClick();
        idle(0);
    }

    Intent opened() {
        return shadowOf(app).getNextStartedActivity();
    }

    void pickLanguage(MainActivity main, String code) {
        tap(main.findViewById(R.id.menu_language));
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The position is the code's index in the key order of languageNames, which assumes the
        // dialog lists the languages in that same order.
        int position = new ArrayList<>(ControlCenterConfig.languageNames.keySet()).indexOf(code);
        // The row view comes straight from the adapter rather than from getChildAt, so the click
        // does not depend on which rows the list has laid out.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle(0);
    }

    @Test
    public void languageIsStoredSentAndTheAppRestartsInIt() {
        MainActivity main = openMoreTab(null);
        assertEquals(app.getString(R.string.language_default), ((TextView) main.findViewById(R.id.menuLangLabel)).getText().toString());
        pickLanguage(main, "");
        assertFalse("picking the current language changes nothing", main.isFinishing());
        // This call also empties the service queue, so the check after picking "de" sees only the
        // intents from that pick.
        assertFalse(serviceGot("com.lornerex.foregroundservice.action.updatelanguage"));
        assertNull(opened());

        pickLanguage(main, "de");
        // One choice is written under key_language to both LockPreferences and PreferenceStore;
        // after that the service is told, MainActivity finishes, and SplashActivity is started as
        // the restart.
        assertEquals("de", LockPreferences.getInstance(app).getString("key_language", ""));
        assertEquals("de", PreferenceStore.getInstance(app).getString("key_language", ""));
        assertTrue(serviceGot("com.lornerex.foregroundservice.action.updatelanguage"));
        assertTrue(main.isFinishing());
        Intent restart = opened();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());

        Robolectric.buildActivity(SplashActivity.class, restart).setup();
        // The clock moves 3350 ms so that the splash's delayed start of the next activity has
        // fired; opened() then returns that intent to openMoreTab.
        idle(3350);
        MainActivity again = openMoreTab(opened());
        // The locale is read from the new activity's resource configuration, which proves the
        // language is applied after the restart and not only stored.
        assertEquals("de", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Deutsch", ((TextView) again.findViewById(R.id.menuLangLabel)).getText().toString());
    }

    @Test
    public void ratingOpensTheStoreForFourOrFiveStarsAndFeedbackBelow() {
        MainActivity main = openMoreTab(null);
        tap(main.findViewById(R.id.menu_rate));
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating instanceof RatingDialog);
        tap(rating.findViewById(R.id.re_rate_message));
        // Tapping the message before a star is chosen neither closes the dialog nor sets is_rate.
        assertTrue("no star chosen: the dialog only shakes", rating.isShowing());
        assertFalse(LockPreferences.getInstance(app).getBoolean("is_rate", false));

        tap(rating.findViewById(R.id.star_2));
        tap(rating.findViewById(R.id.re_rate_message));
        // A two-star choice makes the message start an intent for the package asserted here;
        // is_rate is stored as true and the dialog closes.
        assertEquals("com.facebook.orca", opened().getPackage());
        assertTrue(LockPreferences.getInstance(app).getBoolean("is_rate", false));
        assertFalse(rating.isShowing());

        // A second dialog checks the high-star branch: four stars change the message text to the
        // positive string, and tapping it opens the app's store details page.
        tap(main.findViewById(R.id.menu_rate));
        Dialog again = ShadowDialog.getLatestDialog();
        tap(again.findViewById(R.id.star_4));
        assertEquals(app.getString(R.string.rating_dialog_message_positive),
                ((TextView) again.findViewById(R.id.re_rate_message)).getText().toString());
        tap(again.findViewById(R.id.re_rate_message));
        assertEquals("https://play.google.com/store/apps/details?id=com.lornerex", opened().getDataString());
    }

    @Test
    public void lockDelayAboutLinksAndNightModeKeptAcrossStarts() {
        MainActivity main = openMoreTab(null);
        // From Pie on the lock section is hidden, the delay forced off and the service told.
        assertEquals(View.GONE, main.findViewById(R.id.lockSection).getVisibility());
        assertFalse(LockPreferences.getInstance(app).isLockDelayEnabled());
        assertTrue(serviceGot("com.lornerex.foregroundservice.action.update.lockdelay"));

        tap(main.findViewById(R.id.menu_about));
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about instanceof AboutDialog && about.isShowing());
        // The version name is compared as a literal, so this assertion has to change whenever the
        // app's version name changes.
        assertEquals("3.2.3", ((TextView) about.findViewById(R.id.version)).getText().toString());
        // The about dialog is closed first, so the taps below land on the tab and not on the
        // dialog.
        tap(about.findViewById(R.id.confirm_exit));

        tap(main.findViewById(R.id.menu_more));
        // Only a prefix and a suffix of these links are checked, leaving the developer id and the
        // policy host free to change.
        assertTrue(opened().getDataString().startsWith("https://play.google.com/store/apps/developer?id="));
        tap(main.findViewById(R.id.menu_privacy_policy));
        assertTrue(opened().getDataString().endsWith("/privacy-policy"));

        tap(main.findViewById(R.id.menu_night_mode));
        // One tap stores night_mode as true and applies MODE_NIGHT_YES at once, with no restart.
        assertTrue(PreferenceStore.getInstance(app).getBoolean("night_mode", false));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // A new process starts in the default mode; the launcher brings the stored one back.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        Robolectric.buildActivity(FirstActivity.class).setup();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        MainActivity night = openMoreTab(null);
        // The reopened tab shows the switch checked, matching the stored night_mode value.
        assertTrue(((SwitchCompat) night.findViewById(R.id.menu_night_mode_switch)).isChecked());
    }
}

/*
 * Builds each screen that only its own explicit intent reaches and checks one behavior through its
 * fields and views. intent() targets the test application and shows() searches a view tree for
 * exact text. Two tests first change timing: one runs AsyncTask background work on a joined
 * thread, and one pauses the Choreographer before a timed close.
 */
package com.lornerex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import com.lornerex.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.prefs.LockPreferences;
import app.utils.InterstitialAdManager;

/** The screens nothing in the app starts, each started with its own intent. */
@RunWith(RobolectricTestRunner.class)
public class OrphanScreensTest {

    static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    static boolean shows(View view, String text) {
        // Depth-first: true at the first TextView whose text equals the string exactly;
        // contentEquals also matches styled CharSequence text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void adsFullClosesFromItsLabelsAndContinueTurnsTheChargeScreenOn() {
        AdsFullActivity screen = Robolectric.buildActivity(AdsFullActivity.class, intent(AdsFullActivity.class)).setup().get();
        assertNotNull(screen.mHeaderText);
        screen.findViewById(R.id.textViewBack).performClick();
        assertTrue(screen.isFinishing());
        // Switching the preference off first makes the Continue tap's effect visible as it turns
        // back on.
        LockPreferences.getInstance(screen).setLockScreen(false);
        screen = Robolectric.buildActivity(AdsFullActivity.class, intent(AdsFullActivity.class)).setup().get();
        screen.findViewById(R.id.textViewContinue).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(LockPreferences.getInstance(screen).isLockScreenEnabled());
    }

    @Test
    public void allAppsGridTakesTheAppsOnTheUiThread() {
        // The task's background half runs on a thread of its own and ends before the UI thread runs again.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            // The executor returns only after the joined worker ends, so whatever the task posts
            // back is queued on the main looper before the activity goes on.
            Thread worker = new Thread(task);
            worker.start();
            try {
                worker.join();
            } catch (InterruptedException e) {
                // Executor.execute cannot throw a checked exception, so an interrupt is rethrown
                // unchecked.
                throw new RuntimeException(e);
            }
        });
        // Only create() runs here, so the first check sees the adapter before start, resume and
        // the looper idle.
        ActivityController<AllAppActivity> controller = Robolectric.buildActivity(AllAppActivity.class, intent(AllAppActivity.class)).create();
        AllAppActivity screen = controller.get();
        assertEquals(screen.gridView.getCount(), screen.adapter.getCount());
        controller.start().resume().visible();
        // Idling runs the posted result; afterwards the grid shows one entry per app in appList.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.appList.isEmpty());
        assertEquals(screen.appList.size(), screen.gridView.getCount());
    }

    @Test
    public void triggerAdsShowsItsResultAndReplaysIt() {
        TriggerAdsActivity screen = Robolectric.buildActivity(TriggerAdsActivity.class,
                intent(TriggerAdsActivity.class).putExtra("ram", true)).setup().get();
        assertTrue(screen.fromRam);
        assertEquals(View.GONE, screen.findViewById(R.id.progressLayout).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.adFrame).getVisibility());
        // The back tap is expected to replay the animation with a new Animation object, hence
        // assertNotSame, and to keep the screen open.
        Animation first = screen.topImage.getAnimation();
        assertNotNull(first);
        screen.findViewById(R.id.backbt).performClick();
        assertNotSame(first, screen.topImage.getAnimation());
        assertFalse(screen.isFinishing());
        // barIconLayout is the one that closes the screen.
        screen.findViewById(R.id.barIconLayout).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void goodbyeClosesAfterTwoSecondsAndReleasesTheInterstitials() {
        // An interstitial is loaded first so there is one for the screen to release.
        InterstitialAdManager.loadInterstitial(RuntimeEnvironment.getApplication());
        // Frames wait for the clock, so only the test moves it.
        ShadowChoreographer.setPaused(true);
        ActivityController<GoodbyeActivity> controller = Robolectric.buildActivity(GoodbyeActivity.class, intent(GoodbyeActivity.class)).setup();
        assertNotNull(controller.get().findViewById(R.id.ll_free).getAnimation());
        // 1900 ms is not yet enough and 2100 ms in all is, so the close falls between those times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(controller.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(controller.get().isFinishing());
        // Driving the lifecycle through to destroy is what must leave interstitialAd null.
        controller.pause().stop().destroy();
        assertNull(InterstitialAdManager.interstitialAd);
    }

    @Test
    public void scrollingFabShowsItsSnackbar() {
        ScrollingActivity screen = Robolectric.buildActivity(ScrollingActivity.class, intent(ScrollingActivity.class)).setup().get();
        assertNotNull(screen.getSupportActionBar());
        View root = screen.getWindow().getDecorView();
        // The text is absent before the tap and present after the idle, which runs the work the
        // click posted.
        assertFalse(shows(root, "Replace with your own action"));
        screen.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(root, "Replace with your own action"));
    }
}

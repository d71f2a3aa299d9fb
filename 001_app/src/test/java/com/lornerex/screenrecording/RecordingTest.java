/*
 * Tests screen recording and screenshots that start from LorneRexService's floating quick menu.
 * setUp resets the singletons, allows overlays and storage, and stores a first menu page so that
 * slot indices map to known actions. startService runs the service with its start action,
 * tapMenuSlot opens the menu and clicks a slot, and request carries ScreenRecordRequestActivity
 * through the capture prompt, using consent() to build a result that holds a projection binder.
 * The recorder test then builds RecorderService from the intent the request activity starts and
 * reads the settings from ShadowMediaRecorder, while the screenshot test covers the accessibility
 * route and the storage-then-capture route.
 */
package com.lornerex.screenrecording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.IInterface;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.lornerex.activity.RequestPermissionActivity;
import com.lornerex.activity.ScreenShotActivity;
import com.lornerex.activity.ShowIconActivity;
import com.lornerex.screenrecording.activity.ScreenRecordRequestActivity;
import com.lornerex.screenrecording.activity.ScreenRecordingSetupActivity;
import com.lornerex.screenrecording.service.RecorderService;
import com.lornerex.screenrecording.view.RecordingFloatingTouchService;
import com.lornerex.service.LorneRexService;
import com.lornerex.service.NavigationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;

import app.controls.MediaProjectionHolder;
import app.items.ActionItems;
import app.prefs.AppPreferences;
import core.settings.SettingsStore;

/** Recording from the quick menu (action 1031) and the screenshot (action 1021). */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    Application app;
    /**
     * This field is set by startService, and tapMenuSlot reads its floating view and menu dialog,
     * so startService must run first.
     */
    LorneRexService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SettingsStore.instance = null; // a fresh process: these are singletons
        AppPreferences.instance = null;
        MediaProjectionHolder.instance = null;
        NavigationService.instance = null;
        // Without overlay permission the service could not add its floating button, which every
        // menu tap depends on.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The menu's first page, as the panel editor stores it: 1021 screenshot in slot 4, 1031 recorder in slot 6.
        AppPreferences.getInstance(app).putString("list_main_1", "1001,1003,1002,1021,1022,1031");
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void startService() {
        // The service is created and then given the start-foreground action, and idle() runs what
        // onStartCommand posted, such as adding the floating view.
        service = Robolectric.buildService(LorneRexService.class, new Intent(app, LorneRexService.class)
                .setAction("com.lornerex.foregroundservice.action.startforeground")).create().startCommand(0, 1).get();
        idle();
    }

    /** A tap on the floating button opens the menu, then a tap on the slot. */
    void tapMenuSlot(int slot) {
        service.mFloatingView.performClick();
        // The menu opens after a delay; moving the clock 300 ms lets that posted work run so the
        // page containers exist before the next line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // slot is a zero-based index into page1Containers; with the stored list, index 3 is 1021
        // and index 5 is 1031.
        service.mQuickMenuDialog.page1Containers[slot].performClick();
        idle();
    }

    /** The system's answer to the capture prompt: an intent that carries a projection token. */
    static Intent consent() {
        Object projection = Proxy.newProxyInstance(RecordingTest.class.getClassLoader(), new Class<?>[]{IMediaProjection.class},
                (p, m, a) -> m.getReturnType() == boolean.class ? Boolean.TRUE : m.getReturnType() == int.class ? (Object) 0 : null);
        Binder token = new Binder();
        // attachInterface makes queryLocalInterface return the proxy, so code that unwraps the
        // binder from the extra gets it directly, with no remote call.
        token.attachInterface((IInterface) projection, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }

    /** Opens the request screen that menu slot 6 starts and answers its capture prompt. */
    ScreenRecordRequestActivity request(int answer) {
        // Index 5 is the sixth entry of the stored page, the 1031 recorder action.
        tapMenuSlot(5);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenRecordRequestActivity.class.getName(), open.getComponent().getClassName());
        ScreenRecordRequestActivity activity = Robolectric.buildActivity(ScreenRecordRequestActivity.class, open).setup().get();
        // Setup of the request activity starts the system capture prompt at once, and it is the
        // next started activity.
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertTrue(prompt.getComponent().getClassName().endsWith("MediaProjectionPermissionActivity"));
        // Only an OK answer carries the projection extras; a cancelled answer passes null data, as
        // the system does.
        shadowOf(activity).receiveResult(prompt, answer, answer == Activity.RESULT_OK ? consent() : null);
        return activity;
    }

    @Test
    public void menuRecordsWithTheSettingsIntoTheFolderAndStops() {
        File folder = new File(Environment.getExternalStorageDirectory(), "Clips");
        AppPreferences prefs = AppPreferences.getInstance(app);
        prefs.putString("save_folder", folder.getPath());
        prefs.putString("value_video_res", "1920x1080");
        // Frame rate and bitrate chosen on the setup screen; MainSettingActivity stored none.
        ScreenRecordingSetupActivity setup = Robolectric.buildActivity(ScreenRecordingSetupActivity.class).setup().get();
        setup.frameRatePref.setValue("15");
        // These values are set through the setup screen's preference objects, so they are stored
        // in the same format that screen uses.
        setup.bitratePref.setValue("4000000");
        prefs.putBoolean("audio_on_off", true);
        startService();
        RecordingFloatingTouchService panel = Robolectric.buildService(RecordingFloatingTouchService.class).create().startCommand(0, 1).get();
        TextView timer = panel.floatingView.findViewById(com.lornerex.R.id.timerText);

        // A declined prompt: the disclaimer, and nothing records.
        ScreenRecordRequestActivity declined = request(Activity.RESULT_CANCELED);
        assertEquals(app.getString(R.string.disclaimer_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(declined.isFinishing());
        // A declined prompt starts no service at all, not even a delayed one.
        assertNull(shadowOf(app).getNextStartedService());

        ScreenRecordRequestActivity granted = request(Activity.RESULT_OK);
        assertEquals(View.VISIBLE, granted.countdownView.getVisibility());
        assertEquals(com.lornerex.R.drawable.countdown_3, shadowOf(granted.countdownView.getDrawable()).getCreatedFromResId());
        // peek leaves the queue as it is; nothing has started yet because the countdown is still
        // running.
        assertNull(shadowOf(app).peekNextStartedService());
        // Moving the clock three seconds runs the countdown to its end, which finishes the
        // activity and starts RecorderService with ACTION_START and the prompt's result code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(granted.isFinishing());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(RecorderService.ACTION_START, start.getAction());
        assertEquals(Activity.RESULT_OK, start.getIntExtra("recorder_intent_result", 0));

        // The recorder is built from that exact intent, so it receives the projection result, and
        // idle() runs the start work it posts.
        ServiceController<RecorderService> recorder = Robolectric.buildService(RecorderService.class, start).create().startCommand(0, 1);
        idle();
        ShadowMediaRecorder media = shadowOf(recorder.get().mediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, media.getState());
        File output = new File(media.getOutputPath());
        assertEquals(folder, output.getParentFile());
        // The file name is recording_ followed by eight digits, an underscore, six digits and
        // .mp4, inside the folder from save_folder.
        assertTrue(output.getName().matches("recording_\\d{8}_\\d{6}\\.mp4"));
        // The product is compared rather than width and height, so either orientation of 1920x1080
        // passes.
        assertEquals(1080 * 1920, media.getVideoWidth() * media.getVideoHeight());
        assertEquals(4000000, media.getVideoEncodingBitRate());
        assertEquals(15, media.getVideoFrameRate());
        assertEquals(MediaRecorder.AudioSource.MIC, media.getAudioSource());
        // The start broadcast reaches the service's receiver and the floating control.
        assertEquals(1, ActionItems.muteToggleItem.isChecked());
        assertEquals("00:00", timer.getText().toString());
        assertEquals(View.GONE, panel.floatingView.findViewById(com.lornerex.R.id.ll_start).getVisibility());

        // No screenshot while recording.
        tapMenuSlot(3);
        // With a recording in progress, the screenshot slot shows this toast and takes no capture.
        assertEquals(app.getString(com.lornerex.R.string.screenshot_while_recording), ShadowToast.getTextOfLatestToast());

        // The floating control's button asks the recorder to stop; so does the menu, by its STOP broadcast.
        panel.floatingView.findViewById(com.lornerex.R.id.iv_start).performClick();
        // The floating button sends ACTION_STOP as a service start, so it is checked in the queue;
        // the running recorder is not given that intent.
        assertEquals(RecorderService.ACTION_STOP, shadowOf(app).getNextStartedService().getAction());
        tapMenuSlot(5);
        // The menu's recorder slot sends a stop broadcast during recording, and the recorder stops
        // itself in response.
        assertTrue(shadowOf(recorder.get()).isStoppedBySelf());
        recorder.destroy();
        idle();
        // Destroying the service releases the MediaRecorder; afterwards the folder exists, the
        // mute item is 0 and the timer shows Start again.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, media.getState());
        assertTrue(folder.isDirectory());
        assertEquals(0, ActionItems.muteToggleItem.isChecked());
        assertEquals("Start", timer.getText().toString());
    }

    @Test
    public void aClosedFloatingControlNoLongerFollowsTheRecorder() {
        ServiceController<RecordingFloatingTouchService> panel = Robolectric.buildService(RecordingFloatingTouchService.class).create().startCommand(0, 1);
        TextView timer = panel.get().floatingView.findViewById(com.lornerex.R.id.timerText);
        // The timer text is captured before the panel is destroyed, to compare against after the
        // broadcast.
        String shown = timer.getText().toString();
        panel.destroy();
        app.sendBroadcast(new Intent(RecorderService.ACTION_START));
        idle();
        // An unchanged text shows that the destroyed panel's view no longer reacts to
        // ACTION_START.
        assertEquals(shown, timer.getText().toString());
    }

    @Test
    public void screenshotThroughAccessibilityAndBelowPieThroughScreenShotActivity() {
        startService();
        // Accessibility off: its settings screen opens.
        tapMenuSlot(3);
        // The screenshot is handled only after a delay; 600 ms lets it run, and because
        // accessibility is off, the accessibility settings screen is opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + NavigationService.class.getName());
        NavigationService navigation = Robolectric.buildService(NavigationService.class).create().get();
        // Robolectric does not bind accessibility services, so the connection callback is called
        // by hand after the secure settings mark the service as enabled.
        navigation.onServiceConnected(); // the system connects the enabled service
        tapMenuSlot(3);
        // Right after the tap no global action has been performed yet; it arrives only once the
        // delay has passed.
        assertTrue(shadowOf(navigation).getGlobalActionsPerformed().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_TAKE_SCREENSHOT), shadowOf(navigation).getGlobalActionsPerformed());

        // Below Pie (not reached on this SDK, so started with the service's own intent): storage, then the capture.
        shadowOf(app).clearNextStartedActivities();
        // Storage is denied so that RequestPermissionActivity really asks, using request code 15.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RequestPermissionActivity ask = Robolectric.buildActivity(RequestPermissionActivity.class, new Intent(app, RequestPermissionActivity.class)
                .putExtra("permission_extra", Manifest.permission.WRITE_EXTERNAL_STORAGE)).setup().get();
        assertEquals(15, shadowOf(ask).getLastRequestedPermission().requestCode);
        // The queue is cleared before the answer, so the next two started activities are exactly
        // those that the grant caused.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ask.onRequestPermissionsResult(15, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        // After the grant, ShowIconActivity is started first and ScreenShotActivity second, in
        // that order.
        assertEquals(ShowIconActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Intent shotIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenShotActivity.class.getName(), shotIntent.getComponent().getClassName());

        ScreenShotActivity shot = Robolectric.buildActivity(ScreenShotActivity.class, shotIntent).setup().get();
        Intent prompt = shadowOf(app).getNextStartedActivity();
        shadowOf(shot).receiveResult(prompt, Activity.RESULT_OK, consent());
        // An OK answer with the projection extras is kept in MediaProjectionHolder.
        assertNotNull(MediaProjectionHolder.getInstance(app).getIntent());
        // The virtual display draws into the image reader's surface, which is how the capture
        // reaches the reader.
        assertEquals(shot.imageReader.getSurface(), shot.virtualDisplay.getSurface());
    }
}

/*
 * Tests the screen-recorder settings through Robolectric: the Home tab's enable button that leads
 * to MainSettingActivity, that activity's first-run encoder detection and its choice dialogs, and
 * ScreenRecordingSetupActivity's folder chooser and audio toggle. Setup registers one AVC and one
 * AAC encoder with ShadowMediaCodecList, so encoder names, resolution and bitrate limits all come
 * from that fixed capability set. Results are read from AppPreferences, whose singleton is reset
 * before each test. Permission answers are replayed by granting in the shadow application and then
 * calling onRequestPermissionsResult directly with the request code the activity used.
 */
package com.lornerex.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lornerex.activity.MainActivity;
import com.lornerex.screenrecording.activity.ScreenRecordingSetupActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.prefs.AppPreferences;
import core.settings.SettingsStore;

/** Recorder settings: MainSettingActivity from the Home tab, and the preference screen with its folder chooser. */
@RunWith(RobolectricTestRunner.class)
public class RecorderSettingsTest {

    Application app;
    /**
     * Created right after the singleton is cleared and read after the activities have written, so
     * the assertions see what the screens stored during this test.
     */
    AppPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SettingsStore.instance = null; // a fresh process: the stores are singletons
        AppPreferences.instance = null;
        prefs = AppPreferences.getInstance(app);
        // AsyncTask work runs inline, so encoder detection has finished by the time idle()
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The host's encoders: AVC up to 1920x1080 and 5 Mbps, and AAC.
        MediaCodecInfo.CodecProfileLevel high41 = new MediaCodecInfo.CodecProfileLevel();
        high41.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        // A profile/level entry is given so that the AVC capabilities report at least one
        // supported profile to the code that queries them.
        high41.level = MediaCodecInfo.CodecProfileLevel.AVCLevel41;
        MediaFormat avc = MediaFormat.createVideoFormat("video/avc", 1920, 1080);
        // The upper end of this range is what makes the default 8000000 bitrate fail later while
        // the 4000000 choice is accepted.
        avc.setString("bitrate-range", "1-5000000");
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.test.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc).setIsEncoder(true)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{high41}).setColorFormats(new int[]{21}).build()).build());
        // The AAC entry has 44100 Hz and two channels and no profile levels; the stored audio rate
        // of 44100 matches this format.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.test.aac.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2)).setIsEncoder(true)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]).build()).build());
    }

    void idle() {
        // idle() runs only tasks that are already due; delayed posts stay queued because the clock
        // does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    void pick(int item) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // getChildAt needs the row to be laid out in the dialog's list, so only rows that are
        // actually shown can be picked this way.
        list.performItemClick(list.getChildAt(item), item, item);
        idle();
    }

    String nextServiceAction() {
        // When no service was started, the shadow returns null and this line throws, which makes
        // the test fail at the point where an intent was expected.
        return shadowOf(app).getNextStartedService().getAction();
    }

    @Test
    public void homeOpensRecorderSettingsThatStoreEncodersAndChoices() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        shadowOf(app).clearNextStartedActivities();
        // Starts caused by building MainActivity are dropped, so the checks below see only the
        // effects of the enable button.
        shadowOf(app).clearStartedServices();
        click(main, com.lornerex.R.id.bt_enable_recorder);
        // The enable button asks for storage with request code 1000 and tells the service to stop
        // its foreground state before the permission dialog.
        assertEquals(1000, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals("com.lornerex.foregroundservice.action.stopforeground", nextServiceAction());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The answer is replayed with the same code and result 0 (PERMISSION_GRANTED), and that is
        // what starts MainSettingActivity.
        main.onRequestPermissionsResult(1000, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainSettingActivity.class.getName(), open.getComponent().getClassName());

        // On this first run the activity marks setup as done, stores the registered encoder names,
        // and stores the audio and video defaults asserted below.
        MainSettingActivity settings = Robolectric.buildActivity(MainSettingActivity.class, open).setup().get();
        idle();
        assertTrue(prefs.getBoolean("setup_screen_record", false));
        assertEquals("c2.test.avc.encoder", prefs.getString("video_encoder", null));
        assertEquals("c2.test.aac.encoder", prefs.getString("audio_encoder", null));
        assertEquals(128000, prefs.getInt("value_audio_bit_rate", 0));
        assertEquals(44100, prefs.getInt("value_audio_rate", 0));
        assertEquals("1280x720", prefs.getString("value_video_res", null));
        assertEquals(30, prefs.getInt("value_video_frame", 0));
        // The default 8 Mbps is above this encoder's range: refused with its toast, nothing stored.
        assertEquals("Bitrate 8000000 is not supported", ShadowToast.getTextOfLatestToast());
        // A value of -1 means the key was never written, because the refused bitrate is not saved.
        assertEquals(-1, prefs.getInt("value_video_bitrate", -1));

        click(settings, R.id.bitrate);
        pick(1);
        click(settings, R.id.resolution);
        // pick(1) selects the second row of each dialog: 4000000 for bitrate, shown as "4 Mbps",
        // and 1920x1080 for resolution, whose row index 1 is also stored.
        pick(1);
        assertEquals(4000000, prefs.getInt("value_video_bitrate", 0));
        assertEquals("4 Mbps", settings.bitrateText.getText().toString());
        assertEquals("1920x1080", prefs.getString("value_video_res", null));
        assertEquals(1, prefs.getInt("index_video_res", 0));

        // Audio asks for RECORD_AUDIO with the service stopped, and restarts it after the answer.
        click(settings, R.id.audio);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("com.lornerex.foregroundservice.action.stopforeground", nextServiceAction());
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The audio answer uses request code 1001, separate from the storage request, and a grant
        // sends the start-foreground action to the service again.
        settings.onRequestPermissionsResult(1001, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{0});
        assertEquals("com.lornerex.foregroundservice.action.startforeground", nextServiceAction());
        assertTrue(settings.audioCheckBox.isChecked());
        assertTrue(prefs.getBoolean("audio_on_off", false));
    }

    @Test
    public void aSavedEncoderTheDeviceNoLongerHasIsFoundAgain() {
        prefs.putBoolean("setup_screen_record", true);
        // The stored encoder name is one the codec list does not contain, so the activity must
        // detect an encoder again even though setup is marked done.
        prefs.putString("video_encoder", "c2.removed.avc.encoder");
        Robolectric.buildActivity(MainSettingActivity.class).setup();
        idle();
        assertEquals("c2.test.avc.encoder", prefs.getString("video_encoder", null));
        // A new encoder brings a new resolution as well, and the value falls back to 1280x720.
        assertEquals("1280x720", prefs.getString("value_video_res", null));
    }

    @Test
    public void preferenceScreenStoresTheChosenFolderAndAsksAudioOnlyForAudio() {
        File start = new File(Environment.getExternalStorageDirectory(), "Screenrecorder");
        new File(start, "Games").mkdirs();
        // Two subfolders are created in the chooser's start folder; the chooser shows three rows
        // for them, with Games at index 2 after Clips.
        new File(start, "Clips").mkdirs();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ScreenRecordingSetupActivity screen = Robolectric.buildActivity(ScreenRecordingSetupActivity.class).setup().get();
        idle();
        ListView list = screen.getListView();
        // Row 0 of the preference list is the save-folder preference, and clicking it opens the
        // chooser dialog.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        // The folder list is found as the second child of the path view's parent, so this depends
        // on that layout order.
        RecyclerView folders = (RecyclerView) ((android.view.ViewGroup) screen.folderPref.pathView.getParent()).getChildAt(1);
        assertEquals(3, folders.getChildCount());
        assertEquals("Games", ((TextView) folders.getChildAt(2).findViewById(com.lornerex.R.id.file_name_text)).getText().toString());
        folders.getChildAt(2).findViewById(com.lornerex.R.id.file_name_text).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        String games = new File(start, "Games").getPath();
        assertEquals(games, prefs.getString("save_folder", null));
        // The chosen path is stored under save_folder and shown as the preference summary.
        assertEquals(games, screen.folderPref.getSummary().toString());
        assertNull(shadowOf(screen).getLastRequestedPermission()); // a folder asks for nothing

        // Row 5 is the audio toggle: turning it on stores the flag and asks for RECORD_AUDIO,
        // unlike the folder row above.
        list.performItemClick(list.getChildAt(5), 5, 5);
        idle();
        assertTrue(prefs.getBoolean("audio_on_off", false)); // the key RecorderService reads
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
    }
}

/*
 * Starts every activity declared in the manifest with an explicit intent under a store-installed
 * application. It checks that each one builds without throwing and reaches onResume. Host memory,
 * storage, a bound cleaner service and media encoders are faked first, so screens that read them
 * at start have data. Failures are collected across all activities before the asserts, so one run
 * reports every broken screen.
 */
package com.lornerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowStatFs;

import com.lornerex.booster.CleanerService;


/**
 * Every activity that the manifest declares reaches onResume when started with its own intent, in an app installed
 * from the store, so that each screen's ad placements ask the ad stand-ins, get no fill and show their fallback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ManifestActivitiesTest.StoreInstalledApp.class)
public class ManifestActivitiesTest {

    public static class StoreInstalledApp extends LorneRexApplication {
        @Override
        public void onCreate() {
            // Set before super.onCreate so the application's startup sees the store installer,
            // which the test then checks through installedFromStore.
            getPackageManager().setInstallerPackageName(getPackageName(), "com.android.vending");
            super.onCreate();
        }
    }

    @Test
    public void everyDeclaredActivityResumes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(LorneRexApplication.installedFromStore);
        List<String> resumed = new ArrayList<>();
        // Records each resumed activity's class name for the comparison with the declared list at
        // the end.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity a) { resumed.add(a.getClass().getName()); }
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityStarted(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
        // The host's memory, storage, encoders and bound cleaner service, which the boost, clean and recorder screens read.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Four billion bytes in total with one billion available, so a quarter of memory reads as
        // free.
        memory.totalMem = 4_000_000_000L;
        memory.availMem = 1_000_000_000L;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        // 1,000,000 blocks on external storage, with 250,000 free and 250,000 available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 250_000, 250_000);
        // Binding to CleanerService hands back the binder of a real service instance created here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CleanerService.class),
                Robolectric.setupService(CleanerService.class).onBind(null));
        for (MediaFormat format : new MediaFormat[]{MediaFormat.createVideoFormat("video/avc", 1920, 1080),
                MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2)}) {
            // Only the video format has a width key, so only the video encoder gets a colour
            // format list and the audio encoder gets none.
            boolean video = format.containsKey(MediaFormat.KEY_WIDTH);
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("encoder." + format.getString(MediaFormat.KEY_MIME))
                    .setIsEncoder(true).setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                            .setIsEncoder(true).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0])
                            .setColorFormats(video ? new int[]{21} : null).build()).build());
        }
        List<String> declared = new ArrayList<>();
        List<String> failed = new ArrayList<>();
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            declared.add(info.name);
            // Every intent carries the same size extra, whether or not its activity reads it.
            Intent intent = new Intent().setClassName(app, info.name).putExtra("size", "12 MB");
            try {
                // Throwable is caught so an error in one activity is recorded and the loop goes on
                // to the rest.
                Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup();
                shadowOf(Looper.getMainLooper()).idle();
            } catch (Throwable e) {
                failed.add(info.name + ": " + e);
            }
        }
        // Comparing against an empty list makes a failure print each activity's name and its
        // error.
        assertEquals(new ArrayList<String>(), failed);
        // What remains are activities that started without throwing but never reached onResume.
        declared.removeAll(resumed);
        assertEquals(new ArrayList<String>(), declared);
    }
}

/*
 * onStartCommand accepts one start per service life and passes the grant to startRecording. That
 * method goes foreground, resolves size, folder and recorder settings from AppPreferences,
 * prepares MediaRecorder, then mirrors the screen into its surface. Everything that ends the
 * recording goes through stopSelf, so onDestroy is the single place that stops the recorder,
 * releases the display and projection, registers the file with the media scanner and announces the
 * stop. The recorder, projection and display fields live from startRecording until onDestroy.
 */
package com.lornerex.screenrecording.service;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;

import com.lornerex.R;

import app.prefs.AppPreferences;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records the screen from the MediaProjection grant in the start intent, with the recorder
 * settings stored in AppPreferences, into the chosen folder. It broadcasts startrecording once the
 * recording runs and stoprecording when it ends. Any intent other than a start, and the STOP
 * broadcast, end the recording and the service.
 */
public class RecorderService extends Service {

    /**
     * Serves twice: as the action a start intent must carry, and as the broadcast sent once
     * recording runs.
     */
    public static final String ACTION_START = "com.assistivetouch.screenrecorder.services.action.startrecording";
    /**
     * Serves twice: as the action of the notification's service intent, which ends the service
     * because it is not a start, and as the broadcast sent from onDestroy.
     */
    public static final String ACTION_STOP = "com.assistivetouch.screenrecorder.services.action.stoprecording";

    public MediaRecorder mediaRecorder;
    public MediaProjection mediaProjection;
    public VirtualDisplay virtualDisplay;
    public File outputFile;
    public BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopSelf();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered for the whole service life and unregistered first thing in onDestroy.
        registerReceiver(stopReceiver, new IntentFilter("com.team.assistivetouch.lornerex.action.STOP"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or any other action, such as ACTION_STOP from the notification, stops the
        // service, and onDestroy then finishes the file.
        if (intent == null || !ACTION_START.equals(intent.getAction())) {
            stopSelf();
        } else if (mediaRecorder == null) {
            // A missing result code falls back to RESULT_OK; the grant intent itself comes from
            // the extra.
            startRecording(intent.getIntExtra("recorder_intent_result", Activity.RESULT_OK),
                    intent.getParcelableExtra("recorder_intent_data"));
        }
        return START_NOT_STICKY;
    }

    public void startRecording(int resultCode, Intent data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("recorder_channel", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // Tapping the notification stops the recording.
        PendingIntent stopIntent = PendingIntent.getService(this, 0,
                new Intent(this, RecorderService.class).setAction(ACTION_STOP), PendingIntent.FLAG_IMMUTABLE);
        // Going foreground comes before getMediaProjection, because newer Android versions refuse
        // a projection unless a foreground service is already running.
        startForeground(102, new NotificationCompat.Builder(this, "recorder_channel")
                .setSmallIcon(R.drawable.ic_recording_notification)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Recording, tap to stop")
                .setContentIntent(stopIntent)
                .setOngoing(true)
                .build());

        AppPreferences prefs = AppPreferences.getInstance(this);
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        // The stored "WIDTHxHEIGHT" is turned to the screen's orientation.
        String[] size = prefs.getString("value_video_res", metrics.widthPixels + "x" + metrics.heightPixels).split("x");
        int storedWidth = Integer.parseInt(size[0]);
        int storedHeight = Integer.parseInt(size[1]);
        boolean portrait = metrics.heightPixels > metrics.widthPixels;
        int width = portrait ? Math.min(storedWidth, storedHeight) : Math.max(storedWidth, storedHeight);
        int height = portrait ? Math.max(storedWidth, storedHeight) : Math.min(storedWidth, storedHeight);
        boolean audio = prefs.getBoolean("audio_on_off", false);

        File folder = new File(prefs.getString(getString(R.string.pref_folder_key),
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + "/Screen Recorder"));
        folder.mkdirs();
        // The name is the stored prefix, an underscore, the current time in the stored
        // SimpleDateFormat pattern, then ".mp4". Locale.US keeps the digits ASCII.
        outputFile = new File(folder, prefs.getString(getString(R.string.file_prefix_key), "recording") + "_"
                + new SimpleDateFormat(prefs.getString(getString(R.string.file_format_key), "yyyyMMdd_hhmmss"), Locale.US).format(new Date())
                + ".mp4");

        mediaRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs its sources before the output format and its encoders and sizes
            // after it, so audio is split into two blocks around the video settings.
            if (audio) {
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setOutputFile(outputFile.getPath());
            mediaRecorder.setVideoSize(width, height);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            // The setup screen's choices (strings) apply where MainSettingActivity stored none.
            mediaRecorder.setVideoEncodingBitRate(prefs.getInt("value_video_bitrate",
                    Integer.parseInt(prefs.getString(getString(R.string.pref_bitrate_key), "7130317"))));
            mediaRecorder.setVideoFrameRate(prefs.getInt("value_video_frame",
                    Integer.parseInt(prefs.getString(getString(R.string.pref_framerate_key), "30"))));
            if (audio) {
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                // Used only when audio is on; defaults are 128000 bit/s AAC at 44100 Hz.
                mediaRecorder.setAudioEncodingBitRate(prefs.getInt("value_audio_bit_rate", 128000));
                mediaRecorder.setAudioSamplingRate(prefs.getInt("value_audio_rate", 44100));
            }
            // prepare must come before getSurface, and before the projection is asked for, so a
            // failed recorder setup never starts a projection.
            mediaRecorder.prepare();
            mediaProjection = ((MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE)).getMediaProjection(resultCode, data);
            // A projection ended by the system or the user ends the recording too.
            mediaProjection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    stopSelf();
                }
            }, null);
            // The virtual display has the same size as the video and mirrors the screen straight
            // into the recorder's surface.
            virtualDisplay = mediaProjection.createVirtualDisplay("RecorderService", width, height, metrics.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
            mediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            // After a failure, onDestroy still runs the teardown on whatever was set up.
            stopSelf();
            return;
        }
        // Sent only after start succeeded, so listeners never see a start for a recording that
        // failed.
        sendBroadcast(new Intent(ACTION_START));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Done first, so it happens even when no recording was set up.
        unregisterReceiver(stopReceiver);
        if (mediaRecorder == null) {
            return;
        }
        try {
            // The recorder is stopped before the display and the projection are released, so the
            // file is finalised while frames can still arrive.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // Thrown when nothing was recorded; the empty file is left as it is.
            e.printStackTrace();
        }
        mediaRecorder.release();
        if (virtualDisplay != null) {
            virtualDisplay.release();
        }
        if (mediaProjection != null) {
            // Stopping fires the projection's onStop, whose stopSelf has no further effect here.
            mediaProjection.stop();
        }
        // outputFile is set before mediaRecorder, so it is non-null whenever this line is reached.
        MediaScannerConnection.scanFile(this, new String[]{outputFile.getPath()}, null, null);
        sendBroadcast(new Intent(ACTION_STOP));
    }
}

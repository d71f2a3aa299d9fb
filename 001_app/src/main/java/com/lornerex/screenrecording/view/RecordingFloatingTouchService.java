/*
 * Runs a foreground service that shows a floating recording control over other apps. onCreate
 * builds the notification, inflates the control layout into a RecordingFloatingView and wires its
 * clicks. Only when overlay drawing is allowed does it go on to set up window metrics, the timer
 * handler and the broadcast receiver. onStartCommand enters the foreground and attaches the view
 * through FloatingRecordingManager. Start and stop broadcasts set the shared state field, swap the
 * icon and run or cancel the per-second timer, while a tap launches ScreenRecordRequestActivity
 * when stopped or asks RecorderService to stop.
 */
package com.lornerex.screenrecording.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.lornerex.R;
import com.lornerex.screenrecording.activity.ScreenRecordRequestActivity;
import com.lornerex.screenrecording.service.RecorderService;
import com.lornerex.service.LorneRexService;

import app.recording.countdown.FloatingRecordingManager;
import app.utils.SystemUtils;
import app.utils.ToastHelper;
import app.utils.DeviceUtils;
import app.recording.RecordingState;

import app.floating.callback.FloatingViewListener;

public class RecordingFloatingTouchService extends Service implements FloatingViewListener {
    public RecordingFloatingView floatingView;
    public FloatingRecordingManager floatingController;
    public FloatingRecordingManager.ViewConfig params;
    private WindowManager windowManager;
    public DisplayMetrics displayMetrics;

    private StateReceiver stateReceiver;

    /**
     * Only StateReceiver changes this, and the record click reads it to choose between starting
     * the request activity and stopping the recorder.
     */
    private RecordingState state = RecordingState.STOPPED;

    private Notification notification;

    private Handler handler;
    /**
     * Reset to 0 by the start broadcast and advanced by one on each timer tick.
     */
    private int elapsedSeconds;

    // Updates the elapsed time label once per second while recording
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Post-increment shows the current count and then advances it, so the first run
                // shows "00:00" and the next tick "00:01".
                timerText.setText(formatElapsed(elapsedSeconds++));
            } finally {
                // Rescheduling sits in finally so the loop keeps going even if setText throws;
                // only removeCallbacks ends it.
                handler.postDelayed(timerRunnable, 1000);
            }
        }
    };
    private LinearLayout llMain;

    private ImageView ivStart;

    private ImageView ivStop;

    private LinearLayout llStart;

    private TextView timerText;

    @TargetApi(26)
    private void createNotificationChannel() {
        // The id must match the channel id passed to the builder in buildNotification.
        NotificationChannel recordingChannel = new NotificationChannel("recording_channel_01", getString(R.string.str_recording_channel_name), NotificationManager.IMPORTANCE_LOW);
        recordingChannel.setDescription(getString(R.string.str_recording_channel_name));
        recordingChannel.setSound(null, null);
        recordingChannel.enableLights(true);
        recordingChannel.setLightColor(Color.RED);
        recordingChannel.enableVibration(true);
        recordingChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(recordingChannel);
    }

    public void stopFloatingController() {
        // The null check makes this do nothing once onDestroy has cleared the manager.
        if (floatingController != null) {
            floatingController.removeAllViews();
        }
    }


    private Notification buildNotification(boolean enabled) {
        Intent intent = new Intent(this, ScreenRecordRequestActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from outside an
        // activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
        // Channels exist only from API 26, so on older devices the builder gets an empty id and no
        // channel is created.
        String channelId = "";
        if (DeviceUtils.isOreoOrAbove()) {
            createNotificationChannel();
            channelId = "recording_channel_01";
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setContentTitle(getResources().getString(R.string.app_name));
        builder.setTicker((getResources().getString(R.string.app_name)));
        builder.setContentText("Tap to start screen recording");
        builder.setSmallIcon(R.drawable.ic_recording_notification);
        builder.setContentIntent(contentIntent);
        builder.setPriority(3);
        // Ongoing keeps the user from swiping the notification away while the service runs in the
        // foreground.
        builder.setOngoing(true);
        return builder.build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The notification must exist before onStartCommand passes it to startForeground.
        initForegroundNotification();

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent because it is attached to the floating view by the addView
        // call below.
        llMain = (LinearLayout) inflater.inflate(R.layout.recording_floating_view, null, false);
        ivStart = llMain.findViewById(R.id.iv_start);
        ivStop = llMain.findViewById(R.id.iv_stop);
        llStart = llMain.findViewById(R.id.ll_start);
        timerText = llMain.findViewById(R.id.timerText);

        floatingView = new RecordingFloatingView(this);
        floatingView.addView(llMain);

        floatingView.setOnItemClickListener(new RecordingFloatingView.OnItemClickListener() {
            @Override
            public void onRecordClick(RecordingFloatingView floatingView) {
                // Any state other than STOPPED counts as recording, so a tap then sends the stop
                // request.
                if (state == RecordingState.STOPPED) {
                    startRequestActivity();
                } else {
                    stopRecorder();
                }
            }

            @Override
            public void onCloseClick(RecordingFloatingView floatingView) {
                // Hands control back to LorneRexService once this service is stopped.
                stopSelf();
                startService(new Intent(RecordingFloatingTouchService.this, LorneRexService.class));
                ToastHelper.showToastWithDuration(RecordingFloatingTouchService.this, "Quit Screen Recorder", Toast.LENGTH_SHORT);
            }
        });

        floatingController = new FloatingRecordingManager(this, this);

        params = new FloatingRecordingManager.ViewConfig();
        params.alpha = 1F;
        // Without overlay permission, setup stops here and handler and stateReceiver stay null.
        // onStartCommand then stops the service, and onDestroy checks both for null.
        if (!SystemUtils.canDrawOverlays(this)) return;
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        handler = new Handler();

        stateReceiver = new StateReceiver();
        registerStateReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The overlay is detached before the manager reference is dropped, because after that it
        // can no longer be reached.
        stopFloatingController();
        floatingController = null;
        if (handler != null) {
            handler.removeCallbacks(timerRunnable);
        }
        if (stateReceiver != null) {
            unregisterReceiver(stateReceiver);
        }
    }

    @Override
    @TargetApi(16)
    public int onStartCommand(Intent intent, int flags, int startId) {
        // startForeground is called on every start, even one that stops right away, so the service
        // always enters the foreground before it ends.
        startForeground(101, notification);
        if (!SystemUtils.canDrawOverlays(this)) {
            stopForeground(true);
            stopSelf();
            // With START_STICKY the system may restart the service after killing it, with a null
            // intent, which the action check below allows for.
            return START_STICKY;
        } else {
            // If attaching throws, all views are removed and the attach is tried once more. A
            // second exception is not caught here.
            try {
                floatingController.addView(floatingView, params);
                floatingView.setScale(1);
            } catch (Exception e) {
                e.printStackTrace();
                // Clear whatever was attached and try once more
                floatingController.removeAllViews();

                floatingController.addView(floatingView, params);
                floatingView.setScale(1);
            }
            // For the stop action the overlay is attached and then the service stops itself.
            // onDestroy removes the overlay again.
            if (intent != null && intent.getAction() != null && intent.getAction().equals("com.lornerex.foregroundservice.action.stopforeground")) {
                stopForeground(true);
                stopSelf();
            }
            return START_STICKY;
        }
    }

    private void initForegroundNotification() {
        notification = buildNotification(true);
    }

    private void registerStateReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            // onReceive checks only for the start action and treats any other action as stop, so
            // these two filters define both branches.
            intentFilter.addAction("com.assistivetouch.screenrecorder.services.action.startrecording");
            intentFilter.addAction("com.assistivetouch.screenrecorder.services.action.stoprecording");
            registerReceiver(stateReceiver, intentFilter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class StateReceiver extends BroadcastReceiver {
        @SuppressLint("ResourceType")
        @Override
        public void onReceive(Context context, Intent intent) {
            // With the constant on the left, a null action goes to the stop branch instead of
            // throwing.
            if ("com.assistivetouch.screenrecorder.services.action.startrecording".equals(intent.getAction())) {
                state = RecordingState.RECORDING;
                floatingView.setRecordingState(state);

                llStart.setVisibility(View.GONE);
                ivStart.setImageResource(R.drawable.ic_stop_recording);

                elapsedSeconds = 0;
                // Calling run directly shows "00:00" at once, and the runnable then schedules its
                // own ticks one second apart.
                timerRunnable.run();

            } else {
                state = RecordingState.STOPPED;
                floatingView.setRecordingState(state);
                llStart.setVisibility(View.VISIBLE);
                ivStart.setImageResource(R.drawable.ic_start_recording);

                // The handler is non-null here because the receiver is registered only after the
                // handler is created in onCreate.
                handler.removeCallbacks(timerRunnable);
                timerText.setText("Start");

            }
        }
    }

    /**
     * For example, 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown as "01:02:05". 125
     * seconds has no hours and shows "02:05".
     */
    private String formatElapsed(int totalSec) {
        int hours = totalSec / 3600;
        int minutes = (totalSec % 3600) / 60;
        int seconds = totalSec % 60;

        if (hours > 0)
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        else
            return String.format("%02d:%02d", minutes, seconds);
    }

    private void startRequestActivity() {
        Intent intent = new Intent(this, ScreenRecordRequestActivity.class);
        // The new-task flag is needed because a service has no activity task to start into.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void stopRecorder() {
        Intent recorderStopIntent = new Intent(this, RecorderService.class);
        // This only sends the request. The overlay's state and timer change only when a stop
        // broadcast reaches StateReceiver.
        recorderStopIntent.setAction("com.assistivetouch.screenrecorder.services.action.stoprecording");
        startService(recorderStopIntent);
    }

}

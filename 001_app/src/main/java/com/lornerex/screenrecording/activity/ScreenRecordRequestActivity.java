/*
 * Gets screen-capture consent and then starts recording after a short countdown. onCreate checks
 * whether RecorderService is already running and whether MediaProjectionHolder already holds a
 * capture intent. A stored intent goes straight to the countdown. No stored intent opens the
 * system consent dialog under request code 1003, and a running service closes the screen with a
 * toast. onActivityResult stores an accepted result in the holder and shows the countdown. When
 * the countdown ends it starts the service and finishes. Permission outcomes go through
 * permissionCallback, which finishes on denial.
 */
package com.lornerex.screenrecording.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lornerex.screenrecording.R;
import com.lornerex.screenrecording.service.RecorderService;

import app.controls.MediaProjectionHolder;
import app.recording.PermissionCallback;
import app.recording.countdown.CountdownView;

import me.drakeet.support.toast.ToastCompat;

@TargetApi(value = 21)
public class ScreenRecordRequestActivity extends Activity {

    public MediaProjection mediaProjection;
    public MediaProjectionManager projectionManager;
    public ImageView countdownView;
    /**
     * Set in onCreate; both requestOverlayPermission and onRequestPermissionsResult report through
     * it, so any denied result closes this activity.
     */
    public PermissionCallback permissionCallback;

    /**
     * Matches the fully qualified class name against every service ActivityManager lists;
     * Integer.MAX_VALUE puts no cap on how many are listed.
     */
    public final boolean isServiceRunning(Class<?> cls) {
        for (ActivityManager.RunningServiceInfo runningServiceInfo : ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
            if (cls.getName().equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @TargetApi(23)
    public final void requestOverlayPermission() {
        // Before API 23 the overlay permission is granted at install, so granted is reported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The result is reported under request code 1002 in the same form as a runtime
            // permission result, so a denial reaches the finish check in the callback.
            boolean canDrawOverlays = Settings.canDrawOverlays(this);
            if (canDrawOverlays)
                this.permissionCallback.handlePermissionResult(1002, new String[]{"System Windows Permission"}, new int[]{PackageManager.PERMISSION_GRANTED});
            else {
                this.permissionCallback.handlePermissionResult(1002, new String[]{"System Windows Permission"}, new int[]{PackageManager.PERMISSION_DENIED});
            }
        } else {
            this.permissionCallback.handlePermissionResult(1002, new String[]{"System Windows Permission"}, new int[]{PackageManager.PERMISSION_GRANTED});
        }
    }

    /**
     * CountdownView is given the image view and 3. On finish the view is hidden, the service is
     * started with the consent result, and only then does the activity close.
     */
    public final void showCountdown(final int resultCode, final Intent data) {
        CountdownView countdown = new CountdownView(this.countdownView, 3);
        countdown.setListener(new CountdownView.CountdownListener() {
            @Override
            public void onFinished(CountdownView countdownView) {
                ScreenRecordRequestActivity.this.countdownView.setVisibility(View.GONE);
                ScreenRecordRequestActivity.this.startRecorderService(resultCode, data);
                ScreenRecordRequestActivity.this.finish();
            }
        });
        this.countdownView.setVisibility(View.VISIBLE);
        countdown.start();
    }

    /**
     * Passes the consent result code and data intent as extras under these keys, with the
     * start-recording action.
     */
    public final void startRecorderService(int resultCode, Intent data) {
        Intent recorderIntent = new Intent(this, RecorderService.class);
        recorderIntent.setAction("com.assistivetouch.screenrecorder.services.action.startrecording");
        recorderIntent.putExtra("recorder_intent_result", resultCode);
        recorderIntent.putExtra("recorder_intent_data", data);
        startService(recorderIntent);
    }

    /**
     * Left empty, so the back key does not close this screen while the consent dialog or countdown
     * is in progress.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For 1002 the resultCode is ignored, and the overlay permission is checked again
        // directly.
        if (requestCode == 1002)
            requestOverlayPermission();
        else {
            // Only a cancelled consent dialog shows the disclaimer and closes. Any other result,
            // such as RESULT_OK under 1003, is stored in the holder and starts the countdown.
            if (resultCode == Activity.RESULT_CANCELED && requestCode == 1003) {
                ToastCompat.makeText(ScreenRecordRequestActivity.this, getString(R.string.disclaimer_msg), Toast.LENGTH_SHORT).show();
                finish();
            } else {
                MediaProjectionHolder.getInstance(this).setData(resultCode, data);
                showCountdown(resultCode, data);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_record_request_layout);
        countdownView = findViewById(R.id.screen_record_request_countdown_view);
        countdownView.setVisibility(View.GONE);

        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // A denied permission closes the request screen.
        permissionCallback = (requestCode, permissions, grantResults) -> {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) finish();
        };

        // Evaluated once, but the later branches query the service list again. Together the three
        // branches cover every combination of stored intent and running state.
        boolean running = isServiceRunning(RecorderService.class);

        Log.e("XXXXXX", "" + (mediaProjection == null) + " " + isServiceRunning(RecorderService.class));
        // A previously stored capture intent is reused with RESULT_OK, so the user is not asked
        // for consent again.
        if (MediaProjectionHolder.getInstance(this).getIntent() != null && !running)
            showCountdown(Activity.RESULT_OK, MediaProjectionHolder.getInstance(this).getIntent());
        else if (MediaProjectionHolder.getInstance(this).getIntent() == null && !running) {
            startActivityForResult(projectionManager.createScreenCaptureIntent(), 1003);
        } else if (isServiceRunning(RecorderService.class)) {
            ToastCompat.makeText(ScreenRecordRequestActivity.this, "Screen already recording", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The null check covers results that arrive before onCreate has assigned the callback.
        if (this.permissionCallback != null)
            this.permissionCallback.handlePermissionResult(requestCode, permissions, grantResults);
    }

}

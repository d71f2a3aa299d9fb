/*
 * Starts in onCreate, which either reuses a stored projection grant or asks for one and continues
 * in onActivityResult. Both paths end in capture, which mirrors the screen into an ImageReader and
 * waits for the first frame. The frame handler turns that frame into a bitmap, stops the
 * projection, writes the PNG and finishes. finish always reopens the icon activity. The four
 * fields carry the projection objects from capture into the frame handler.
 */
package com.lornerex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;

import app.controls.MediaProjectionHolder;
import app.utils.ToastHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes one screenshot through MediaProjection and saves it as a PNG in Pictures/Screenshots. A
 * grant kept in MediaProjectionHolder is reused; otherwise the capture prompt is shown first.
 */
public class ScreenShotActivity extends Activity {

    public MediaProjectionManager projectionManager;
    public MediaProjection mediaProjection;
    public VirtualDisplay virtualDisplay;
    public ImageReader imageReader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        // The stored intent is passed on with RESULT_OK, because onActivityResult stores an intent
        // only after an OK result.
        Intent data = MediaProjectionHolder.getInstance(this).getIntent();
        if (data != null) {
            capture(Activity.RESULT_OK, data);
        } else {
            // onActivityResult does not look at the request code, so any OK result that reaches
            // this activity is taken as the grant.
            startActivityForResult(projectionManager.createScreenCaptureIntent(), 1003);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A declined or cancelled prompt ends the activity at once, and the overridden finish
        // still brings the icon back.
        if (resultCode != Activity.RESULT_OK) {
            finish();
            return;
        }
        // The grant is stored before it is used, so the next screenshot skips the prompt.
        MediaProjectionHolder.getInstance(this).setData(resultCode, data);
        capture(resultCode, data);
    }

    public void capture(int resultCode, Intent data) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics include the system bars, so the capture covers the whole physical screen.
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        final int width = metrics.widthPixels;
        final int height = metrics.heightPixels;
        mediaProjection = projectionManager.getMediaProjection(resultCode, data);
        // From Android 14 a callback must be registered before the capture starts.
        mediaProjection.registerCallback(new MediaProjection.Callback() {
        }, null);
        // Two buffers let acquireLatestImage drop an older frame while a newer one is queued.
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        virtualDisplay = mediaProjection.createVirtualDisplay("ScreenShotActivity", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
        // The Handler is made on the main thread, so this listener, including the file write, runs
        // on the main thread.
        imageReader.setOnImageAvailableListener(reader -> {
            Image image = reader.acquireLatestImage();
            if (image == null) {
                return;
            }
            // Detaching the listener after the first usable frame makes this a single shot; later
            // frames are never read.
            reader.setOnImageAvailableListener(null, null);
            // Rows may be padded, so the bitmap is as wide as a row and cropped afterwards.
            Image.Plane plane = image.getPlanes()[0];
            Bitmap bitmap = Bitmap.createBitmap(plane.getRowStride() / plane.getPixelStride(), height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(plane.getBuffer());
            image.close();
            // The mirror and the projection are stopped before the file is written, so the rest of
            // the work no longer holds the capture.
            virtualDisplay.release();
            mediaProjection.stop();
            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
            folder.mkdirs();
            File file = new File(folder, "Screenshot_" + System.currentTimeMillis() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(bitmap, 0, 0, width, height).compress(Bitmap.CompressFormat.PNG, 100, out);
                // Scanning adds the new file to the media store so gallery apps list it.
                MediaScannerConnection.scanFile(this, new String[]{file.getPath()}, null, null);
                ToastHelper.showShortToast(this, file.getPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached whether or not the write succeeded, so the activity never stays open.
            finish();
        }, new Handler());
    }

    /**
     * Every exit brings the floating icon back, as RequestPermissionActivity does.
     */
    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish on every exit path, whether the prompt was declined, the capture
        // succeeded or the write failed.
        startActivity(new Intent(this, ShowIconActivity.class));
    }
}

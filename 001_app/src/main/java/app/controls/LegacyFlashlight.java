/*
 * Drives the flash as a torch through the older Camera API, keeping one opened camera and its
 * parameters between calls. setEnabled records the requested state and starts a task. Switching on
 * opens the camera and starts a preview in doInBackground, then sets torch mode in onPostExecute
 * on the main thread. Switching off does nothing in the background, then in onPostExecute sets the
 * flash off and releases the camera. release also clears torchOn and nulls camera, so the next
 * switch-on reopens it.
 */
package app.controls;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;

import java.io.IOException;

// Using Camera.
public class LegacyFlashlight implements WirelessController {

    /**
     * Non-null only between a successful open and release; both torch methods return early while
     * it is null.
     */
    public Camera camera;
    public Camera.Parameters cameraParameters;
    public boolean torchOn = false;

    @Override
    public boolean isEnabled() {
        return torchOn;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The flag is set before the task runs, so isEnabled reflects the request at once; a failed
        // open clears it again.
        if(enabled) {
            setTorchOn(true);
            new FlashOnTask().execute();
        } else {
            setTorchOn(false);
            new FlashOffTask().execute();
        }
    }

    @Override
    public void release() {
        // Stops the preview, closes the camera and drops the reference; calling it again with no
        // camera does nothing.
        if(camera != null) {
            try {
                camera.stopPreview();
                setTorchOn(false);
            } catch (Exception ignored) {
            }
            camera.release();
            camera = null;
        }
    }

    public final boolean openCamera() {
        if (camera == null) {
            try {
                // Camera.open throws a RuntimeException when the camera is in use or missing; the
                // outer catch turns that into false. A failure after the open releases the camera.
                camera = Camera.open();
                cameraParameters = camera.getParameters();
                try {
                    // On Nexus models a dummy preview texture is attached before the preview starts.
                    if (Build.MODEL.contains("Nexus")) {
                        camera.setPreviewTexture(new SurfaceTexture(0));
                    }
                } catch (IOException ioe){
                    ioe.printStackTrace();
                    release();
                    return false;
                }
                camera.startPreview();
                return true;
            } catch (RuntimeException e) {
                release();
                return false;
            }
        }

        // When the camera is already open this returns false, so FlashOnTask skips turnOnTorch and
        // a repeated switch-on leaves the torch as it is.
        return false;
    }

    public void turnOnTorch(){
        if(camera == null || cameraParameters == null) return;
        try {
            cameraParameters
                    .setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(cameraParameters);
        } catch (RuntimeException ignored) {
        }
    }

    public void turnOffTorch() {
        if(camera == null || cameraParameters == null) return;

        try {

                cameraParameters
                        .setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(cameraParameters);

        } catch (RuntimeException ignored) {
        }

        // Turning the torch off also frees the camera, so each on/off cycle opens it anew.
        release();
    }

    public void setTorchOn(boolean torchOn) {
        this.torchOn = torchOn;
    }

    public class FlashOnTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        public Boolean doInBackground(Void... voids) {
            // Opening happens off the main thread; the parameter change waits for onPostExecute.
            return openCamera();
        }

        @Override
        public void onPostExecute(Boolean opened) {
            super.onPostExecute(opened);
            if (!opened) {
                return;
            }
            turnOnTorch();
        }
    }

    public class FlashOffTask extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            turnOffTorch();
        }
    }

}

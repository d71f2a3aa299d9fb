/*
 * Switches the flash on and off through CameraManager.setTorchMode, which needs API 23, without
 * opening a camera device. setEnabled updates torchOn right away and starts a task whose
 * onPostExecute calls turnOnTorch or turnOffTorch on the main thread. A failed switch-on clears
 * torchOn, while a failed switch-off is ignored and torchOn stays false.
 */
package app.controls;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.AsyncTask;
import android.os.Build;

import app.utils.ToastHelper;

@TargetApi(Build.VERSION_CODES.M)
public class TorchFlashlight implements WirelessController {

    public CameraManager cameraManager;
    public boolean torchOn = false;

    /**
     * Kept so the camera service can be fetched again when cameraManager is null, and so the error
     * toast can be shown.
     */
    public Context context;

    public TorchFlashlight(Context context) {
        this.context = context;
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    @Override
    public boolean isEnabled() {
        return torchOn;
    }

    @Override
    public void setEnabled(boolean enabled) {
        if(enabled) {
            setTorchOn(true);
            new TorchOnTask().execute();
        } else {
            setTorchOn(false);
            new TorchOffTask().execute();
        }
    }

    /**
     * Nothing is held open here, since the torch is driven only by setTorchMode calls.
     */
    @Override
    public void release() {
        // do nothing..
    }

    public void turnOnTorch() {

        if(cameraManager == null) {
            cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        }

        try {
            // Only the first camera id is used. An empty list or a camera without a flash throws,
            // which lands in the generic catch and shows the toast; CameraAccessException stays
            // silent. Either way the torch is off, so torchOn is cleared again.
            String[] cameraIdList = cameraManager.getCameraIdList();
            String cameraId = cameraIdList[0];
            cameraManager.setTorchMode(cameraId, true);
        } catch (CameraAccessException ignored) {
            setTorchOn(false);
        } catch (Exception e) {
            setTorchOn(false);
            ToastHelper.showShortToast(context, "Does not have a flash");
        }
    }

    public void turnOffTorch() {

        if(cameraManager == null) {
            cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        }

        // Failures are swallowed; setEnabled has already cleared torchOn before this runs.
        try {
            String[] cameraIdList = cameraManager.getCameraIdList();
            String cameraId = cameraIdList[0];
            cameraManager.setTorchMode(cameraId, false);
        } catch (Exception ignored) {}
    }

    public void setTorchOn(boolean torchOn) {
        this.torchOn = torchOn;
    }

    public class TorchOnTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        public Boolean doInBackground(Void... voids) {
            // Always true, so onPostExecute always goes on to turnOnTorch; the background step has
            // no work of its own.
            return true;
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

    public class TorchOffTask extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // As with switching on, this runs on the main thread once the empty background step
            // finishes.
            turnOffTorch();
        }
    }
}

/*
 * Keeps one process-wide holder for an Intent that is handed in through setData and read back
 * through getIntent. getInstance builds the holder from the first context it sees. Whenever the
 * caller passes a LorneRexService, getInstance also hands that service to attachService.
 */
package app.controls;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;

import com.lornerex.service.LorneRexService;

public class MediaProjectionHolder {

    public Intent intent;
    public static MediaProjectionHolder instance;

    public MediaProjectionHolder(Context context) {
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    public static MediaProjectionHolder getInstance(Context context) {
        if(instance == null)
            instance = new MediaProjectionHolder(context);

        if(context instanceof LorneRexService)
            instance.attachService((LorneRexService) context);

        return instance;
    }

    public void attachService(LorneRexService service) {
    }

    public Intent getIntent() {
        return this.intent;
    }

    public void setData(int resultCode, Intent intent) {
        // resultCode is not kept; only the intent is stored, and it replaces any earlier one.
        this.intent = intent;
    }

}

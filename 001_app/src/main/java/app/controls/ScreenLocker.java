/*
 * Locks the device in one of two ways, and each way first sends the user to grant the access it
 * needs. With turnOffScreen it needs write-settings permission and then starts ScreenOffActivity.
 * Otherwise it locks through device policy when LorneRexDeviceAdminReceiver is an active admin, or
 * starts DeviceAdminActivity to request that.
 */
package app.controls;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.utils.SystemUtils;

import com.lornerex.activity.DeviceAdminActivity;
import com.lornerex.activity.ScreenOffActivity;
import com.lornerex.service.LorneRexDeviceAdminReceiver;

public class ScreenLocker {

    public DevicePolicyManager devicePolicyManager;
    public ComponentName adminComponent;
    public Context context;

    public ScreenLocker(Context context) {
        this.context = context;
    }

    public void lockScreen(boolean turnOffScreen) {
        if(turnOffScreen) {
            if(!SystemUtils.canWriteSettings(context)) {
                // Without the permission nothing is locked on this call; the user must grant it
                // and trigger the lock again.
                SystemUtils.openWriteSettings(context);
            } else {
                Intent intent = new Intent(context, ScreenOffActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else {
            devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            adminComponent = new ComponentName(context,
                    LorneRexDeviceAdminReceiver.class);

            if (devicePolicyManager.isAdminActive(adminComponent)) {
                try {
                    devicePolicyManager.lockNow();
                } catch (SecurityException e) {
                    // lockNow can still throw if the admin lacks the force-lock policy, and the
                    // lock is then skipped.
                    e.printStackTrace();
                }
            } else {
                Intent intent = new Intent(context, DeviceAdminActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }
}

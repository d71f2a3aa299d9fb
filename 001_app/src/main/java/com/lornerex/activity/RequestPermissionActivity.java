/*
 * Requests the one runtime permission named in the "permission_extra" extra under code 15, then
 * finishes when the answer arrives. If write-storage access is granted, it first opens
 * ScreenShotActivity; a denial shows a toast. Its finish override launches ShowIconActivity on
 * every finish.
 */
package com.lornerex.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import app.utils.ToastHelper;

public class RequestPermissionActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent!=null){
            String permission =intent.getStringExtra("permission_extra");
            // With no usable extra nothing is requested, so no answer arrives and the activity
            // does not finish by itself.
            if (permission!=null && permission!="") {
                ActivityCompat.requestPermissions(this, new String[]{permission}, 15 /* request code */);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Case 15 has no break, so after either branch control falls into default and the
            // activity finishes; other codes finish at once.
            case 15: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permissions[0] is checked only after a grant, so only write-storage access
                    // leads to ScreenShotActivity.
                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0])) {
                        Intent restart = new Intent(this, ScreenShotActivity.class);
                        restart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(restart);
                    }
                } else {
                    ToastHelper.showToastWithDuration(RequestPermissionActivity.this,"Permission request was denied", Toast.LENGTH_SHORT);
                }
            }
            default:{
                finish();
            }
        }

    }

    @Override
    public void finish() {
        super.finish();
        startActivity(new Intent(RequestPermissionActivity.this, ShowIconActivity.class));
    }
}

/*
 * Shows the terms dialog and acts on the user's choice. Accept starts the foreground service and
 * finishes. Reject opens the system screen for adding a device administrator with request code
 * 1000. onActivityResult then starts the service for that code whatever the result code is.
 * Dismissing the dialog also finishes the activity.
 */
package com.lornerex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.lornerex.R;
import com.lornerex.service.LorneRexDeviceAdminReceiver;
import com.lornerex.service.LorneRexService;

import app.dialog.TermsDialog;

public class DeviceAdminActivity extends Activity {

	public void startForegroundService() {
		Intent svcIntent = new Intent(this, LorneRexService.class);
		svcIntent.setAction("com.lornerex.foregroundservice.action.startforeground");
		startService(svcIntent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Dialog dialog = new TermsDialog(this, new TermsDialog.TermsListener() {
			@Override
			public void onAccept() {
				startForegroundService();
				finish();
			}

			@Override
			public void onReject() {
				Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
				intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(DeviceAdminActivity.this, LorneRexDeviceAdminReceiver.class));
				intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.text_device_admin_desc));
				// The explanation string is shown on the system admin screen. Whatever the user
				// picks there, onActivityResult goes on the same way.
				startActivityForResult(intent, 1000);
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		dialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1000) {
			startForegroundService();
			finish();
		}
	}
}

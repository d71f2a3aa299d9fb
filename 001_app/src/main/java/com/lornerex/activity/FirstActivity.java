package com.lornerex.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.lornerex.service.LorneRexService;

import app.prefs.PreferenceStore;
import app.utils.SystemUtils;

public class FirstActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Check if our app version is larger than last version to see first run
		int lastVersionCode = PreferenceStore.getInstance(this).getInt("last_version_code", 0);
		// The current version code is fixed at 323 and written back below. A first install
		// (default 0) or any older stored code counts as a first run.
		int currentVersionCode = 323;
		boolean firstRun = lastVersionCode < currentVersionCode;
		PreferenceStore.getInstance(this).putIntAsync("last_version_code", currentVersionCode);
		// The More tab's night mode holds only for the process that set it; a new start brings it back
		if (PreferenceStore.getInstance(this).getBoolean("night_mode", false))
			AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
		// Start the service directly only when it is not a first run, the service is stopped and overlays are allowed; otherwise open the splash screen
		if (!SystemUtils.isAggressiveOemBrand() || firstRun || isServiceRunning(LorneRexService.class) || !SystemUtils.canDrawOverlays(this)) {
			// The splash screen also opens when the OEM brand check is false, regardless of the
			// other conditions.
			finish();
			Intent intent = new Intent(FirstActivity.this, SplashActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			// Reached only on an aggressive OEM brand, not a first run, with the service stopped
			// and overlays allowed.
			Intent svcIntent = new Intent(this, LorneRexService.class);
			svcIntent.setAction("com.lornerex.foregroundservice.action.startforeground");
			// On API 26 and up this starts a foreground service, which must call startForeground
			// shortly after starting.
			ContextCompat.startForegroundService(this, svcIntent);

			this.finish();
		}
	}

	public final boolean isServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
		// On API 26 and up this lists only the caller's own services, which is enough for checking
		// LorneRexService.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}

/*
 * Shows a notice that can only be left through its continue button, because onBackPressed is
 * empty. Tapping continue finishes the activity and saves isAccept as true, asynchronously. Before
 * the layout loads, attachBaseContext applies the saved-language override on API 26 and up.
 */
package com.lornerex.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lornerex.R;

import app.prefs.PreferenceStore;

import java.util.Locale;

public class DeviceAdminNoticeActivity extends AppCompatActivity {

	@Override
	public void attachBaseContext(Context base) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Configuration configuration = base.getResources().getConfiguration();
			if (SplashActivity.language == null) {
				SplashActivity.language = PreferenceStore.getInstance(base).getString("key_language", "");
			}
			if (SplashActivity.language.equals("zh"))
				configuration.setLocale(Locale.SIMPLIFIED_CHINESE);
			else if (SplashActivity.language.equals("zh-rTW"))
				configuration.setLocale(Locale.TRADITIONAL_CHINESE);
			else if (!SplashActivity.language.isEmpty())
				configuration.setLocale(new Locale(SplashActivity.language));

			base = base.createConfigurationContext(configuration);
		}
		super.attachBaseContext(base);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_admin_notice);
		findViewById(R.id.continue_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// This still runs after finish(), because finish only schedules the close.
				PreferenceStore.getInstance(DeviceAdminNoticeActivity.this).putBooleanAsync("isAccept", true);
			}
		});
	}

	@Override
	public void onBackPressed() {
	}
}

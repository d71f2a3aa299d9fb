/*
 * Loads the saved speed, size and opacity from the application object into three radio buttons and
 * two seek bars, and writes each change back. Speed uses two scales: the click handlers pass 0 to
 * 2 to applySpeed, while the application stores 1 to 3. So onCreate shifts the stored value down
 * by one and applySpeed shifts it back up. Seek bar values are saved only when a drag ends. Ads
 * and an animated image are shown unless MainActivity.purchased is set.
 */
package com.lornerex.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lornerex.LorneRexApplication;
import com.lornerex.R;
import com.lornerex.service.LorneRexService;
import com.facebook.ads.NativeAdLayout;

import app.prefs.PreferenceStore;
import app.ui.anim.ActivityTransitions;
import app.utils.FacebookAdHelper;
import app.utils.NativeAdHelper;
import app.utils.StartAppHelper;
import app.utils.SystemUtils;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Edits the floating button's animation speed, size and opacity. Each change is stored on the
 * application and sent to LorneRexService if it is running.
 */
public class DisplaySettingActivity extends AppCompatActivity {

	public LorneRexApplication app;
	public ViewGroup containerLayout;
	/**
	 * Maps the stored speed 1 to 3 to its label text. It is filled in onCreate before the first
	 * applySpeed call, which reads it.
	 */
	public HashMap<Integer, String> speedLabels = new HashMap<Integer, String>();
	public TextView speedLabel;
	public RadioButton slowRadio, mediumRadio, fastRadio;
	public SeekBar sizeSeekBar;
	public SeekBar opacitySeekBar;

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
	public void onBackPressed() {
		super.onBackPressed();
		ActivityTransitions.applyExitTransition(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display_setting);
		containerLayout = findViewById(R.id.banner_container);
		containerLayout.setOnClickListener(buttonListener);
		app = (LorneRexApplication) getApplicationContext();
		// A static flag read once here; if it changes while this screen is open, the ad block is
		// not updated.
		if (!MainActivity.purchased) {
			NativeAdLayout nativeAdLayout = findViewById(R.id.native_ad_container);
			ViewGroup ad_choices_container = findViewById(R.id.ad_choices_container);
			ViewGroup mrec_fb_admob_container = findViewById(R.id.admob_native_ad_container);
			ShimmerLayout shimmerLayout = findViewById(R.id.shimmer_layout);
			FacebookAdHelper.loadNativeAd(this, nativeAdLayout, ad_choices_container, mrec_fb_admob_container, shimmerLayout);
			NativeAdHelper.loadNativeAdWithShimmer(this, ad_choices_container, mrec_fb_admob_container, shimmerLayout);
			ArrayList<ShimmerLayout> shimmerLayoutList = new ArrayList<>();
			shimmerLayoutList.add(shimmerLayout);
			// StartAppHelper gets the same shimmer view as the other two helpers, wrapped in a
			// one-element list.
			StartAppHelper.loadMrec(this, mrec_fb_admob_container, shimmerLayoutList);
			containerLayout.setVisibility(View.VISIBLE);

			ImageView freeImg = findViewById(R.id.free_img);

			AnimationDrawable freeDrawable = (AnimationDrawable) freeImg.getDrawable();
			freeDrawable.start();
		} else {
			findViewById(R.id.ads_lay).setVisibility(View.GONE);
			containerLayout.setVisibility(View.GONE);
		}
		speedLabels.put(1, this.getString(R.string.text_snail));
		speedLabels.put(2, this.getString(R.string.text_tortoise));
		speedLabels.put(3, this.getString(R.string.text_hare));

		findViewById(R.id.back_button).setOnClickListener(buttonListener);
		findViewById(R.id.slow_speed_layout).setOnClickListener(buttonListener);
		findViewById(R.id.medium_speed_layout).setOnClickListener(buttonListener);
		findViewById(R.id.fast_speed_layout).setOnClickListener(buttonListener);

		speedLabel = findViewById(R.id.speed_label);
		sizeSeekBar = findViewById(R.id.size_seekbar);
		opacitySeekBar = findViewById(R.id.opacity_seekbar);

		sizeSeekBar.setOnSeekBarChangeListener(seekBarListener);
		opacitySeekBar.setOnSeekBarChangeListener(seekBarListener);
		slowRadio = findViewById(R.id.slow_speed_radio);
		mediumRadio = findViewById(R.id.medium_speed_radio);
		fastRadio = findViewById(R.id.fast_speed_radio);
		int speed = app.getAnim();
		int size = app.getSize();
		int opacity = app.getAlpha();

		// The static flag is refreshed before the startup applySpeed, so that call sees whether the
		// service runs now.
		MainActivity.serviceRunning = SystemUtils.isServiceRunning(this, LorneRexService.class);
		// -1 means no speed is stored, so applySpeed(1) checks medium and stores 2. A stored 3
		// becomes applySpeed(2), which checks fast and stores 3 again.
		if (speed == -1)
			applySpeed(1);
		else
			applySpeed(speed - 1);
		// setProgress here saves nothing, since only onStopTrackingTouch saves. An unset size
		// shows 50 and an unset opacity shows 35, but neither is stored.
		if (size == -1)
			sizeSeekBar.setProgress(50);
		else
			sizeSeekBar.setProgress(size);
		if (opacity == -1)
			opacitySeekBar.setProgress(35);
		else
			opacitySeekBar.setProgress(opacity);
	}

	/**
	 * speed is 0 for slow, 1 for medium or 2 for fast. It stores speed + 1, looks up the label
	 * with that same key, checks exactly one radio button and sends the update action. Any other
	 * value changes no radio button.
	 */
	public final void applySpeed(int speed) {
		app.setAnim(speed + 1);
		speedLabel.setText(speedLabels.get(speed + 1));
		if (speed == 0) {
			slowRadio.setChecked(true);
			mediumRadio.setChecked(false);
			fastRadio.setChecked(false);
		} else if (speed == 1) {
			slowRadio.setChecked(false);
			mediumRadio.setChecked(true);
			fastRadio.setChecked(false);
		} else if (speed == 2) {
			slowRadio.setChecked(false);
			mediumRadio.setChecked(false);
			fastRadio.setChecked(true);
		}
		// Also runs once from onCreate, so opening the screen sends a speed update whenever the
		// service is running.
		sendServiceAction("com.lornerex.foregroundservice.action.update.animspeed");
	}

	public void sendServiceAction(String action) {
		// Both checks must pass. If the service is stopped or overlays are not allowed, the change
		// is only stored on the application.
		if (MainActivity.serviceRunning && SystemUtils.canDrawOverlays(this)) {
			Intent svcIntent = new Intent(this, LorneRexService.class);
			svcIntent.setAction(action);
			startService(svcIntent);
		}
	}

	public View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.slow_speed_layout:
					applySpeed(0);
					break;
				case R.id.medium_speed_layout:
					applySpeed(1);
					break;
				case R.id.fast_speed_layout:
					applySpeed(2);
					break;
				case R.id.back_button:
					finish();
					ActivityTransitions.applyExitTransition(DisplaySettingActivity.this);
					break;
				case R.id.banner_container:
					// The banner container doubles as a button that opens the store through
					// MainActivity.
					MainActivity.openBoosterStore(DisplaySettingActivity.this);
					break;
			}
		}
	};

	public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Saving only when the drag ends gives one write and one service update per gesture,
			// not one per progress step.
			switch (seekBar.getId()) {
				case R.id.size_seekbar:
					app.setSize(seekBar.getProgress());
					sendServiceAction("com.lornerex.foregroundservice.action.update.size");
					break;
				case R.id.opacity_seekbar:
					app.setAlpha(seekBar.getProgress());
					sendServiceAction("com.lornerex.foregroundservice.action.update.opacity");
					break;
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		// Left empty, so the setProgress calls in onCreate neither save nor send anything.
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}
	};
}

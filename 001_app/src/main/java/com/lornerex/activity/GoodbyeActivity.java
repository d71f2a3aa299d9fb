/*
 * Shows a short goodbye screen with a fade-and-scale animation and closes itself after two seconds
 * through a delayed Handler task. Pressing back cancels that pending close. On destroy, it asks
 * the Facebook ad helper to load an ad and releases the interstitial holders. The locale is set up
 * the same way as in the other activities.
 */
package com.lornerex.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lornerex.R;

import app.prefs.PreferenceStore;
import app.utils.InterstitialAdHolder;
import app.utils.InterstitialAdManager;
import app.utils.FacebookAdHelper;

import java.util.Locale;

public class GoodbyeActivity extends AppCompatActivity {
  /**
   * The handler and the task are kept as fields so that onBackPressed can remove the same callback
   * that onCreate posted.
   */
  public Handler handler;
  public Runnable closeTask;

  @Override
  public void attachBaseContext(Context newBase) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      Resources res = newBase.getResources();
      Configuration config = res.getConfiguration();
      if (SplashActivity.language == null) {
        SplashActivity.language =
          PreferenceStore.getInstance(newBase).getString("key_language", "");
      }
      if (SplashActivity.language.equals("zh")) {
        config.setLocale(Locale.SIMPLIFIED_CHINESE);
        newBase = newBase.createConfigurationContext(config);
      } else if (SplashActivity.language.equals("zh-rTW")) {
        config.setLocale(Locale.TRADITIONAL_CHINESE);
        newBase = newBase.createConfigurationContext(config);
      } else if (!SplashActivity.language.isEmpty()) {
        config.setLocale(new Locale(SplashActivity.language));
        newBase = newBase.createConfigurationContext(config);
      }
    }
    super.attachBaseContext(newBase);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    if (handler != null && closeTask != null) {
      // Back has already finished the activity, so the delayed task is removed to stop it from
      // calling finish() a second time.
      handler.removeCallbacks(closeTask);
    }
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    this.setContentView(R.layout.activity_goodbye);
    Animation startAnimation = AnimationUtils.loadAnimation(this, R.anim.lazyswipe_guide_fade_scale_in);
    findViewById(R.id.ll_free).startAnimation(startAnimation);
    handler = new Handler();
    closeTask = new Runnable() {
      @Override
      public void run() {
        finish();
      }
    };
    // Closes the screen 2000 ms after it is created.
    handler.postDelayed(closeTask, 2000);

  }


  @Override
  public void onDestroy() {
    // The ad helpers are called before super.onDestroy, while the activity is still valid.
    FacebookAdHelper.loadAd();
    InterstitialAdHolder.destroyInterstitial();
    InterstitialAdManager.releaseInterstitials();
    super.onDestroy();
  }
}

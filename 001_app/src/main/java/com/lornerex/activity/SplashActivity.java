/*
 * Splash screen that applies a saved language, starts remote config, and after a delay opens
 * MainActivity. When LockPreferences reports its main flag as set, the delay is 500 ms. Otherwise
 * the delay is 3350 ms, and the interstitial ads, the card ads and the ad list from remote config
 * are loaded during the wait.
 */
package com.lornerex.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;

import com.lornerex.R;

import ads.feed.AdManager;
import app.ui.anim.ActivityTransitions;
import app.items.ActionItems;
import app.prefs.LockPreferences;
import app.prefs.PreferenceStore;
import app.utils.InterstitialAdManager;
import app.utils.CardInterstitialManager;
import app.utils.RemoteConfigManager;

import java.util.Locale;

public class SplashActivity extends AppCompatActivity {
    public static String language;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        language = LockPreferences.getInstance(SplashActivity.this).getString("key_language", "");
        // An empty stored language skips both the locale change and the item refresh, leaving the
        // current locale in place.
        if (!"".equals(language)) {
            PreferenceStore.getInstance(SplashActivity.this).putStringAsync("key_language", language);
            Locale locale = new Locale(language);
             Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            // Only "zh" and "zh-rTW" map to the library's simplified and traditional Chinese
            // locales. Any other code, for example "fr", goes through new Locale(language).
            if (language.equals("zh")) {
                conf.locale = Locale.SIMPLIFIED_CHINESE;
            } else if (language.equals("zh-rTW")) {
                conf.locale = Locale.TRADITIONAL_CHINESE;
            } else {
                conf.locale = locale;
            }
            res.updateConfiguration(conf, dm);
            // This is called after updateConfiguration, so it gets resources that already use the
            // chosen locale.
            ActionItems.initItems(SplashActivity.this, res);
        }
        // This runs before the ad setup below, which reads "ad_item_list" and "ad_full_timeshow"
        // through RemoteConfigManager.getInstance().
        RemoteConfigManager.initRemoteConfig(this);
        setContentView(R.layout.activity_splash);
        int delayMillis = 3350;
        if (LockPreferences.getInstance(this).isMainFlagSet()) {
            delayMillis = 500;
        } else  {
            InterstitialAdManager.loadSecondInterstitial(this);
            AdManager.parseAds(RemoteConfigManager.getInstance().getConfig().getString("ad_item_list"));
            CardInterstitialManager.loadInterstitial(this, RemoteConfigManager.getInstance().getConfig().getLong("ad_full_timeshow"));
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    SplashActivity.this.startActivity(new Intent(SplashActivity.this, MainActivity.class));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                SplashActivity.this.finish();
                ActivityTransitions.applySlideTransition(SplashActivity.this);
            }
        }, delayMillis);
    }
}

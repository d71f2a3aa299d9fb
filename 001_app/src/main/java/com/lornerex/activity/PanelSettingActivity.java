/*
 * Shows a settings screen with paged settings content, a back button and, for non-premium users, a
 * store button, banner and native ads and an animated banner image. It reads
 * MainActivity.purchased once at creation to choose between those two layouts. It also resets
 * MainActivity.serviceRunning from the service's real state, so MainActivity.sendServiceAction
 * works from a current flag. The locale override matches MainActivity's and shares
 * SplashActivity.language.
 */
package com.lornerex.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.lornerex.R;
import com.lornerex.service.LorneRexService;

import app.prefs.PreferenceStore;
import app.ui.anim.ActivityTransitions;
import app.utils.NativeAdHelper;
import app.utils.FacebookAdHelper;
import app.utils.SystemUtils;

import app.core.adapter.SettingsPagerAdapter;

import java.util.Locale;

public class PanelSettingActivity extends AppCompatActivity {
    public ViewPager viewPager;
    public SettingsPagerAdapter pagerAdapter;
    /**
     * Shown only to non-premium users; a click opens the store listing through
     * MainActivity.openAppStore.
     */
    public ViewGroup storeButton;

    /**
     * Shared by the back and store buttons; clicks from any other id are ignored.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.back_home:
                    finish();
                    // The exit transition is applied after finish so it animates this screen's
                    // departure.
                    ActivityTransitions.applyExitTransition(PanelSettingActivity.this);
                    return;
                case R.id.btn_store:
                    MainActivity.openAppStore(PanelSettingActivity.this);
                    return;
            }
        }
    };

    /**
     * Same language handling as MainActivity: the stored language is read once if unset and
     * applied on API 26 and up.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        Context context = newBase;
        Resources res;
        Configuration configuration;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            res = newBase.getResources();
            configuration = res.getConfiguration();
            if (SplashActivity.language==null) {
                SplashActivity.language = PreferenceStore.getInstance(newBase).getString("key_language", "");
            }
            if (SplashActivity.language.equals("zh")) {
                configuration.setLocale(Locale.SIMPLIFIED_CHINESE);
            } else if (SplashActivity.language.equals("zh-rTW")) {
                configuration.setLocale(Locale.TRADITIONAL_CHINESE);
            } else if (!SplashActivity.language.isEmpty()) {
                configuration.setLocale(new Locale(SplashActivity.language));
            }
            context = newBase.createConfigurationContext(configuration);
        }
        super.attachBaseContext(context);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_panel);
        storeButton = findViewById(R.id.btn_store);
        storeButton.setOnClickListener(clickListener);

        // Ad loading and the banner animation run only for non-premium users.
        if (!MainActivity.purchased){
            FacebookAdHelper.loadBannerAd(this,findViewById(R.id.banner_view),findViewById(R.id.banner_container));
            NativeAdHelper.loadNativeAdWithLayout(this, 1, null);
            storeButton.setVisibility(View.VISIBLE);
            ImageView bannerImg = findViewById(R.id.banner_animation);
            // The cast requires the banner image's drawable to be an AnimationDrawable; start then
            // runs its frames.
            AnimationDrawable frameAnimation =
                    (AnimationDrawable) bannerImg.getDrawable();
            frameAnimation.start();
        }else {
            storeButton.setVisibility(View.GONE);
        }
        viewPager = findViewById(R.id.pager_content);
        pagerAdapter = new SettingsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        findViewById(R.id.back_home).setOnClickListener(clickListener);
        // Resets the shared flag from the running-service check, overriding whatever the start and
        // stop helpers last set.
        MainActivity.serviceRunning = SystemUtils.isServiceRunning(this, LorneRexService.class);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityTransitions.applyExitTransition(this);
    }
}

/*
 * Shows a completion dialog that plays a check animation, then a celebration animation, with an
 * optional ad block below. setupViews reads the main flag from LockPreferences into removeAds.
 * That flag decides whether ads load at creation and what happens when the check animation ends.
 * While the check animation plays, animating is true and the back key does nothing; when it ends,
 * the done layout takes its place. With removeAds set, the close button is hidden and the activity
 * finishes itself 1750 ms later; otherwise it stays open until the user closes it.
 */
package com.lornerex.activity;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.lornerex.R;
import com.facebook.ads.NativeAdLayout;

import app.prefs.LockPreferences;
import app.prefs.PreferenceStore;
import app.ui.anim.ActivityTransitions;
import app.utils.FacebookAdHelper;
import app.utils.NativeAdHelper;
import app.utils.StartAppHelper;

import java.util.Locale;

public class CleanDoneDialogActivity extends AppCompatActivity implements View.OnClickListener {

    public LottieAnimationView checkAnimation, celebrationAnimation;
    public ViewGroup doneLayout, adContainer, closeButton;

    /**
     * Alias of this activity, passed to the preferences and ad helpers in setupViews.
     */
    public Activity hostActivity = this;

    /**
     * animating is set by the check animation's listener and read by onBackPressed; removeAds is
     * set once in setupViews and read both there and in that listener.
     */
    public boolean animating, removeAds;

    @Override
    public void attachBaseContext(Context base) {

        // The saved language is applied only on API 26 and up. The value is cached in the static
        // SplashActivity.language, so prefs are read once per process. "zh" and "zh-rTW" map to
        // the simplified and traditional Chinese locales; any other code goes to new Locale as is,
        // and an empty one (none chosen) keeps the device's locale.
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
    public void finish() {
        super.finish();
        // The close button and the timed auto-close both come through here, so both get the
        // transition.
        ActivityTransitions.applyEnterTransition(this);
    }

    @Override
    public void onBackPressed() {
        if (!animating) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Outside touches do not dismiss this dialog-styled window. It closes only through the
        // close button, the back key once animating is false, or the timed finish.
        setFinishOnTouchOutside(false);
        // Window features must be requested before setContentView, which is why this line comes
        // first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_clean_completed);
        setupViews();
    }

    public final void setupViews() {

        removeAds = LockPreferences.getInstance(hostActivity).isMainFlagSet();

        checkAnimation = findViewById(R.id.cleaned_check_anim);
        celebrationAnimation = findViewById(R.id.celebration_anim);

        doneLayout = findViewById(R.id.cleaning_done);
        adContainer = findViewById(R.id.ad_container);

        // The done layout stays hidden until the check animation ends and swaps it in.
        doneLayout.setVisibility(View.GONE);
        closeButton = findViewById(R.id.close_dialog);
        closeButton.setOnClickListener(this);

        checkAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                // Hides the check mark and reveals the done layout, then starts the celebration
                // animation in it.
                checkAnimation.setVisibility(View.GONE);
                doneLayout.setVisibility(View.VISIBLE);
                celebrationAnimation.playAnimation();
                if (removeAds) {
                    closeButton.setVisibility(View.GONE);
                    // The 1750 ms delay gives the celebration time to play before the activity
                    // closes on its own.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1750);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) { }

            @Override
            public void onAnimationRepeat(Animator animation) { }
        });

        // All three ad helpers are given the same container, mrec_fb_admob_container, and only the
        // second one also gets the native layout and the ad-choices view. preloadAds is called
        // before the first load, and null is passed where a list of shimmer views could go.
        if (!removeAds) {
            adContainer.setVisibility(View.VISIBLE);

            NativeAdLayout nativeAdLayout = findViewById(R.id.native_ad_container);
            ViewGroup ad_choices_container = findViewById(R.id.ad_choices_container);
            ViewGroup mrec_fb_admob_container = findViewById(R.id.admob_native_ad_container);

            NativeAdHelper.preloadAds(hostActivity);
            NativeAdHelper.loadNativeAd(hostActivity, true, mrec_fb_admob_container);
            FacebookAdHelper.loadNativeAdWithPlacement(hostActivity, "YOUR_PLACEMENT_ID", nativeAdLayout, ad_choices_container, mrec_fb_admob_container, null);
            StartAppHelper.loadMrec(this, mrec_fb_admob_container, null);
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_dialog:
                finish();
                break;
        }
    }
}

/*
 * Shows a completion screen: onCreate hides the finished_junk view and keeps the content hidden
 * while ad units load for non-purchased users. It then tints the animation view, sets the done
 * text, plays the animation and fades the content in. onClick maps pairs of ids to closing,
 * sharing, or closing followed by an "ACTION_APP" or "ACTION_CLEAN" broadcast.
 */
package com.lornerex.booster;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.lornerex.R;
import com.lornerex.activity.MainActivity;
import com.facebook.ads.NativeAdLayout;

import app.utils.InterstitialAdManager;
import app.utils.NativeAdHelper;
import app.utils.FacebookAdHelper;
import app.utils.StartAppHelper;
import app.utils.SystemUtils;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.ArrayList;

public class AlreadyBoostActivity extends AppCompatActivity {

    public LottieAnimationView lottieView;
    public ViewGroup contentLayout;

    /**
     * Each action has two ids, so either control triggers it. finish is called first and the
     * action string is broadcast after it; bt_done only closes.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.home:
            case R.id.homeBt:
                finish();
                sendBroadcast(new Intent("ACTION_APP"));
                break;
            case R.id.rate:
            case R.id.rateBt:
                SystemUtils.shareApp(AlreadyBoostActivity.this);
                break;
            case R.id.free_ram:
            case R.id.cleanBt:
                finish();
                sendBroadcast(new Intent("ACTION_CLEAN"));
                break;
            case R.id.bt_done:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booster_done_activity);

        findViewById(R.id.finished_junk).setVisibility(View.GONE);

        contentLayout = findViewById(R.id.content);
        // Hidden here and shown only at the end of onCreate, together with the fade.
        contentLayout.setVisibility(View.GONE);
        lottieView = findViewById(R.id.animation_view);

        // Each helper gets the same ad containers and shimmer view and is called in turn without
        // waiting for the others.
        if (!MainActivity.purchased) {
            NativeAdLayout fbMediaView = findViewById(R.id.fb_mediav_view);
            ViewGroup adsLayout = findViewById(R.id.ad_layout);
            ViewGroup adViewSmall = findViewById(R.id.fb_ad_view_small);
            ShimmerLayout shimmerViewContainer = findViewById(R.id.shimmer_view_container);
            FacebookAdHelper.loadNativeAd(this, fbMediaView, adsLayout, adViewSmall, shimmerViewContainer);
            NativeAdHelper.loadNativeAdWithShimmer(this, adsLayout, adViewSmall, shimmerViewContainer);
            // loadMrec takes a list of shimmer layouts, so the single container is wrapped in one.
            ArrayList<ShimmerLayout> shimmerLayouts = new ArrayList<ShimmerLayout>();
            shimmerLayouts.add(shimmerViewContainer);
            StartAppHelper.loadMrec(this, adViewSmall, shimmerLayouts);
            InterstitialAdManager.loadInterstitialIfNeeded(this);
        }

        // Same view as lottieView; LottieAnimationView is an ImageView, so the multiply filter
        // tints what the animation draws.
        ImageView img = findViewById(R.id.animation_view);
        int color = getResources().getColor(R.color.color_boost_animate);
        img.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        ((TextView)findViewById(R.id.tv_done)).setText(R.string.system_clean);
        lottieView.playAnimation();
        // Made visible before the fade starts so the animation can be seen.
        contentLayout.setVisibility(View.VISIBLE);
        contentLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_anim));
    }
}

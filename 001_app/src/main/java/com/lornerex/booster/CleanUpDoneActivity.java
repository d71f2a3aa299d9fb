/*
 * Shows the outcome of a clean-up in stages. onCreate reads the freed size from the "size" extra,
 * fills the size texts and animates the circular progress bar towards full over 2000 ms. When that
 * animator ends, the clean icon is replaced by the done icon and its animation starts. When that
 * animation ends, an interstitial is offered to non-purchased users. onClose runs when the ad
 * closes or when none is shown; it swaps the clean-up layout for the done layout, plays the tick
 * animation and fades in the bottom content. Static getters let the anonymous listeners reach the
 * view fields.
 */
package com.lornerex.booster;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.lornerex.R;
import com.lornerex.activity.MainActivity;
import com.lornerex.datamodel.OnAdsCloseListener;
import com.lornerex.view.HoloCircularProgressBar;
import com.facebook.ads.NativeAdLayout;

import app.utils.InterstitialAdManager;
import app.utils.NativeAdHelper;
import app.utils.FacebookAdHelper;
import app.utils.StartAppHelper;
import app.utils.SystemUtils;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.ArrayList;

public class CleanUpDoneActivity
        extends AppCompatActivity
        implements View.OnClickListener {
    /**
     * Replaced by each animateProgress call.
     */
    public ObjectAnimator progressAnimator;

    public TextView sizeText;
    public TextView unitText;
    public TextView doneText;
    public HoloCircularProgressBar progressBar;
    public ViewGroup cleanLayout;
    public ViewGroup adContainer;
    public ViewGroup doneLayout;
    public ViewGroup bottomLayout;
    public LottieAnimationView lottieView;
    public ImageView cleanIcon;
    public ImageView doneIcon;
    public Animation iconAnimation;

    /**
     * ObjectAnimator drives "progress" by name, so the view must expose setProgress(float).
     * Progress runs from 0 to targetProgress over duration milliseconds; 1.0f means a full ring.
     */
    public final void animateProgress(final HoloCircularProgressBar progressView, Animator.AnimatorListener listener, final float targetProgress, int duration) {
        this.progressAnimator = ObjectAnimator.ofFloat(progressView, "progress", new float[]{0.0f, targetProgress});
        this.progressAnimator.setDuration(duration);
        this.progressAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Sets the exact target at the end so the ring stops there whatever the last
                // update value was.
                progressView.setProgress(targetProgress);
                // doneIcon and iconAnimation are assigned later in onCreate than this animator is
                // started. They are ready here because this callback runs on a later frame, after
                // onCreate has returned.
                CleanUpDoneActivity.getCleanIcon(CleanUpDoneActivity.this).setVisibility(View.GONE);
                CleanUpDoneActivity.getDoneIcon(CleanUpDoneActivity.this).setVisibility(View.VISIBLE);
                CleanUpDoneActivity.getDoneIcon(CleanUpDoneActivity.this).startAnimation(CleanUpDoneActivity.getIconAnimation(CleanUpDoneActivity.this));
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
        // An optional caller listener is added alongside the built-in one; null adds none.
        if (listener != null) {
            this.progressAnimator.addListener(listener);
        }
        this.progressAnimator.reverse();
        this.progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Pushes each animated float into the bar, so the ring follows the animator frame
                // by frame.
                progressView.setProgress(((Float) animation.getAnimatedValue()).floatValue());
            }
        });
        // The marker is placed at the final value.
        progressView.setMarkerProgress(targetProgress);
        // Started only after the listeners and the marker are in place, so the first frames reach
        // all of them.
        this.progressAnimator.start();
    }

    /**
     * Back closes the screen directly with finish.
     */
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View view) {
        // home and homeBt finish and then broadcast "ACTION_APP"; newJunk and finished_junk finish
        // and then broadcast "ACTION_BOOST". rate shares the app, bt_done only closes, and other
        // ids do nothing.
        switch (view.getId()) {
            default: {
                break;
            }
            case R.id.home:
            case R.id.homeBt: {
                finish();
                this.sendBroadcast(new Intent("ACTION_APP"));
                break;
            }
            case R.id.rate:
            case R.id.rateBt: {
                SystemUtils.shareApp(this);
                break;
            }
            case R.id.newJunk:
            case R.id.finished_junk: {
                finish();
                this.sendBroadcast(new Intent("ACTION_BOOST"));
                break;
            }
            case R.id.bt_done: {
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_jd_clean_up_done);

        // Each ad helper gets the same containers and shimmer view; nothing here waits for them.
        if (!MainActivity.purchased) {
            NativeAdLayout fbMediaView = findViewById(R.id.fb_mediav_view);
            ViewGroup adsLayout = findViewById(R.id.ad_layout);
            ViewGroup adViewSmall = findViewById(R.id.fb_ad_view_small);
            ShimmerLayout shimmerViewContainer = findViewById(R.id.shimmer_view_container);
            FacebookAdHelper.loadNativeAd(this, fbMediaView, adsLayout, adViewSmall, shimmerViewContainer);
            NativeAdHelper.loadNativeAdWithShimmer(this, adsLayout, adViewSmall, shimmerViewContainer);
            ArrayList<ShimmerLayout> shimmerLayouts = new ArrayList<ShimmerLayout>();
            shimmerLayouts.add(shimmerViewContainer);
            StartAppHelper.loadMrec(this, adViewSmall, shimmerLayouts);
            InterstitialAdManager.loadInterstitialIfNeeded(this);
        }

        this.cleanIcon = this.findViewById(R.id.clean_icon);
        this.cleanIcon.setImageResource(R.drawable.ad);
        this.progressBar = this.findViewById(R.id.circle_progress);
        // A full ring over 2000 ms; its end triggers the icon swap and, through iconAnimation, the
        // ad and the done screen.
        this.animateProgress(this.progressBar, null, 1.0f, 2000);
        this.progressBar.setMarkerProgress(1.0f);
        this.cleanLayout = this.findViewById(R.id.clean_up_content);
        this.adContainer = this.findViewById(R.id.bottom_layout_container);
        this.doneLayout = this.findViewById(R.id.done_layout);
        this.bottomLayout = this.findViewById(R.id.content);
        // The extra is required and must hold a number and a unit separated by a space. "12.5 MB"
        // gives size "12.5", unit text "MB Freed" and done text "Freed 12.5 MB". A missing extra
        // throws NullPointerException, and one with no space throws
        // ArrayIndexOutOfBoundsException.
        String sizeWithUnit = this.getIntent().getStringExtra("size");
        String size = sizeWithUnit.split(" ")[0];
        String unit = sizeWithUnit.split(" ")[1];
        this.sizeText = this.findViewById(R.id.size);
        this.unitText = this.findViewById(R.id.unit);
        this.sizeText.setText(size);
        this.unitText.setText(unit + " Freed");
        this.doneText = this.findViewById(R.id.tv_done);
        this.doneText.setText("Freed " + sizeWithUnit);
        this.doneText.setTextColor(this.getResources().getColor(R.color.color_second_text));
        this.doneIcon = this.findViewById(R.id.done_icon);
        this.iconAnimation = AnimationUtils.loadAnimation(this, R.anim.done_anim);
        AnimationUtils.loadAnimation(this, R.anim.done_fade_anim);
        this.lottieView = findViewById(R.id.animation_view);
        // The tick animation is loaded here but only played in onClose.
        this.lottieView.setAnimation(R.raw.done_tick);

        // The bottom content stays hidden until onClose fades it in.
        this.bottomLayout.setVisibility(View.GONE);
        // Set in onCreate, before the progress end starts iconAnimation, so the handler is in
        // place when that animation finishes.
        this.iconAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                OnAdsCloseListener listener = new OnAdsCloseListener() {
                    @Override
                    public void onClose() {
                        // Runs once the interstitial closes, or straight away when none is shown;
                        // the ad container is revealed only for non-purchased users.
                        CleanUpDoneActivity.getCleanLayout(CleanUpDoneActivity.this).setVisibility(View.GONE);
                        CleanUpDoneActivity.getDoneLayout(CleanUpDoneActivity.this).setVisibility(View.VISIBLE);
                        if (!MainActivity.purchased)
                            CleanUpDoneActivity.getAdContainer(CleanUpDoneActivity.this).setVisibility(View.VISIBLE);
                        CleanUpDoneActivity.getLottieView(CleanUpDoneActivity.this).playAnimation();
                        // Made visible before the fade starts so the fade can be seen.
                        CleanUpDoneActivity.getBottomLayout(CleanUpDoneActivity.this).setVisibility(View.VISIBLE);
                        CleanUpDoneActivity.getBottomLayout(CleanUpDoneActivity.this).startAnimation(AnimationUtils.loadAnimation(CleanUpDoneActivity.this, R.anim.fade_anim));
                    }
                };

                if (!MainActivity.purchased) {
                    // FacebookAdHelper is tried first and InterstitialAdManager second. If neither
                    // reports showing an ad, onClose runs at once. Purchased users go straight to
                    // onClose.
                    if (!FacebookAdHelper.showInterstitialAd(listener))
                        if (!InterstitialAdManager.showInterstitial(listener))
                            listener.onClose();
                } else {
                    listener.onClose();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        // Colours the size text and the progress ring; the ring background and its progress use
        // separate shades.
        this.sizeText.setTextColor(this.getResources().getColor(R.color.color_second_text));
        this.progressBar.setProgressBackgroundColor(this.getResources().getColor(R.color.color_dark_blue1));
        this.progressBar.setProgressColor(this.getResources().getColor(R.color.color_dark_blue3));
        ((TextView) this.findViewById(R.id.txt_title)).setText(R.string.optimize);
        this.findViewById(R.id.free_ram).setVisibility(View.GONE);
        this.findViewById(R.id.title).setBackgroundColor(this.getResources().getColor(R.color.jd_color_white));
        ((TextView) this.findViewById(R.id.newJunk)).setTextColor(this.getResources().getColor(R.color.jd_color_white));

        // clean_icon, done_icon and the Lottie view share one dark blue multiply tint.
        ImageView img = findViewById(R.id.clean_icon);
        int color = getResources().getColor(R.color.color_dark_blue3);
        img.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        img = findViewById(R.id.done_icon);
        img.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        img = findViewById(R.id.animation_view);
        img.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        // Both icons get the same background, so swapping them keeps the backdrop.
        findViewById(R.id.clean_icon).setBackgroundResource(R.drawable.google_drawer_phone_back_icon);
        findViewById(R.id.done_icon).setBackgroundResource(R.drawable.google_drawer_phone_back_icon);
    }

    /**
     * These getters read the fields at call time, so they return null before onCreate assigns
     * them.
     */
    public static ViewGroup getCleanLayout(CleanUpDoneActivity activity) {
        return activity.cleanLayout;
    }

    public static ViewGroup getDoneLayout(CleanUpDoneActivity activity) {
        return activity.doneLayout;
    }

    public static ViewGroup getAdContainer(CleanUpDoneActivity activity) {
        return activity.adContainer;
    }

    public static LottieAnimationView getLottieView(CleanUpDoneActivity activity) {
        return activity.lottieView;
    }

    public static ViewGroup getBottomLayout(CleanUpDoneActivity activity) {
        return activity.bottomLayout;
    }

    public static ImageView getCleanIcon(CleanUpDoneActivity activity) {
        return activity.cleanIcon;
    }

    public static ImageView getDoneIcon(CleanUpDoneActivity activity) {
        return activity.doneIcon;
    }

    public static Animation getIconAnimation(CleanUpDoneActivity activity) {
        return activity.iconAnimation;
    }
}

/*
 * Shows full-screen house ads in rotation. showNextAd puts the next AdManager.ads entry into the
 * static currentAd and starts InterstitialAdActivity, which reads that ad, the duration and the
 * listener from static fields. The activity fills in the icon, banner and text, logs a show event
 * and runs a countdown; the close button and back are ignored until the countdown ends or the ad
 * is clicked. A click opens the ad's store page and ends the countdown early, and finishing calls
 * the listener's onClosed. Because the fields are static, the latest constructor or setListener
 * call applies to every instance.
 */
package com.att.cardadlibrary.fullscreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import com.lornerex.R;
import ads.feed.AdManager;
import ads.listener.AdCallback;
import ads.cardad.feed.model.AdItem;
import com.bumptech.glide.Glide;

public class InterstitialAd {
    /**
     * The activity reads this in onCreate and finishes at once when it is null.
     */
    public static AdItem currentAd;
    /**
     * In seconds; the constructor stores 5 for any value of 0 or less.
     */
    public static long displayDuration;
    /**
     * Next position in AdManager.ads. It wraps to 0 once it reaches the list size, which a newly
     * parsed, shorter list may already be below.
     */
    public static int adIndex;
    /**
     * Receives onClosed each time the activity finishes.
     */
    public static AdCallback listener;
    public Context context;

    public static class InterstitialAdActivity extends Activity {
        /**
         * Shared by all instances; onCreate resets it to false, and the end of the countdown or an
         * ad click sets it to true.
         */
        public static boolean canClose;
        public ProgressBar timerBar;
        public ValueAnimator countdownAnimator;

        public static boolean isCanClose() {
            return canClose;
        }

        public static boolean setCanClose(boolean canClose) {
            InterstitialAdActivity.canClose = canClose;
            return canClose;
        }

        public ImageView closeButton;

        /**
         * The close area does nothing until closing is allowed. Any ad element opens the store
         * page for the ad's package name, logs a click, ends the countdown and allows closing.
         */
        public View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == R.id.close_container) {
                    if (isCanClose()) {
                        finish();
                    }
                } else if (id == R.id.icon || id == R.id.banner || id == R.id.title || id == R.id.des || id == R.id.bt_cta ||
                        id == R.id.tvDownload || id == R.id.tvStar || id == R.id.gp_logo || id == R.id.ivDownload || id == R.id.ivStar) {
                    // A missing handler for the store link is caught and printed, so the click is
                    // still logged and closing is still unlocked.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getCurrentAd().getPackageName())));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    FirebaseAnalytics.getInstance(InterstitialAdActivity.this)
                            .logEvent("click_house_ad_interstitial", null);
                    // end() jumps the animation to its final value and runs onAnimationEnd, which
                    // swaps the timer bar for the close button.
                    if (getCountdownAnimator(InterstitialAdActivity.this) != null)
                        getCountdownAnimator(InterstitialAdActivity.this).end();
                    setCanClose(true);
                }
            }
        };

        /**
         * Back does nothing while the countdown runs.
         */
        @Override
        public void onBackPressed() {
            if (isCanClose()) {
                super.onBackPressed();
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // With no current ad the activity closes at once, and finish still notifies the
            // listener.
            if (getCurrentAd() == null) {
                finish();
                return;
            }

            // A square banner selects the square layout; otherwise the wide layout is used.
            if (getCurrentAd().getBannerSquare() == null)
                setContentView(R.layout.activity_interstitial);
            else
                setContentView(R.layout.activity_interstitial_square);
            FirebaseAnalytics.getInstance(InterstitialAdActivity.this)
                    .logEvent("show_house_ad_interstitial", null);

            canClose = false;
            closeButton = findViewById(R.id.close);
            findViewById(R.id.close_container).setOnClickListener(clickListener);
            timerBar = findViewById(R.id.barTimer);
            ImageView icon = findViewById(R.id.icon);
            ImageView banner = findViewById(R.id.banner);
            TextView title = findViewById(R.id.title);
            TextView des = findViewById(R.id.des);
            TextView btCta = findViewById(R.id.bt_cta);
            TextView tvDownloads = findViewById(R.id.tvDownload);
            TextView tvStar = findViewById(R.id.tvStar);
            icon.setOnClickListener(clickListener);
            banner.setOnClickListener(clickListener);
            title.setOnClickListener(clickListener);
            des.setOnClickListener(clickListener);
            btCta.setOnClickListener(clickListener);
            // Download and star views may be absent from the layout; only when both exist are they
            // and their icons wired up and filled in.
            if (tvDownloads != null && tvStar != null) {
                tvDownloads.setOnClickListener(clickListener);
                tvStar.setOnClickListener(clickListener);
                tvDownloads.setText(formatCount(getCurrentAd().getDownloads()));
                // Stars are stored in tenths, so a value of 45 shows as 4.5.
                tvStar.setText(String.format("%.1f", (((float) getCurrentAd().getStars()) / 10)));
                findViewById(R.id.gp_logo).setOnClickListener(clickListener);
                findViewById(R.id.ivStar).setOnClickListener(clickListener);
                findViewById(R.id.ivDownload).setOnClickListener(clickListener);

            }

            title.setText(getCurrentAd().getTitle());
            des.setText(getCurrentAd().getDescription());
            Glide.with(this)
                    .load(getCurrentAd().getIcon())
                    .into(icon);
            if (getCurrentAd().getBannerSquare() == null) {
                Glide.with(this)
                        .load(getCurrentAd().getBanner())
                        .into(banner);
            } else {
                Glide.with(this)
                        .load(getCurrentAd().getBannerSquare())
                        .into(banner);
            }

            // The countdown starts once the views exist, because it hides the close button and
            // drives the timer bar.
            startCountdown(getDisplayDuration());

            View bottomContainer = findViewById(R.id.bottom_container);
            if (bottomContainer != null) {
                Animation bottomUp = AnimationUtils.loadAnimation(this,
                        R.anim.bottom_in);
                bottomContainer.startAnimation(bottomUp);
            }
        }

        /**
         * Uses integer division in the largest unit reached. 2,500,000 gives "2", the
         * R.string.million text and "+". 500 gives "500+".
         */
        public final String formatCount(long downloadCount) {
            if (downloadCount >= 1000000000) {
                return (downloadCount / 1000000000) + " " + getString(R.string.billion) + "+";
            } else if (downloadCount >= 1000000) {
                return (downloadCount / 1000000) + " " + getString(R.string.million) + "+";
            } else if (downloadCount >= 1000) {
                return (downloadCount / 1000) + " " + getString(R.string.thousand) + "+";
            } else {
                return (downloadCount) + "+";
            }
        }

        /**
         * Every finish, including the close button and the missing-ad path, reaches onClosed.
         */
        @Override
        public void finish() {
            super.finish();
            if (getListener() != null) {
                getListener().onClosed();
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // A screen recreated by rotation starts its own countdown, so this one's ends here.
            if (countdownAnimator != null) countdownAnimator.cancel();
        }

        /**
         * The bar runs from 100 down to 0 over the given number of seconds: 5 gives 5000 ms, and
         * at half that time the eased value is 50, so the bar shows 50.
         */
        public final void startCountdown(long duration) {
            timerBar.setMax(100);
            timerBar.setProgress(100);
            timerBar.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
            countdownAnimator = ValueAnimator.ofInt(0, 100);
            countdownAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            countdownAnimator.setDuration(duration * 1000);
            countdownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int value = 100 - (int) valueAnimator.getAnimatedValue();
                    getTimerBar(InterstitialAdActivity.this).setProgress(value);
                }
            });
            countdownAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Runs whether the countdown ends naturally or is forced by end(); closing is
                    // allowed and the close button replaces the bar.
                    setCanClose(true);
                    getTimerBar(InterstitialAdActivity.this).setVisibility(View.GONE);
                    getCloseButton(InterstitialAdActivity.this).setVisibility(View.VISIBLE);
                }
            });
            countdownAnimator.start();
        }

        public static ValueAnimator getCountdownAnimator(InterstitialAdActivity activity) {
            return activity.countdownAnimator;
        }

        public static ProgressBar getTimerBar(InterstitialAdActivity activity) {
            return activity.timerBar;
        }

        public static ImageView getCloseButton(InterstitialAdActivity activity) {
            return activity.closeButton;
        }
    }

    /**
     * The context is per instance, but the duration is static, so each new instance changes what
     * any later activity reads.
     */
    public InterstitialAd(Context context, long displayDuration) {
        this.context = context;
        if (displayDuration > 0)
            this.displayDuration = displayDuration;
        else
            this.displayDuration = 5;
    }

    public static long getDisplayDuration() {
        return displayDuration;
    }

    public static AdCallback getListener() {
        return listener;
    }

    public static AdItem getCurrentAd() {
        return currentAd;
    }

    /**
     * Wraps the index before reading, then advances it: with 3 ads, an index of 3 becomes 0, shows
     * ads[0] and leaves the index at 1. Returns false when there are no ads or the entry is null,
     * and a null entry still advances the index.
     */
    public boolean showNextAd() {
        if (AdManager.hasAds()) {
            if (adIndex >= AdManager.ads.size())
                adIndex = 0;
            currentAd = AdManager.ads.get(adIndex++);
            if (currentAd != null) {
                context.startActivity(new Intent(context, InterstitialAdActivity.class));
                return true;
            }
        }
        return false;
    }

    public void setListener(AdCallback listener) {
        this.listener = listener;
    }

}

/*
 * Shows the finish screen after a phone boost. A circular progress bar fills from 0 to 1 over 2000
 * ms. Its end hides the booster icon, shows a check icon and starts a fade. The fade's end shows
 * the result panels, first trying an interstitial ad for users who have not purchased. On Oreo and
 * later, a background task kills the background processes of other non-system apps and shows each
 * app's label; on older versions the freed size passed in the intent is shown instead. Views and
 * animations are kept in fields because listeners created in onCreate read them later, when
 * animations end.
 */
package com.lornerex.booster;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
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
import java.util.List;

public class PhoneBoostDoneActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView iconView;
    public ImageView checkIcon;

    public ViewGroup firstPanel;
    public ViewGroup secondPanel;
    public ViewGroup resultPanel;
    public ViewGroup thirdPanel;
    public LottieAnimationView animationView;
    public HoloCircularProgressBar progressBar;


    public Animation fadeAnimation;
    public TextView scanningText;
    public TextView sizeText, optimizeLabel, freedText;

    /**
     * Holds the most recent progress animator; each animateProgress call replaces it with a new
     * one.
     */
    public
    ObjectAnimator progressAnimator;

    /**
     * Animates the bar's "progress" property from 0 to the given value over duration ms, pushing
     * each animated value into the bar through the update listener. The end listener reads
     * iconView, checkIcon and fadeAnimation, so these fields must be set before the run ends.
     * onCreate assigns them after calling this, which works because they are read only when the
     * 2000 ms run is over. A caller's listener, if not null, is added after the internal one.
     */
    public final void animateProgress(final HoloCircularProgressBar progressBarView, final Animator.AnimatorListener listener, final float progress, final int duration) {
        progressAnimator = ObjectAnimator.ofFloat(progressBarView, "progress", 0, progress);
        progressAnimator.setDuration(duration);
        progressAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the run ends, the bar is set to its target and the icons swap.
                // fadeAnimation on the check icon then hands over to the listener set in onCreate,
                // which reveals the result panels.
                progressBarView.setProgress(progress);
                iconView.setVisibility(View.GONE);
                checkIcon.setVisibility(View.VISIBLE);
                checkIcon.startAnimation(fadeAnimation);



            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        if (null != listener) {
            progressAnimator.addListener(listener);
        }

        progressAnimator.reverse();

        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progressBarView.setProgress(((Float) (animation.getAnimatedValue())).floatValue());
            }
        });
        // The marker is placed at the target value, so it shows where the fill will stop.
        progressBarView.setMarkerProgress(progress);

        progressAnimator.start();
    }


    /**
     * Walks all installed applications on a worker thread, killing background processes and
     * publishing each app's label so the UI thread can show which app is being handled.
     */
    public class KillAppsTask extends AsyncTask<Void, String, Void> {

        @Override
        public Void doInBackground(Void... params) {
            PackageManager packageManager = getApplicationContext().getPackageManager();
            List<ApplicationInfo> appsList = packageManager.getInstalledApplications(PackageManager.GET_META_DATA | PackageManager.GET_SHARED_LIBRARY_FILES | PackageManager.GET_UNINSTALLED_PACKAGES);

            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

            for (ApplicationInfo appInfo : appsList) {
                String packageName = appInfo.packageName;
                // Skips apps with the system flag set and this app itself, so only other user apps
                // are touched.
                if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 1 && !packageName.equals(getPackageName())) {
                    String appName = appInfo.loadLabel(packageManager).toString();
                    activityManager.killBackgroundProcesses(packageName);
                    // Publishing after the kill means the label shown is always an app that has
                    // just been handled.
                    publishProgress(appName);
                    try {
                        // The pause paces the label updates so each one can be read; for example,
                        // 50 matching apps take at least 5 seconds.
                        Thread.sleep(100); // Sleep for 100 milliseconds
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);

        }

        @Override
        public void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            scanningText.setVisibility(View.VISIBLE);
            scanningText.setText(values[0]);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_done_boost);
        // Native, MREC and interstitial ads are requested only for users who have not purchased;
        // the interstitial loaded here is the one the fade listener later tries to show.
        if (!MainActivity.purchased)
        {
            NativeAdLayout nativeAdLayout = findViewById(R.id.nativeAdContainer);
            ViewGroup nativeAdContainer = findViewById(R.id.admob_unified_container2);
            ViewGroup nativeAdContainer_facebook = findViewById(R.id.nativeAdContainer_facebook);
            ShimmerLayout shimmerLayout = findViewById(R.id.masterShimmerLayout);

            FacebookAdHelper.loadNativeAd(this, nativeAdLayout, nativeAdContainer, nativeAdContainer_facebook, shimmerLayout);
            NativeAdHelper.loadNativeAdWithShimmer(this, nativeAdContainer, nativeAdContainer_facebook, shimmerLayout);

            List<ShimmerLayout> shimmerLayouts = new ArrayList<>();
            shimmerLayouts.add(shimmerLayout);
            StartAppHelper.loadMrec(this,nativeAdContainer_facebook,shimmerLayouts);
            InterstitialAdManager.loadInterstitialIfNeeded(this);
        }
        sizeText = findViewById(R.id.input);
        optimizeLabel = findViewById(R.id.optimizeName);
        scanningText = findViewById(R.id.mScanningText);
        freedText = findViewById(R.id.freedText);

        freedText.setTextColor(getResources().getColor(R.color.samsung_blue));
        // Gọi hàm kill app đang chạy ở background
        if (SystemUtils.isAtLeastOreo()) {
            // On Oreo and later no freed size is shown: the size view is hidden and the kill
            // task's app labels fill the scanning text instead.
            new KillAppsTask().execute();
            sizeText.setVisibility(View.GONE);
            optimizeLabel.setText("Optimize");
        } else {
            // Get the size sent from the previous activity
            String size = getIntent().getStringExtra("size");
            // When the previous screen sent no "size" extra, the current value from
            // SystemUtils.freeMemory is used; for example an extra of "120" gives "Freed 120 MB
            // RAM".
            if (size == null) {
                size = "" + SystemUtils.freeMemory(this, false);
            }
            sizeText.setText("" + size);

            freedText.setText("Freed " + size + " MB RAM");
        }

        Animation scanningAnimation = AnimationUtils.loadAnimation(this, R.anim.mini_rotate);
        iconView = findViewById(R.id.booster_icon);
        progressBar = findViewById(R.id.circle_progress_view);

        // Starts the 0→1 fill over 2000 ms with no extra listener; the rest of the screen flow
        // hangs off this animation's end.
        animateProgress(progressBar, null, 1, 2000);
        progressBar.setMarkerProgress(1);


        // Get references to views
        firstPanel = findViewById(R.id.firstPanel);
        secondPanel = findViewById(R.id.secundPanel);
        resultPanel = findViewById(R.id.resultPanel);
        thirdPanel = findViewById(R.id.upcomingPanel);
        checkIcon = findViewById(R.id.check);

        // Load animations
        fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        Animation descAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_up);
        animationView = findViewById(R.id.animation_view);


        // Set initial visibility
        thirdPanel.setVisibility(View.GONE);

        // Set animation listener
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
               // Reveals the results: it hides the progress panel, shows the result and upcoming
               // panels, and plays the Lottie animation. It runs either when an interstitial
               // closes or directly when no ad is shown.
               OnAdsCloseListener adsCloseListener = () -> {
                    // Update UI after ads closed
                    firstPanel.setVisibility(View.GONE);
                    resultPanel.setVisibility(View.VISIBLE);
                    // The second panel is shown only for users who have not purchased.
                    if (!MainActivity.purchased)
                    {
                        secondPanel.setVisibility(View.VISIBLE);
                    }
                    animationView.playAnimation();
                    thirdPanel.setVisibility(View.VISIBLE);
                   Animation appsAnimation = AnimationUtils.loadAnimation(PhoneBoostDoneActivity.this, R.anim.descendo);
                   thirdPanel.startAnimation(appsAnimation);
                };

                // Show interstitial ad before updating UI
                if (!MainActivity.purchased) {
                    // The FacebookAdHelper interstitial is tried first, then InterstitialAdManager.
                    // If neither shows an ad, the callback is invoked here so the panels still
                    // appear.
                    if (!FacebookAdHelper.showInterstitialAd(adsCloseListener))
                    {
                        if (!InterstitialAdManager.showInterstitial(adsCloseListener))
                        {
                            adsCloseListener.onClose();
                        }
                    }
                }else {
                    // Purchased users skip every interstitial and see the results as soon as the
                    // fade ends.
                    adsCloseListener.onClose();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // The boost button is hidden on this screen, since the boost has already run.
        View btnBoost = findViewById(R.id.btnBoost);
        btnBoost.setVisibility(View.GONE);
        findViewById(R.id.appBar).setBackgroundColor(getResources().getColor(R.color.white));
        ((TextView)findViewById(R.id.txtClean)).setTextColor(getResources().getColor(R.color.white));
        //tint icon
        ((ImageView)findViewById(R.id.booster_icon)).setColorFilter(getResources().getColor(R.color.samsung_blue), PorterDuff.Mode.MULTIPLY);
        ((ImageView)findViewById(R.id.check)).setColorFilter(getResources().getColor(R.color.samsung_blue), PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public void onClick(View v) {
        // Both app-list views and both clean views close this screen and broadcast an action
        // string; share opens the share flow and leaves the screen open.
        switch (v.getId()) {
            case R.id.btnApps:
            case R.id.txtApps:
                finish();
                sendBroadcast(new Intent("ACTION_APP") );
                break;

            //Back
            case R.id.btnBack:
                finish();
                break;

            case R.id.txtClean:
            case R.id.btnClean:
                finish();
                sendBroadcast(new Intent("ACTION_CLEAN") );
                break;
            case R.id.btnShare:
            case R.id.txtShare:
                SystemUtils.shareApp(this);
                break;
        }
    }
}

/*
 * Loads app-open ads and shows one when the whole process comes to the foreground. The constructor
 * registers the manager for two kinds of events: per-activity callbacks, which keep
 * currentActivity set to the latest started or resumed activity, and the process lifecycle, whose
 * ON_START calls showAdIfAvailable. A loaded ad is held in appOpenAd together with its load time
 * and counts as available for four hours. When a shown ad is dismissed it is cleared and a new
 * load starts. The static showingAd flag blocks a second show while one ad is on screen.
 */
package com.lornerex.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.lornerex.LorneRexApplication;
import com.lornerex.activity.ChargeScreenDialog;
import com.lornerex.activity.CleanDoneDialogActivity;
import com.lornerex.activity.SplashActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    public static boolean showingAd = false;
    public final LorneRexApplication application;
    public AppOpenAd appOpenAd = null;
    public AppOpenAd.AppOpenAdLoadCallback loadCallback;
    public Activity currentActivity;
    public long loadTime = 0;

    public AppOpenManager(LorneRexApplication application) {

        this.application = application;
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    public void loadAd() {

        if (isAdAvailable()) {
            return;
        }

        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                appOpenAd = ad;
                loadTime = (new Date()).getTime();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
            }

        };
        AdRequest request = createAdRequest();
        // Unless the app reports a store install, no load is issued, so appOpenAd stays null and
        // isAdAvailable keeps returning false.
        if (!LorneRexApplication.installedFromStore) return;
        AppOpenAd.load(application,
                "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                loadCallback);
    }

    public final AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    public boolean isAdAvailable() {
        // Example: an ad loaded at T is available at T+3h59m, but at exactly T+4h the difference
        // equals 14,400,000 ms and the strict comparison returns false.
        return appOpenAd != null && wasLoadedWithin(4);
    }

    public final boolean wasLoadedWithin(long numHour) {
        // loadTime starts at 0, but appOpenAd is null until the first load, so isAdAvailable
        // returns false before the age matters.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return dateDifference < (numMilliSecondsPerHour * numHour);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable();
    }

    public void showAdIfAvailable() {

        // On these three activities no ad is shown; a load is only made sure of, so an ad can be
        // ready the next time the app comes to the foreground.
        if (currentActivity instanceof SplashActivity
                || currentActivity instanceof CleanDoneDialogActivity
                || currentActivity instanceof ChargeScreenDialog) {
            loadAd();
        } else {
            if (!showingAd && isAdAvailable()) {
                FullScreenContentCallback fullScreenContentCallback =
                        new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Clearing the ad before calling loadAd matters, because loadAd
                                // returns at once while an ad is still available and would
                                // otherwise fetch nothing new.
                                appOpenAd = null;
                                showingAd = false;
                                loadAd();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                showingAd = true;
                            }
                        };
                appOpenAd.show(currentActivity, fullScreenContentCallback);

            } else {
                loadAd();
            }
        }
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        currentActivity = null;
    }
}

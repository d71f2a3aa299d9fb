/*
 * Keeps one reusable interstitial, one replaceable second interstitial and a banner, with state in
 * static fields shared by every caller. requestInterstitial creates the first interstitial on
 * demand through loadInterstitial and then loads it. After showInterstitial shows it and the user
 * closes it, its listener requests the next one and then calls the listener that the most recent
 * showInterstitial call stored. Requests go out only when LorneRexApplication.installedFromStore
 * is true; otherwise ads are created and configured but never loaded, so the show methods return
 * false.
 */
package app.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.lornerex.LorneRexApplication;
import com.lornerex.R;
import com.lornerex.datamodel.OnAdsCloseListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdManager {
    /**
     * Both stay null until created, and releaseInterstitials nulls them so that the next request
     * builds fresh instances.
     */
    public static InterstitialAd interstitialAd, secondInterstitialAd;
    public static OnAdsCloseListener closeListener;
    public static OnAdsCloseListener getCloseListener() {
        return closeListener;
    }

    /**
     * Retry guard for the first interstitial: one retry of a failed load sets it, and only a
     * successful showInterstitial clears it, so failures between two shows trigger at most one
     * retry.
     */
    public static boolean adFailed = false;
    public static boolean getAdFailed(){
        return adFailed;
    }
    public static boolean setAdFailed(boolean value){
        adFailed = value;
        return value;
    }

    public static void releaseInterstitials() {
        secondInterstitialAd = interstitialAd = null;
    }

    /**
     * Creates and configures the instance only when none exists, so repeated calls keep the same
     * ad and listener; it never sends a request itself.
     */
    public static void loadInterstitial(Context context) {
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID_1");
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Request the next interstitial.
                    requestInterstitial(context);
                    super.onAdClosed();
                    // The listener is read at close time, so it is whichever one the latest
                    // showInterstitial call stored, possibly null.
                    if(getCloseListener()!=null)
                        getCloseListener().onClose();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // Retry once after a failed load
                    if(!getAdFailed()){
                        requestInterstitial(context);
                        setAdFailed(true);
                    }
                }
            });
        }
    }

    /**
     * Only the first call after start-up or after releaseInterstitials requests a load; while an
     * instance exists, this does nothing.
     */
    public static void loadInterstitialIfNeeded(Context context) {
        if (interstitialAd == null)
            requestInterstitial(context);
    }


    /**
     * The activity must contain R.id.adView, and its parent must be a FrameLayout. That parent is
     * shown on onAdLoaded().
     */
    public static void loadBanner(final android.app.Activity activity){
        final AdView adView = activity.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                ((FrameLayout)adView.getParent()).setVisibility(View.VISIBLE);
            }
        });
        // The listener is attached before this check, so for a non-store install the banner is
        // configured but never loaded, and its parent keeps its current visibility.
        if(!LorneRexApplication.installedFromStore)
            return;
        adView.loadAd(adRequest);
    }

    public static void requestInterstitial(Context context) {
        AdRequest adRequestInterstitial = new AdRequest.Builder()
                .build();
        // Must come before loadAd() below, which needs interstitialAd to be non-null.
        loadInterstitial(context);
        if(!LorneRexApplication.installedFromStore)
            return;
        interstitialAd.loadAd(adRequestInterstitial);
    }

    public static void loadSecondInterstitial(Context context) {
        // Each call replaces the previous instance, and this one gets no listener, so nothing
        // reloads it after it is shown or fails.
        secondInterstitialAd = new InterstitialAd(context);
        secondInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID_2");
        AdRequest adRequestInterstitial = new AdRequest.Builder()
                .build();
        if(!LorneRexApplication.installedFromStore)
            return;
        secondInterstitialAd.loadAd(adRequestInterstitial);
    }

    public static boolean showInterstitial(OnAdsCloseListener closeListener) {

        // Stored before the loaded check, so it is kept even when false is returned and is called
        // on the next close of the first interstitial.
        InterstitialAdManager.closeListener = closeListener;

        // Returns true only when isLoaded() allowed show() to run. That also resets the retry guard.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
                setAdFailed(false);
                return true;
             }
        return false;
    }

    public static boolean showSecondInterstitial() {
        if (secondInterstitialAd != null && secondInterstitialAd.isLoaded()) {
            secondInterstitialAd.show();
            return true;
        }
        return false;
    }
}

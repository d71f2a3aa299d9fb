/*
 * Keeps one interstitial for the whole process and the listener for its next close in static
 * fields. loadInterstitial creates the ad once and wires its close event to whichever listener
 * showInterstitial stored last. Callers load first and then show. Showing before any load only
 * stores the listener and returns false.
 */
package app.utils;

import android.content.Context;

import com.att.cardadlibrary.fullscreen.InterstitialAd;
import ads.listener.AdCallback;
import com.lornerex.datamodel.OnAdsCloseListener;

/**
 * A manager class for handling the lifecycle of an interstitial ad.
 * It provides a centralized way to load and show a single static interstitial ad.
 */
public class CardInterstitialManager {
    /**
     * The static instance of the interstitial ad.
     */
    public static InterstitialAd interstitial;

    /**
     * A {@link OnAdsCloseListener} to handle callbacks after the ad is closed.
     * It is also held statically.
     */
    public static OnAdsCloseListener closeListener;

    /**
     * Returns the static close listener for the interstitial ad.
     *
     * @return The {@link OnAdsCloseListener} instance.
     */
    public static OnAdsCloseListener getCloseListener() {
        return closeListener;
    }

    /**
     * Creates the interstitial ad if it has not been created yet.
     *
     * @param context The application context.
     * @param id      The unique ID for the interstitial ad placement.
     */
    public static void loadInterstitial(Context context, long id) {
        // Only the first call creates the ad. Later calls, even with another id, are ignored.
        if (interstitial == null) {
            interstitial = new InterstitialAd(context, id);
            // This callback is attached only when the ad is created, so later loadInterstitial
            // calls never wire it again.
            interstitial.setListener(new AdCallback() {
                @Override
                public void onClosed() {
                    // The listener is read when the ad closes, so the one from the latest
                    // showInterstitial call is notified.
                    if(getCloseListener() != null){
                        getCloseListener().onClose();
                    }
                }
            });


        }
    }

    /**
     * Shows the interstitial ad to the user if it has been initialized.
     *
     * @param listener A {@link OnAdsCloseListener} to be notified when the ad is closed.
     * @return true if the ad was successfully shown, false otherwise.
     */
    public static boolean showInterstitial(OnAdsCloseListener listener) {
        // The listener is stored even when no ad exists, and it stays held statically until
        // replaced.
        closeListener = listener;
        if (interstitial != null) {
            // showNextAd decides whether an ad actually appears. The close listener runs later,
            // when the ad reports onClosed, not when this returns.
            return interstitial.showNextAd();
        }
        // No ad exists here, so no close will come from this call; callers that wait for onClose
        // must go on by themselves after false.
        return false;
    }


}

package app.utils;

import com.facebook.ads.InterstitialAd;

/**
 * A holder class for a single static instance of a {@link InterstitialAd}.
 */
public class InterstitialAdHolder {

    /**
     * The static instance of the interstitial ad.
     */
    public static InterstitialAd interstitial;

    /**
     * Checks whether an interstitial ad is ready to be displayed.
     * This method currently always returns {@code false}.
     *
     * @return false.
     */
    public static boolean isInterstitialReady() {
       // This is false whether or not interstitial is set.
       return false;
    }

    /**
     * Destroys the interstitial ad instance, if there is one.
     */
    public static void destroyInterstitial(){
        if(interstitial != null){
            // With no ad assigned, this method does nothing.
            interstitial.destroy();
        }

    }

}

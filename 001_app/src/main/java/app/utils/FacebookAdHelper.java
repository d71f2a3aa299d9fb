package app.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.lornerex.datamodel.OnAdsCloseListener;
import com.facebook.ads.NativeAdLayout;

import io.supercharge.shimmerlayout.ShimmerLayout;

/**
 * A helper class for ads. Apart from hiding a container, its methods currently do nothing.
 */
public class FacebookAdHelper {


    // ====== Native Ad ======

    /**
     * Native ad loading; currently does nothing.
     * @param context            The activity context.
     * @param nativeAdContainer  The {@link NativeAdLayout} container for the ad.
     * @param adContainer        A container view.
     * @param nativeAdView       A container view.
     * @param shimmerLayout      The shimmer layout.
     */
    public static void loadNativeAd(Activity context,
                                    NativeAdLayout nativeAdContainer,
                                    ViewGroup adContainer,
                                    ViewGroup nativeAdView,
                                    ShimmerLayout shimmerLayout) {}

    /**
     * Hides a given view.
     * This method can be used to hide the ad container if no ad is available.
     * @param container The view to hide.
     */
    public static void hideView(ViewGroup container){
        // A null container is ignored, so callers may pass an optional view.
        if(container != null){
            // GONE also removes the container from layout, so it takes no space, unlike INVISIBLE.
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Native ad loading for a placement; currently does nothing.
     * @param context          The activity context.
     * @param placement        The placement identifier for the native ad.
     * @param nativeAdContainer The {@link NativeAdLayout} container for the ad.
     * @param adContainer      A container view.
     * @param nativeAdView     A container view.
     * @param shimmerContainer The shimmer layout.
     */
    public static void loadNativeAdWithPlacement(Activity context, String placement, NativeAdLayout nativeAdContainer,
                                                 ViewGroup adContainer, ViewGroup nativeAdView, ShimmerLayout shimmerContainer){}

    /**
     * Ad cleanup; currently does nothing.
     * @param activity The activity context.
     */
    public static void destroyAd(Activity activity) {}

    // ====== Banner Ad ======

    /**
     * Banner ad loading; currently does nothing.
     * @param context         The activity context.
     * @param bannerContainer The container for the banner ad.
     * @param adContainer     A container view.
     */
    public static void loadBannerAd(Activity context,
                                    NativeAdLayout bannerContainer,
                                    ViewGroup adContainer) {}


    // ====== Interstitial ======
    /**
     * Interstitial preloading; currently does nothing.
     * @param context The activity context.
     */
    public static void preloadAd(Activity context){}

    /**
     * Interstitial loading; currently does nothing.
     */
    public static void loadAd(){}

    /**
     * Interstitial showing; currently does nothing.
     * @param context The activity context.
     */
    public static void showAd(Activity context){}

    /**
     * Interstitial showing with a close listener; currently shows nothing.
     * @param listener A listener to handle events after the ad is closed.
     * @return always {@code false}.
     */
    public static boolean showInterstitialAd(OnAdsCloseListener listener){
        // No ad is shown and the listener is never called. A caller waiting for onClose to
        // continue must act on this false return instead.
        return false;
    }
}

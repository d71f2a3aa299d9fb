/*
 * Loads Google Mobile Ads unified native ads and binds their assets into inflated ad layouts. Each
 * loader method builds an AdLoader with muted video. A loaded ad is bound through bindNativeAd or
 * bindNativeAdWithMedia and swapped into a container, while a separate AdListener reveals that
 * container's parent and grandparent and hides a fallback container through StartAppHelper.
 * Binding registers each asset view on the UnifiedNativeAdView, fills or hides it, and ends with
 * setNativeAd. Requests are sent only when LorneRexApplication.installedFromStore is true.
 */
package app.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lornerex.LorneRexApplication;
import com.lornerex.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import io.supercharge.shimmerlayout.ShimmerLayout;

public class NativeAdHelper {
    public static void preloadAds(Activity activity) {
    }

    // Bind unified native ad content
    public static void bindNativeAd(UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView adView, int mode) {
        // mode is passed through unchanged: 0 registers the media view, 1 hides the price,
        // advertiser and ad choices views, and any other value does neither.
        populateNativeAdView(unifiedNativeAd, adView, mode);
    }

    /**
     * Unlike populateNativeAdView, this always registers the media view and also fills the star
     * rating. The callback is attached to getVideoController() before any view is bound.
     */
    public static void bindNativeAdWithMedia(UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView adView) {
        unifiedNativeAd.getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        } );
        // The assignment casts the found view, so R.id.ad_media must be a MediaView in the
        // inflated layout; otherwise a ClassCastException is thrown, which the loaders catch.
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);

        // Set other ad assets
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        // Each getter returns the view registered above, so if the layout lacks one of those ids,
        // the getter returns null and the first call on it throws a NullPointerException; the
        // loaders catch it and leave their container unchanged.
        TextView headline = (TextView) adView.getHeadlineView();
        headline.setText(unifiedNativeAd.getHeadline());

        // Optional assets are hidden when missing
        if (unifiedNativeAd.getBody() == null) {
            // INVISIBLE keeps the missing body's space in the layout, whereas the icon below uses
            // GONE and collapses its space.
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(unifiedNativeAd.getBody());
        }

        if (unifiedNativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((TextView) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
        }

        if (unifiedNativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    unifiedNativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (unifiedNativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
            ((TextView) adView.getAdvertiserView()).setText(unifiedNativeAd.getAdvertiser());
        }

        // The rating from getStarRating() is passed to the RatingBar as a float.
        if (unifiedNativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(unifiedNativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Called only after every asset view has been registered and filled, so the ad is bound to
        // the final set of views.
        adView.setNativeAd(unifiedNativeAd);
    }

    // Populate unified native ad view with ad assets
    public static void populateNativeAdView(UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView adView, int mode) {
        // Set other ad assets
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        TextView headline = (TextView) adView.getHeadlineView();
        headline.setText(unifiedNativeAd.getHeadline());

        // Optional assets are hidden when missing
        if (unifiedNativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    unifiedNativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (unifiedNativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(unifiedNativeAd.getBody());
        }

        if (unifiedNativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((TextView) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
        }

        if (unifiedNativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
            ((TextView) adView.getAdvertiserView()).setText(unifiedNativeAd.getAdvertiser());
        }
        // Only mode 0 registers a media view, so in any other mode no MediaView is attached to the
        // ad.
        if (mode == 0) {
            MediaView mediaView = adView.findViewById(R.id.ad_media);
            adView.setMediaView(mediaView);
        }
        // Runs after the advertiser branch above, so with mode 1 and an advertiser such as "X",
        // the view is first set VISIBLE there and then GONE here, and it never shows.
        if (mode == 1) {
            adView.getPriceView().setVisibility(View.GONE);
            adView.getAdvertiserView().setVisibility(View.GONE);
            // This view is looked up directly rather than through a registered getter, so the
            // layout must contain R.id.adchoices_view whenever mode is 1.
            adView.findViewById(R.id.adchoices_view).setVisibility(View.GONE);
        }

        adView.setNativeAd(unifiedNativeAd);
    }

    // Setup native ad
    public static void loadNativeAd(Activity activity, final boolean forSettings, final ViewGroup preContainer) {
        // forSettings only chooses which of the two ad unit ids the loader uses; the rest of the
        // flow is the same.
        String admobId = (forSettings ? "YOUR_ADMOB_NATIVE_AD_UNIT_ID_1" : "YOUR_ADMOB_NATIVE_AD_UNIT_ID_2");
        AdLoader.Builder builder = new AdLoader.Builder(activity, admobId);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // The target is looked up in the activity only when the ad arrives, so the
                // activity's current layout must contain R.id.fl_adplaceholder at that moment.
                FrameLayout frameLayout =
                        activity.findViewById(R.id.fl_adplaceholder);

                UnifiedNativeAdView adView = (UnifiedNativeAdView) activity.getLayoutInflater()
                        .inflate(R.layout.ad_unified_admob, null);

                // Binding runs before the container is cleared, so if it throws, the old content
                // stays in place and the exception is only printed.
                try {
                    bindNativeAd(unifiedNativeAd, adView, 0);
                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Video assets in the ad start muted.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions option = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        builder.withNativeAdOptions(option);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int error) {
            }

            @Override
            public void onAdLoaded() {
                // Reveals the placeholder's parent and grandparent, which are looked up again in
                // the activity rather than captured, and both must exist as views.
                super.onAdLoaded();

                ((View) activity.findViewById(R.id.fl_adplaceholder).getParent())
                        .setVisibility(View.VISIBLE);
                ((View) activity.findViewById(R.id.fl_adplaceholder).getParent().getParent())
                        .setVisibility(View.VISIBLE);

                // hideView ignores null, so preContainer may be null here.
                StartAppHelper.hideView(preContainer);
            }

        }).build();
        // For a non-store install the loader is fully built but no request goes out, so none of
        // the callbacks above run.
        if (!LorneRexApplication.installedFromStore)
            return;
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * null is a no-op. The parent is hidden before the view itself, and a non-null view without a
     * parent throws a NullPointerException at that step.
     */
    public static void hideWithParent(ViewGroup view) {
        if (view != null) {
            ((View) view.getParent()).setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Same flow as loadNativeAd, but with a fixed ad unit, the overlay layout, and the caller's
     * mode passed on to bindNativeAd.
     */
    public static void loadNativeAdWithLayout(Activity activity, final int mode, final ViewGroup starTapContainer) {
        AdLoader.Builder builder = new AdLoader.Builder(activity, "YOUR_ADMOB_NATIVE_AD_UNIT_ID_3");
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                FrameLayout frameLayout =
                        activity.findViewById(R.id.fl_adplaceholder);
                int layout = R.layout.ad_unified_overlay;
                UnifiedNativeAdView adView = (UnifiedNativeAdView) activity.getLayoutInflater()
                        .inflate(layout, null);

                try {
                    bindNativeAd(unifiedNativeAd, adView, mode);
                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions option = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        builder.withNativeAdOptions(option);
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                ((View) activity.findViewById(R.id.fl_adplaceholder).getParent())
                        .setVisibility(View.VISIBLE);
                ((View) activity.findViewById(R.id.fl_adplaceholder).getParent().getParent())
                        .setVisibility(View.VISIBLE);

                if (starTapContainer != null) {
                    StartAppHelper.hideView(starTapContainer);
                }
            }

            @Override
            public void onAdFailedToLoad(int error) {
            }

        }).build();
        if (!LorneRexApplication.installedFromStore)
            return;
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Puts the ad into preContainer itself rather than into R.id.fl_adplaceholder, and binds it
     * with the media view and star rating; both callbacks use preContainer without a null check,
     * so it must be non-null.
     */
    public static void loadNativeAdWithShimmer(Activity activity, final ViewGroup preContainer, final ViewGroup startTapContainer, final ShimmerLayout shimmerLayout) {
        AdLoader.Builder builder = new AdLoader.Builder(activity, "YOUR_ADMOB_NATIVE_AD_UNIT_ID_3");
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                UnifiedNativeAdView adView = (UnifiedNativeAdView) activity.getLayoutInflater()
                        .inflate(R.layout.ad_unified_withmedia, null);

                try {
                    bindNativeAdWithMedia(unifiedNativeAd, adView);
                    preContainer.removeAllViews();
                    preContainer.addView(adView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions option = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        builder.withNativeAdOptions(option);
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                ((View) preContainer.getParent())
                        .setVisibility(View.VISIBLE);
                ((View) preContainer.getParent().getParent())
                        .setVisibility(View.VISIBLE);
                // Both helpers ignore null, so startTapContainer and shimmerLayout may be null.
                StartAppHelper.hideView(startTapContainer);
                AdViewCleaner.hideShimmer(shimmerLayout);
            }

            @Override
            public void onAdFailedToLoad(int error) {
                String message = "onAdFailedToLoad " + error;
            }

        }).build();
        if (!LorneRexApplication.installedFromStore)
            return;
        adLoader.loadAd(new AdRequest.Builder().build());
    }
}

/*
 * Wraps the StartApp SDK with three helpers: SDK initialisation, a null-tolerant hide helper that
 * the native-ad code also uses, and a medium-rectangle banner. When the banner receives an ad, its
 * listener reveals the container's parent and hides the loading placeholders.
 */
package app.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.ads.banner.Mrec;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.List;

public class StartAppHelper {

    /**
     * null is a no-op; GONE also frees the view's layout space.
     */
    public static void hideView(ViewGroup view) {
        if (view != null)
            view.setVisibility(View.GONE);
    }

    /**
     * Only a ClassCastException is caught and printed; any other exception from these SDK calls
     * reaches the caller.
     */
    public static void initStartApp(Activity activity) {
        try {

            StartAppSDK.init(activity, "YOUR_STARTAPP_APP_ID", false);

            // Turns off the SDK's own splash and automatic interstitials, so the SDK shows neither
            // on its own.
            StartAppAd.disableSplash();
            StartAppAd.disableAutoInterstitial();

            // Records a consent value of false, stamped with the current time.
            StartAppSDK.setUserConsent(activity,
                    null,
                    System.currentTimeMillis(),
                    false);


        } catch (ClassCastException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * container must have a View parent, which is made visible once an ad arrives. placeholders
     * may be null. Null entries in it are skipped, and ShimmerLayouts are also stopped.
     */
    public static void loadMrec(Activity activity, final ViewGroup container, final List<? extends View> placeholders) {
        Mrec mrec = new Mrec(activity, new BannerListener() {
            @Override
            public void onReceiveAd(View view) {
                ((View) container.getParent()).setVisibility(View.VISIBLE);
                // The parent has already been revealed at this point, so a null list still shows
                // the banner.
                if (placeholders == null) {
                    return;
                }
                for (View placeholder : placeholders) {
                    if (placeholder != null) {
                        placeholder.setVisibility(View.GONE);
                        if (placeholder instanceof ShimmerLayout)
                            ((ShimmerLayout) placeholder).stopShimmerAnimation();
                    }
                }
            }

            @Override
            public void onFailedToReceiveAd(View view) {

            }

            @Override
            public void onClick(View view) {

            }
        });
        // The banner is added right away with wrap-content size in both directions; what becomes
        // visible on receipt is the container's parent.
        container.addView(mrec, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

    }
}

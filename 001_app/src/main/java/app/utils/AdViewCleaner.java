package app.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAdLayout;

import io.supercharge.shimmerlayout.ShimmerLayout;

public class AdViewCleaner {

    /**
     * label and container are used with no null check. container must have LinearLayout params.
     */
    public static void cleanupAdViews(
            NativeAdLayout nativeAdView,
            ViewGroup preContainer,
            ViewGroup startTapContainer,
            ShimmerLayout shimmerLayout,
            TextView label,
            ViewGroup container
    ) {

        FacebookAdHelper.hideView(nativeAdView);
        NativeAdHelper.hideWithParent(preContainer);
        StartAppHelper.hideView(startTapContainer);
        hideShimmer(shimmerLayout);

        label.setVisibility(View.GONE);

        LinearLayout.LayoutParams params =
                (LinearLayout.LayoutParams) container.getLayoutParams();
        // Clears all four margins, so the layout closes up the space the ads used.
        params.setMargins(0, 0, 0, 0);
        container.setLayoutParams(params);
    }

    /**
     * null is a no-op. The shimmer animation is stopped before it is hidden.
     */
    public static void hideShimmer(ShimmerLayout shimmerLayout) {
        if (shimmerLayout != null) {
            shimmerLayout.stopShimmerAnimation();
            shimmerLayout.setVisibility(View.GONE);
        }
    }


}

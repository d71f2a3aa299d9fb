// Stand-in for Google Mobile Ads' AdLoader: never fills; loadAd ends in the listener's onAdFailedToLoad. Builder: forUnifiedNativeAd, withNativeAdOptions, withAdListener, build.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public final class AdLoader {
    private final AdListener listener;

    AdLoader(AdListener listener) { this.listener = listener; }

    public void loadAd(AdRequest request) {
        if (listener != null) new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailedToLoad(3)); // 3 = no fill
    }

    public static final class Builder {
        private AdListener listener;

        public Builder(Context context, String adUnitId) {}

        /**
         * Drops the listener, so no native ad is ever delivered; the real builder calls it with
         * each loaded ad.
         */
        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onLoaded) { return this; }

        public Builder withNativeAdOptions(NativeAdOptions options) { return this; }

        public Builder withAdListener(AdListener listener) { this.listener = listener; return this; }

        public AdLoader build() { return new AdLoader(listener); }
    }
}

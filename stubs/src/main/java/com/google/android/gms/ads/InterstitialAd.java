// Stand-in for Google Mobile Ads' legacy InterstitialAd: never fills. loadAd ends in the listener's onAdFailedToLoad, isLoaded stays false and show does nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {}

    /**
     * The id is dropped, and loadAd here runs without one; the real class requires it to be set
     * first.
     */
    public void setAdUnitId(String adUnitId) {}

    public void setAdListener(AdListener listener) { this.listener = listener; }

    public void loadAd(AdRequest request) {
        AdListener l = listener;
        if (l != null) new Handler(Looper.getMainLooper()).post(() -> l.onAdFailedToLoad(3)); // 3 = no fill
    }

    public boolean isLoaded() { return false; }

    public void show() {}
}

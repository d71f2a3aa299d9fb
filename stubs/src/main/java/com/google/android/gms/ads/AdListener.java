// Stand-in for Google Mobile Ads' AdListener: onAdClosed, onAdFailedToLoad(errorCode) and onAdLoaded do nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {}

    public void onAdFailedToLoad(int errorCode) {}

    public void onAdLoaded() {}
}

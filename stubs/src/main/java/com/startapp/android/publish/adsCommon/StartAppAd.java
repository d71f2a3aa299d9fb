// Stand-in for StartApp's StartAppAd: only its switches for the splash and automatic interstitials, which do nothing.
package com.startapp.android.publish.adsCommon;

public class StartAppAd {
    public static void disableSplash() {}

    public static void disableAutoInterstitial() {}
}

// Stand-in for StartApp's StartAppSDK: init and consent are accepted and do nothing.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.content.Context;

public final class StartAppSDK {
    public static void init(Activity activity, String appId, boolean returnAdsEnabled) {}

    public static void setUserConsent(Context context, String consentType, long timestamp, boolean enabled) {}
}

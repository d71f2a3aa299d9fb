// Stand-in for StartApp's Mrec banner: a plain FrameLayout that never fills; its load ends in onFailedToReceiveAd.
package com.startapp.android.publish.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class Mrec extends FrameLayout {
    public Mrec(Activity activity, BannerListener listener) {
        super(activity);
        if (listener != null) new Handler(Looper.getMainLooper()).post(() -> listener.onFailedToReceiveAd(this));
    }
}

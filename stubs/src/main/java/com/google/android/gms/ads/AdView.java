// Stand-in for Google Mobile Ads' banner AdView: a plain FrameLayout that never fills; loadAd ends in the listener's onAdFailedToLoad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener listener;

    public AdView(Context context) { super(context); }

    public AdView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setAdListener(AdListener listener) { this.listener = listener; }

    public void loadAd(AdRequest request) {
        AdListener l = listener;
        if (l != null) new Handler(Looper.getMainLooper()).post(() -> l.onAdFailedToLoad(3)); // 3 = no fill
    }
}

// Stand-in for Google Mobile Ads' banner AdView: a plain FrameLayout that never fills; b() (loadAd) ends in the listener's D() (onAdFailedToLoad).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import d.g.b.d.a.c_2;

public class AdView extends FrameLayout {
    private c_2 listener;

    public AdView(Context context) { super(context); }

    public AdView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setAdListener(c_2 listener) { this.listener = listener; }

    public void b(AdRequest request) {
        c_2 l = listener;
        if (l != null) new Handler(Looper.getMainLooper()).post(() -> l.D(3)); // 3 = no fill
    }
}

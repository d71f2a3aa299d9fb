// Stand-in for Google Mobile Ads' AdLoader: never fills; a (loadAd) ends in the listener's D. a_2 = its Builder (e = forUnifiedNativeAd, g = withNativeAdOptions, f = withAdListener, a = build).
package d.g.b.d.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

import d.g.b.d.a.x.b_2;
import d.g.b.d.a.x.g;

public final class e_2 {
    private final c_2 listener;

    e_2(c_2 listener) { this.listener = listener; }

    public void a(AdRequest request) {
        if (listener != null) new Handler(Looper.getMainLooper()).post(() -> listener.D(3)); // 3 = no fill
    }

    public static final class a_2 {
        private c_2 listener;

        public a_2(Context context, String adUnitId) {}

        public a_2 e(g.a_2 onLoaded) { return this; }

        public a_2 g(b_2 options) { return this; }

        public a_2 f(c_2 listener) { this.listener = listener; return this; }

        public e_2 a() { return new e_2(listener); }
    }
}

// Stand-in for Google Mobile Ads' legacy InterstitialAd: never fills. g = setAdUnitId, e = setAdListener, d = loadAd (ends in D), c = isLoaded, j = show.
package d.g.b.d.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public final class k_2 {
    private c_2 listener;

    public k_2(Context context) {}

    public void g(String adUnitId) {}

    public void e(c_2 listener) { this.listener = listener; }

    public void d(AdRequest request) {
        c_2 l = listener;
        if (l != null) new Handler(Looper.getMainLooper()).post(() -> l.D(3)); // 3 = no fill
    }

    public boolean c() { return false; }

    public void j() {}
}

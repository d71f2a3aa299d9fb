// Stand-in for Google Mobile Ads' UnifiedNativeAd (never delivered: loads don't fill); a_2 = OnUnifiedNativeAdLoadedListener.
package d.g.b.d.a.x;

import com.google.android.gms.ads.formats.NativeAd;

import d.g.b.d.a.s;

public abstract class g {
    public abstract String d(); // headline

    public abstract String b(); // body

    public abstract String c(); // call to action

    public abstract NativeAd.Image e(); // icon

    public abstract String a(); // advertiser

    public abstract Double i(); // star rating

    public abstract s k(); // video controller

    public interface a_2 {
        void p(g ad); // onUnifiedNativeAdLoaded
    }
}

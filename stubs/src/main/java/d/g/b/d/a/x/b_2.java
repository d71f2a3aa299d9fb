// Stand-in for Google Mobile Ads' NativeAdOptions; a_2 = its Builder (h = setVideoOptions, a = build).
package d.g.b.d.a.x;

import d.g.b.d.a.t;

public final class b_2 {
    public static final class a_2 {
        public a_2 h(t videoOptions) { return this; }

        public b_2 a() { return new b_2(); }
    }
}

// Stand-in for Google Mobile Ads' VideoOptions; a_2 = its Builder (b = setStartMuted, a = build).
package d.g.b.d.a;

public final class t {
    public static final class a_2 {
        public a_2 b(boolean startMuted) { return this; }

        public t a() { return new t(); }
    }
}

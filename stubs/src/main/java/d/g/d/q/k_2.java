// Stand-in for FirebaseRemoteConfigSettings; b_2 = its Builder (e = setMinimumFetchIntervalInSeconds, d = build).
package d.g.d.q;

public class k_2 {
    public static class b_2 {
        public b_2 e(long seconds) { return this; }

        public k_2 d() { return new k_2(); }
    }
}

// Stand-in for Play Billing's SkuDetailsParams; c = newBuilder; a_2 = its Builder (b = setSkusList, c = setType, a = build).
package d.b.a.a;

import java.util.List;

public class n {
    List<String> skus;

    public static a_2 c() { return new a_2(); }

    public static class a_2 {
        private final n params = new n();

        public a_2 b(List<String> skus) { params.skus = skus; return this; }

        /**
         * The type is ignored here.
         */
        public a_2 c(String type) { return this; }

        public n a() { return params; }
    }
}

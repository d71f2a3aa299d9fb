// Stand-in for Play Billing's ConsumeParams; b = newBuilder; a_2 = its Builder (b = setPurchaseToken, a = build).
package d.b.a.a;

public class h_2 {
    String token;

    public static a_2 b() { return new a_2(); }

    public static class a_2 {
        private final h_2 params = new h_2();

        public a_2 b(String purchaseToken) { params.token = purchaseToken; return this; }

        public h_2 a() { return params; }
    }
}

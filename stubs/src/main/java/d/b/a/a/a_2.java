// Stand-in for Play Billing's AcknowledgePurchaseParams; b = newBuilder; a_3 = its Builder (b = setPurchaseToken, a = build).
package d.b.a.a;

public class a_2 {
    String token;

    public static a_3 b() { return new a_3(); }

    public static class a_3 {
        private final a_2 params = new a_2();

        public a_3 b(String purchaseToken) { params.token = purchaseToken; return this; }

        public a_2 a() { return params; }
    }
}

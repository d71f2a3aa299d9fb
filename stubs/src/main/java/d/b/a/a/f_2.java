// Stand-in for Play Billing's BillingFlowParams; e = newBuilder; a_2 = its Builder (b = setSkuDetails, a = build).
package d.b.a.a;

public class f_2 {
    String sku;

    public static a_2 e() { return new a_2(); }

    public static class a_2 {
        private final f_2 params = new f_2();

        public a_2 b(m_2 skuDetails) { params.sku = skuDetails.b(); return this; }

        public f_2 a() { return params; }
    }
}

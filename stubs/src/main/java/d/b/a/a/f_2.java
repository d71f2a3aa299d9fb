// Stand-in for Play Billing's BillingFlowParams; e = newBuilder; a_2 = its Builder (b = setSkuDetails, a = build).
package d.b.a.a;

public class f_2 {
    public static a_2 e() { return new a_2(); }

    public static class a_2 {
        public a_2 b(m_2 skuDetails) { return this; }

        public f_2 a() { return new f_2(); }
    }
}

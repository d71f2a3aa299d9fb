// Stand-in for Play Billing's SkuDetails; b = getSku.
package d.b.a.a;

public class m_2 {
    private final String sku;

    m_2(String sku) { this.sku = sku; }

    public String b() { return sku; }
}

// Stand-in for Play Billing's SkuDetailsResponseListener; a = onSkuDetailsResponse.
package d.b.a.a;

import java.util.List;

public interface o {
    void a(g billingResult, List<m_2> skuDetailsList);
}

// Stand-in for Play Billing's PurchasesUpdatedListener; a = onPurchasesUpdated.
package d.b.a.a;

import java.util.List;

public interface l_2 {
    void a(g billingResult, List<k_2> purchases);
}

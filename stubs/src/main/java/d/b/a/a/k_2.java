// Stand-in for Play Billing's Purchase (e = isAcknowledged, c = getPurchaseToken, b = getPurchaseState); a_2 = PurchasesResult (c = getResponseCode, b = getPurchasesList).
package d.b.a.a;

import java.util.List;

public class k_2 {
    final String sku;
    private final String token;
    private final int state;
    /**
     * Set in place by an acknowledge call, so purchases already handed out see the change; the
     * library's purchases are fixed snapshots.
     */
    volatile boolean acknowledged;

    k_2(String sku, String token, int state, boolean acknowledged) {
        this.sku = sku;
        this.token = token;
        this.state = state;
        this.acknowledged = acknowledged;
    }

    public boolean e() { return acknowledged; }

    public String c() { return token; }

    public int b() { return state; }

    public static class a_2 {
        private final int code;
        private final List<k_2> purchases;

        a_2(int code, List<k_2> purchases) {
            this.code = code;
            this.purchases = purchases;
        }

        public int c() { return code; }

        public List<k_2> b() { return purchases; }
    }
}

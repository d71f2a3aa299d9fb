// Stand-in for Play Billing's ConsumeResponseListener; a = onConsumeResponse.
package d.b.a.a;

public interface i_2 {
    void a(g billingResult, String purchaseToken);
}

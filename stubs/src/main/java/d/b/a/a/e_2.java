// Stand-in for Play Billing's BillingClientStateListener; b = onBillingSetupFinished, c = onBillingServiceDisconnected.
package d.b.a.a;

public interface e_2 {
    void b(g billingResult);

    void c();
}

// Stand-in for Play Billing's BillingResult; a = getResponseCode.
package d.b.a.a;

public final class g {
    private final int code;

    g(int code) { this.code = code; }

    public int a() { return code; }
}

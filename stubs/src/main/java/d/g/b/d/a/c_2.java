// Stand-in for Google Mobile Ads' AdListener: y = onAdClosed, D = onAdFailedToLoad(errorCode), J = onAdLoaded.
package d.g.b.d.a;

public abstract class c_2 {
    public void y() {}

    public void D(int errorCode) {}

    public void J() {}
}

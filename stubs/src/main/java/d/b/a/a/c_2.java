// Stand-in for Play Billing's BillingClient: connects, lists each requested product, owns no purchase, and a purchase flow ends in USER_CANCELED, or ITEM_ALREADY_OWNED for a product a test's purchase holds. d = newBuilder, g = startConnection, f = querySkuDetailsAsync, c = launchBillingFlow, e = queryPurchases, a = acknowledgePurchase, b = consumeAsync.
package d.b.a.a;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class c_2 {
    private static final List<k_2> PURCHASES = Collections.synchronizedList(new ArrayList<>());
    private final Handler main = new Handler(Looper.getMainLooper());
    private final l_2 listener;

    c_2(l_2 listener) { this.listener = listener; }

    // Test hook: only a test calls this, to make the account own a purchase of a product (state 1 = purchased, 2 = pending).
    public static void addTestPurchase(String sku, String purchaseToken, int state, boolean acknowledged) {
        PURCHASES.add(new k_2(sku, purchaseToken, state, acknowledged));
    }

    public static a_2 d(Context context) { return new a_2(); }

    /**
     * Setup always reports code 0, and the disconnect callback is never called.
     */
    public void g(e_2 stateListener) { main.post(() -> stateListener.b(new g(0))); }

    public void f(n params, o responseListener) {
        List<m_2> details = new ArrayList<>();
        // Every requested id gets a detail holding only that id, even one no store knows.
        for (String sku : params.skus) details.add(new m_2(sku));
        main.post(() -> responseListener.a(new g(0), details));
    }

    public g c(Activity activity, f_2 params) {
        boolean owned;
        synchronized (PURCHASES) {
            owned = PURCHASES.stream().anyMatch(purchase -> purchase.sku.equals(params.sku));
        }
        int code = owned ? 7 : 1; // 7 = ITEM_ALREADY_OWNED, 1 = USER_CANCELED
        main.post(() -> listener.a(new g(code), null));
        return new g(0);
    }

    /**
     * The type is ignored, so every purchase comes back whatever type is asked for.
     */
    public k_2.a_2 e(String skuType) { return new k_2.a_2(0, new ArrayList<>(PURCHASES)); }

    public void a(d.b.a.a.a_2 params, b_2 responseListener) {
        boolean owned = false;
        synchronized (PURCHASES) {
            for (k_2 purchase : PURCHASES) {
                if (purchase.c().equals(params.token)) {
                    purchase.acknowledged = true;
                    owned = true;
                }
            }
        }
        int code = owned ? 0 : 8; // 8 = ITEM_NOT_OWNED
        main.post(() -> responseListener.a(new g(code)));
    }

    public void b(h_2 params, i_2 responseListener) {
        int code = PURCHASES.removeIf(purchase -> purchase.c().equals(params.token)) ? 0 : 8;
        main.post(() -> responseListener.a(new g(code), params.token));
    }

    public static class a_2 {
        private l_2 listener;

        public a_2 b() { return this; }

        public a_2 c(l_2 listener) { this.listener = listener; return this; }

        public c_2 a() { return new c_2(listener); }
    }
}

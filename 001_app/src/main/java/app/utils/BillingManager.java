package app.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import d.b.a.a.a_2;
import d.b.a.a.b_2;
import d.b.a.a.c_2;
import d.b.a.a.e_2;
import d.b.a.a.f_2;
import d.b.a.a.g;
import d.b.a.a.h_2;
import d.b.a.a.i_2;
import d.b.a.a.k_2;
import d.b.a.a.l_2;
import d.b.a.a.m_2;
import d.b.a.a.n;
import d.b.a.a.o;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Manages the in-app purchase of the "premium" product.
 * This class handles connecting to the billing service, querying for product details,
 * launching purchase flows, and verifying purchases to determine premium status.
 */
public class BillingManager implements l_2, e_2 {


    public c_2 billingClient;
    public Activity activity;
    public BillingListener listener;
    /**
     * This flag chooses the path taken once setup succeeds: restore purchases, or only load
     * product details.
     */
    public boolean restoreOnConnect;
    /**
     * started is set true in c() and is never reset there, so c() reconnects at most once.
     */
    public boolean started = false;

    /**
     * Constructs a BillingManager instance.
     * @param activity         The activity context for launching purchase flows.
     * @param listener         The listener to notify of billing events (e.g., premium status changed).
     * @param restoreOnConnect If true, the manager will check for existing purchases upon connecting.
     */
    public BillingManager(Activity activity, BillingListener listener, boolean restoreOnConnect) {
        this.activity = activity;
        this.listener = listener;
        this.restoreOnConnect = restoreOnConnect;
    }


    /**
     * Initializes the billing client and establishes a connection to the billing service.
     */
    public void initBillingClient() {
        c_2.a_2 builder = c_2.d(activity);
        builder.b();
        builder.c(this);
        c_2 billingClient = builder.a();

        this.billingClient = billingClient;
        // Connection starts straight away. The setup result arrives in b().
        connectBilling();

    }

    /**
     * Initiates the connection to the billing service.
     */
    public final void connectBilling() {
        billingClient.g(this);
    }

    /**
     * Queries the details of the "premium" in-app product.
     */
    public final void querySkuDetails() {
        /* get sku details */
        List<String> skuList = new ArrayList<>();
        // The product id "premium" and the type "inapp" must match what the other checks here
        // query.
        skuList.add("premium");
        n.a_2 params = n.c();
        params.b(skuList);
        params.c("inapp");
        billingClient.f(params.a(), new o() {
            @Override
            public void a(g billingResult, List<m_2> list) {
                if (billingResult != null) {
                    switch (billingResult.a()){
                        case 0:
                            // The listener is called only when the code is 0 and the list is
                            // non-null. Every other outcome is silent.
                            if (list != null) {
                                listener.onProductsLoaded(list);
                            }
                            break;
                        default:
                            break;
                    }
                }

            }
        });
    }

    /**
     * Callback for when the connection setup to the billing service has finished.
     * @param billingResult The result of the connection attempt.
     */
    @Override
    public void b(g billingResult) {
        String check = "onBillingSetupFinished " + billingResult.a();
        switch (billingResult.a()) {
            case 0:
                // The restore runs in the background task, and on a negative answer it goes on to
                // load product details.
                if (restoreOnConnect) {
                    new PurchaseRestoreTask().execute();
                } else {
                    querySkuDetails();
                }
                break;
            default:
                // On failed setup, only restore mode reports non-premium. Otherwise the listener
                // hears nothing.
                if (restoreOnConnect) {
                    listener.onPremiumStatus(false);
                }
        }
    }

    /**
     * Callback for when the connection to the billing service is lost.
     * Reconnects once.
     */
    @Override
    public void c() {
        // Later disconnects after the first reconnect are not retried by this method.
        if (!started) {
            connectBilling();
            started = true;
        }
    }

    /**
     * Callback for when a purchase update is received. This can be from a successful purchase,
     * a user cancellation, or other purchase-related events.
     * @param result    The result of the purchase flow.
     * @param purchases The list of updated purchases.
     */
    @Override
    @SuppressLint("SwitchIntDef")
    public void a(g result, List<k_2> purchases) {
        if (result == null) {
            return;
        }
        switch (result.a()) {
            case 0:
                if (purchases != null) {
                    for (k_2 purchase : purchases) {
                        // Unacknowledged purchases report premium only after the acknowledgement
                        // in acknowledgePurchase succeeds. Others report it at once.
                        if (!purchase.e()) {
                            acknowledgePurchase(purchase);
                        } else {
                            listener.onPremiumStatus(true);
                        }
                    }
                }
                break;
            // Code 1, which responseCodeName labels USER_CANCELED, is ignored.
            case 1:
                break;
            case 7:
                // Code 7, labelled ITEM_ALREADY_OWNED, triggers a fresh ownership check. It runs
                // directly here, whereas the restore path runs it in doInBackground.
                boolean hasPurchases = hasPurchasedPremium();
                listener.onPremiumStatus(hasPurchases);
                break;
            default:
                Log.e("MainActivity", new BillingException("onPurchasesUpdated()", result.a()).toString());
        }
    }

    /**
     * Acknowledges a non-consumable purchase.
     * @param purchase The purchase object to acknowledge.
     */
    public final void acknowledgePurchase(k_2 purchase) {
        a_2.a_3 paramsBuilder = a_2.b();
        paramsBuilder.b(purchase.c());
        a_2 acknowledgePurchaseParams2 = paramsBuilder.a();
        billingClient.a(acknowledgePurchaseParams2, new b_2() {
            @Override
            public void a(g billingResult) {
                if (billingResult.a() == 0) {
                    // A failed acknowledgement is only logged, and the listener is not told.
                    listener.onPremiumStatus(true);
                } else {
                    Log.e("MainActivity", new BillingException("acknowledgeNonConsumablePurchasesAsync()", billingResult.a()).toString());
                }
            }
        });
    }

    /**
     * Checks if the user has purchased the premium feature.
     * Purchases that are not yet acknowledged and not in state 2 are consumed.
     * @return True if the user has an acknowledged in-app purchase, false otherwise.
     */
    public final boolean hasPurchasedPremium() {
        boolean purchased = false;
        k_2.a_2 result = billingClient.e("inapp");
        if (result.c() == 0) {
            List<k_2> purchases = result.b();
            if (purchases != null) {
                for (k_2 purchase : purchases) {
                    // The loop stops at the first purchase with e() true. Purchases after it are
                    // not examined.
                    if (purchase.e()) {
                        purchased = true;
                        break;
                    } else {
                        // Purchases before the match with e() false and b() other than 2 are
                        // consumed.
                        if (purchase.b() != 2) {
                            consumeOldPurchases(Collections.singletonList(purchase));
                        }
                    }
                }
            }
        }
        return purchased;
    }

    /**
     * Consumes a list of purchases.
     * @param purchases The list of purchases to consume.
     */
    public final void consumeOldPurchases(List<k_2> purchases) {

        for (k_2 purchase : purchases) {
            h_2.a_2 params = h_2.b();
            params.b(purchase.c());
            // Each purchase gets its own call. A nonzero result only builds a string and has no
            // other effect.
            billingClient.b(params.a(), new i_2() {
                @Override
                public void a(g billingResult, String string) {
                    if (billingResult.a() != 0) {
                        String check = "Error consume the old purchase that hasn't already been acknowledged " + billingResult.a();

                    }
                }
            });
        }
    }

    /**
     * Launches the purchase flow for a given product.
     * @param productDetails The details of the product to purchase.
     */
    public void launchPurchaseFlow(m_2 productDetails) {
        f_2.a_2 params = f_2.e();
        params.b(productDetails);
        billingClient.c(activity, params.a());
    }

    public class PurchaseRestoreTask extends AsyncTask<Void, Void, Boolean> {


        @Override
        public Boolean doInBackground(Void... voids) {
            // doInBackground runs off the main thread. The listener call in onPostExecute runs on
            // the main thread.
            return checkPremium(BillingManager.this);
        }

        @Override
        public void onPostExecute(Boolean hasPurchases) {
            super.onPostExecute(hasPurchases);
            listener.onPremiumStatus(hasPurchases);
            if (!hasPurchases) {
                // When there is no premium, product details are loaded so a purchase can be
                // offered.
                queryProductDetails(BillingManager.this);
            }
        }
    }

    /**
     * A static method to check for premium status.
     * @param manager The BillingManager instance.
     * @return True if premium, false otherwise.
     */
    public static boolean checkPremium(BillingManager manager) {
        return manager.hasPurchasedPremium();
    }

    /**
     * A static accessor for the listener.
     * @param manager The BillingManager instance.
     * @return The BillingListener.
     */
    public static BillingListener getListener(BillingManager manager) {
        return manager.listener;
    }

    /**
     * A static method to query product details.
     * @param manager The BillingManager instance.
     */
    public static void queryProductDetails(BillingManager manager) {
        manager.querySkuDetails();
    }

    /**
     * Custom exception for billing-related errors.
     */
    public class BillingException extends Exception {

        public String operation;
        public int responseCode;

        public BillingException(String operation, int responseCode) {
            this.operation = operation;
            this.responseCode = responseCode;
        }

        @Override
        public String getMessage() {
            // The message is built when requested. Throwable.toString uses it, so the logged text
            // reads "<op> unsuccessful - responseCode = <name>".
            return operation + " unsuccessful - responseCode = " + responseCodeName(responseCode);
        }

        public final String responseCodeName(int code) {
            String responseCodeName;
            switch (code) {
                case 0:
                    responseCodeName = "OK";
                    break;
                case 1:
                    responseCodeName = "USER_CANCELED";
                    break;
                case 2:
                    responseCodeName = "SERVICE_UNAVAILABLE";
                    break;
                case 3:
                    responseCodeName = "BILLING_UNAVAILABLE";
                    break;
                case 4:
                    responseCodeName = "ITEM_UNAVAILABLE";
                    break;
                case 5:
                    responseCodeName = "DEVELOPER_ERROR";
                    break;
                case 6:
                    responseCodeName = "ERROR";
                    break;
                case 7:
                    responseCodeName = "ITEM_ALREADY_OWNED";
                    break;
                case 8:
                    responseCodeName = "ITEM_NOT_OWNED";
                    break;
                case -1:
                    responseCodeName = "SERVICE_DISCONNECTED";
                    break;
                case -2:
                    responseCodeName = "FEATURE_NOT_SUPPORTED";
                    break;
                default:
                    // Any code not listed falls through to this label.
                    responseCodeName = "Not Know??";
                    break;
            }
            return responseCodeName;
        }
    }

    /**
     * Listener interface for callbacks related to billing events.
     */
    public interface BillingListener {
        /**
         * Called when premium status is checked or changes.
         * @param hasPremium True if the user has premium access.
         */
        void onPremiumStatus(boolean hasPremium);

        /**
         * Called when product details have been successfully loaded.
         * @param productDetails The list of details for the available products.
         */
        void onProductsLoaded(List<m_2> productDetails);
    }
}

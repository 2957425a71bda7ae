// Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing 5.x-7.x).
// Play is not reachable here, so it answers unpaid: the connection is set up, the products asked
// for are listed, no purchase is owned, and a purchase flow ends with USER_CANCELED.
// The stand-in has no paid answer of its own: only test code may hand in a Store
// (setStoreForTests) whose purchases the flow then reports bought and owned, until
// setStoreForTests(null).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class BillingClient {
    private static final String TAG = "BILLING_STAND_IN";

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** What a purchase flow buys from; only test code hands one in. */
    public interface Store {
        Purchase buy(ProductDetails details, String packageName);
    }

    private static Store store;
    private static final List<Purchase> owned = new ArrayList<>();

    /** Test-only: purchases come from this store; null is back to unpaid with nothing owned. */
    public static synchronized void setStoreForTests(Store testStore) {
        store = testStore;
        owned.clear();
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
    }

    public void endConnection() {
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> list = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase p : owned) {
                if (p.productType.equals(params.getProductType())) list.add(p);
            }
        }
        responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), list);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            list.add(new ProductDetails(product.productId, product.productType));
        }
        responseListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), list);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        Purchase purchase = null;
        synchronized (BillingClient.class) {
            if (store != null) {
                purchase = store.buy(details, context.getPackageName());
                owned.add(purchase);
            }
        }
        if (purchase == null) {
            Log.i(TAG, "purchase of " + details.getProductId() + " not made (stand-in answers unpaid)");
            listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "not bought"), null);
        } else {
            List<Purchase> list = new ArrayList<>();
            list.add(purchase);
            listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), list);
        }
        return result(BillingResponseCode.OK, "");
    }

}

// Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing 5.x-7.x).
// Play is not reachable here, so it answers unpaid: the connection is set up, the products asked
// for are listed, no purchase is owned, and a purchase flow ends with USER_CANCELED.
// Only test code may call setPurchasesApprovedForTests(true); the flow then reports the product as
// bought and owned, for the rest of the JVM until resetForTests().
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class BillingClient {
    private static final String TAG = "BILLING_STAND_IN";

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static boolean purchasesApproved;
    private static final List<Purchase> owned = new ArrayList<>();

    /** Test-only switch: purchase flows report the product bought. */
    public static synchronized void setPurchasesApprovedForTests(boolean approved) {
        purchasesApproved = approved;
    }

    /** Test-only: back to unpaid with nothing owned. */
    public static synchronized void resetForTests() {
        purchasesApproved = false;
        owned.clear();
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean ready;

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
        ready = true;
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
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
        boolean approved;
        synchronized (BillingClient.class) {
            approved = purchasesApproved;
        }
        if (!approved) {
            Log.i(TAG, "purchase of " + details.getProductId() + " not made (stand-in answers unpaid)");
            listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "not bought"), null);
        } else {
            Purchase purchase;
            synchronized (BillingClient.class) {
                int n = owned.size() + 1;
                purchase = new Purchase(details.getProductId(), details.getProductType(), "GPA.0000-0000-0000-" + (10000 + n),
                        "local-purchase-token-" + n, context.getPackageName());
                owned.add(purchase);
            }
            List<Purchase> list = new ArrayList<>();
            list.add(purchase);
            listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), list);
        }
        return result(BillingResponseCode.OK, "");
    }

}

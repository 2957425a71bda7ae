/*
 * Checks the user's Google Play purchases as soon as it is built: it connects a BillingClient and,
 * once setup succeeds, fires two asynchronous queries back to back, one for one-time products and
 * one for subscriptions. An owned pro_license sets the shared "is_pro" flag, while an owned
 * monthly_plan starts a server fetch of subscription data and is reported through OnFinished. The
 * package-private handle methods are the entry points for helper callbacks in the same package,
 * and the server-side steps chain through CallbackDispatcher back into this object.
 */
package mic.app.gastosdecompras.google;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.List;

import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.json.GetData;
import mic.app.gastosdecompras.json.Insert;
import mic.app.gastosdecompras.utils.CustomDialog;
import mic.app.gastosdecompras.utils.Functions;
import mic.app.gastosdecompras.utils.Utilities;

@SuppressWarnings("deprecation")
public class Billing implements PurchasesUpdatedListener {

    /**
     * Receives true only when a monthly_plan purchase in PURCHASED state is found; a failed query,
     * no subscription or a service disconnect all give false.
     */
    public interface OnFinished {
        void onFinish(boolean success);
    }

    private final OnFinished listener;
    /**
     * Holds the "is_pro" flag written by setPro and the "click_date_subscription" entry cleared by
     * handleSubscriptionCheck.
     */
    private final SharedPreferences preferences;
    private final Context context;

    /**
     * Assigned on every startGooglePlayConnection call, so each call replaces the previous client.
     */
    private BillingClient billingClient;

    private static final String TAG = "BILLING_LIBRARY";
    /**
     * Product IDs compared against each Purchase's product list in getPurchase.
     */
    private static final String PRO_LICENSE = "pro_license";
    private static final String SUBSCRIPTION = "monthly_plan";


    /**
     * The connection starts as the last step because its callbacks use listener and the builder
     * uses context, so both must already be assigned.
     */
    public Billing(Context context, OnFinished listener) {
        this.context = context;
        this.listener = listener;
        Functions functions = new Functions(context);
        this.preferences = functions.getSharedPreferences();
        startGooglePlayConnection();
    }

    /**
     * This method is the callback method required for the products, subscriptions, and acknowledge purchases.
     */
    @Override
    public void onPurchasesUpdated(
            @NonNull final BillingResult billingResult,
            @Nullable final List<Purchase> purchases){
        // Results are only logged, so "is_pro" and the listener change only through the queries
        // made when the connection is set up.
        Log.i(TAG,"onPurchasesUpdated()");
    }

    /**
     * Sets up the connection with Google Play and queries the purchases once it is ready.
     */
    private void startGooglePlayConnection() {
        Log.i(TAG,"startGooglePlayConnection()");
        // The library refuses to build a client unless pending purchases are enabled.
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull final BillingResult billingResult) {
                // On any other setup code nothing is queried and the listener is not called on
                // this path.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i(TAG, "BillingClient is ready.");
                    queryPurchasesOnGooglePlay();
                    querySubscriptionsOnGooglePlay();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                Log.i(TAG, "Try to restart the connection by calling the startGooglePlayConnection() method.");
                // No reconnect is attempted here; since a disconnect can come after a result was
                // reported, the listener may be called more than once.
                listener.onFinish(false);
            }
        });
    }

    /**
     * This method retrieves the current purchased products from Google Play.
     * This is required in order to know the current product purchased if any by this user.
     */
    private void queryPurchasesOnGooglePlay() {
        Log.i(TAG, "queryPurchasesOnGooglePlay()");
        QueryPurchasesParams queryPurchasesParams =
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();
        // The dispatcher's second argument is 0 here and 1 for the subscription query.
        billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseDispatcher(this, 0));
    }

    /**
     * This method retrieves the current purchased subscriptions from Google Play.
     * This is required in order to know the current subscription purchased if any by this user.
     */
    private void querySubscriptionsOnGooglePlay() {
        Log.i(TAG, "querySubscriptionsOnGooglePlay()");
        QueryPurchasesParams queryPurchasesParams =
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build();
        billingClient.queryPurchasesAsync(
                queryPurchasesParams,
                new PurchasesResponseDispatcher(this, 1)
        );
    }

    /**
     * This callback is called when the purchase request to the service finished
     *
     * @param billingResult @PurchasesResponseListener#onPurchasesResponse
     * @param purchases @PurchasesResponseListener#onPurchasesResponse
     */
    void handlePurchasesResult(final BillingResult billingResult, final List purchases) {
        // A failed query leaves the stored flag as it was, rather than clearing it.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Log.i(TAG, "purchases: " + purchases.size());
            // The flag is cleared first so a purchase that no longer appears, or is only PENDING,
            // ends up as false; for example a list holding one PENDING pro_license stores false.
            setPro(false);
            if (!purchases.isEmpty()){
                Purchase purchase = getPurchase(PRO_LICENSE, purchases);
                if (purchase != null){
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        Log.i(TAG, "User is owner of: " + PRO_LICENSE);
                        setPro(true);
                    }
                }
            }
        } else {
            Log.i(TAG, "Failed to get purchases: " + billingResult);
        }
    }

    /**
     * This callback is called when the purchase request to the service finished
     *
     * @param billingResult @PurchasesResponseListener#onPurchasesResponse
     * @param purchases @PurchasesResponseListener#onPurchasesResponse
     */
    void handleSubscriptionsResult(final BillingResult billingResult, final List purchases) {
        // Stays false on a failed query, so the listener always gets one answer per subscription
        // result.
        boolean isSubscribed = false;
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Log.i(TAG, "subscriptions: " + purchases.size());
            Purchase purchase = getPurchase(SUBSCRIPTION, purchases);
            if (purchase != null) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // Starts a server request; the listener below is told true before that request
                    // completes.
                    updateSubscription(
                            purchase.getOrderId(),
                            purchase.getPurchaseToken()
                    );
                    isSubscribed = true;
                }
            }
        } else {
            Log.i(TAG, "Failed to get subscriptions: " + billingResult.getResponseCode());
        }
        listener.onFinish(isSubscribed);
    }

    /**
     * Returns the first purchase whose product list contains id, since one Purchase may cover
     * several products; for lists [A:{x}, B:{pro_license}] it returns B, and null when nothing
     * matches or the list is empty.
     */
    private Purchase getPurchase(final String id, final List<Purchase> purchases) {
        for (Purchase p : purchases){
            for (String product : p.getProducts()) {
                if (product.equals(id)) {
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * serverOrderId must be non-null because equals is called on it; when it matches the Play
     * order ID nothing happens, otherwise the subscription is recorded on the server.
     */
    void handleServerOrderCheck(final String orderId,
                                final String purchaseToken,
                                final String email,
                                final String serverOrderId) {
        Log.i(TAG, "serverOrderId: " + serverOrderId);
        if (!serverOrderId.equals(orderId)) {
            // The dialog is passed into the callback together with the order ID and email rather
            // than being handled here.
            Dialog dialog = new CustomDialog(context).buildDialog(R.layout.dialog_loading);
            Insert insert = new Insert(context);
            insert.jsonInsertSubscription(
                    SUBSCRIPTION,
                    purchaseToken,
                    orderId,
                    email,
                    new CallbackDispatcher(0, this, dialog, orderId, email));
        }
    }

    /**
     * isActive is unboxed, so it must not be null; the dialog is only dismissed on the active
     * path, while an inactive result loops back into updateSubscription for another server fetch.
     */
    void handleSubscriptionCheck(final Dialog dialog,
                                 final String orderId,
                                 final String token,
                                 final Boolean isActive) {
        // Resets the stored click date to an empty string before either branch runs.
        preferences.edit().putString("click_date_subscription", "").apply();
        if (isActive) {
            dialog.dismiss();
        } else {
            updateSubscription(orderId, token);
        }
    }

    /**
     * Retrieves the latest subscription data from the server.
     *
     * @param purchaseToken to send to server
     */
    private void updateSubscription(final String orderId, final String purchaseToken){
        // Combines the Play order ID and token with the account email from Utilities, and the
        // callback receives all three for the later server steps.
        Log.i(TAG, "updateSubscription() " + orderId);
        String email = new Utilities(context).getEmail();
        GetData getData = new GetData(context);
        getData.getDataSubscription(new CallbackDispatcher(
                this,
                orderId,
                email,
                purchaseToken));

    }

    /**
     * The value is unboxed, so null must not be passed; apply updates the in-memory preferences at
     * once and writes to disk in the background.
     */
    private void setPro(final Boolean isPro) {
        /*
         * Store once if user has purchased or not
         */
        /*
         * Enable/Disable some functions/features for the entire app
         */
        SharedPreferences.Editor editor = preferences.edit();
        if (isPro) {
            editor.putBoolean("is_pro", true).apply();
        } else {
            editor.putBoolean("is_pro", false).apply();
        }
    }
}

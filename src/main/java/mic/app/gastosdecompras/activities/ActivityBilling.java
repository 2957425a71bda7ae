/*
 * Connects to Google Play Billing when created, fetches the one-time licence and the subscription
 * product, shows their prices, and starts the purchase of either from its row. Purchase results
 * come back to onPurchasesUpdated. A bought licence only sets the is_pro preference. A bought plan
 * starts a chain of callbacks in which helper handler classes call back into the static methods
 * here, with the activity as first argument: the subscription is inserted on the server, the
 * account is fetched again, the local data is moved, uploaded and synced, and a confirmation
 * dialog ends it. The product details fields stay null until their query succeeds.
 */
package mic.app.gastosdecompras.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.Collections;
import java.util.List;

import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.files.DatabaseV2;
import mic.app.gastosdecompras.json.Insert;
import mic.app.gastosdecompras.json.Sync;
import mic.app.gastosdecompras.json.UploadInformation;
import mic.app.gastosdecompras.utils.CustomDialog;
import mic.app.gastosdecompras.utils.Functions;
import mic.app.gastosdecompras.utils.Utilities;

/**
 * The Pro screen: lists the Pro licence and the monthly plan from Google Play and buys either. A
 * bought monthly plan is saved to the server for the logged-in account, then the local data is
 * moved to the subscription and synced as ActivityMain does at start.
 */
public class ActivityBilling extends AppCompatActivity implements PurchasesUpdatedListener {

    private static final String TAG = "ACTIVITY_BILLING";
    /**
     * Product ids as set up in Google Play; onPurchasesUpdated matches each purchase's product
     * list against them to decide what was bought.
     */
    private static final String PRO_LICENSE = "pro_license";
    private static final String SUBSCRIPTION = "monthly_plan";

    /**
     * One client per screen, connected in onCreate and ended in onDestroy; every product query and
     * purchase flow goes through it.
     */
    private BillingClient billingClient;
    /**
     * Filled by the product query handlers below, and only when a query answers OK with at least
     * one product; launchPurchase ignores a null one, so a click before that does nothing.
     */
    private ProductDetails licenseDetails, subscriptionDetails;
    private TextView textLicensePrice, textMonthlyPlanPrice;
    private Functions functions;
    private CustomDialog customDialog;
    private Utilities utilities;
    private SharedPreferences preferences;
    /**
     * Opened when a plan purchase arrives; showResult dismisses it on a failed server insert,
     * otherwise it is passed down the upload chain and dismissed in onSyncFinished.
     */
    private Dialog dialogLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
        functions = new Functions(this);
        customDialog = new CustomDialog(this);
        utilities = new Utilities(this);
        preferences = functions.getSharedPreferences();

        textLicensePrice = findViewById(R.id.textLicensePrice);
        textMonthlyPlanPrice = findViewById(R.id.textMonthlyPlanPrice);
        // Each clickable view gets its own BillingClickHandler, and the integer selects which of
        // the static click methods below it calls.
        findViewById(R.id.textTerms).setOnClickListener(new BillingClickHandler(this, 0));
        findViewById(R.id.imageGoBack).setOnClickListener(new BillingClickHandler(this, 1));
        findViewById(R.id.textCounter).setOnClickListener(new BillingClickHandler(this, 2));
        findViewById(R.id.layoutLicense).setOnClickListener(new BillingClickHandler(this, 3));
        findViewById(R.id.layoutMonthlyPlan).setOnClickListener(new BillingClickHandler(this, 4));

        // Play Billing requires enablePendingPurchases before build; purchases still pending are
        // later skipped in onPurchasesUpdated because their state is not PURCHASED.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        // Products can only be queried once setup has finished, so the follow-up work is run on
        // the main thread only on an OK answer; any other answer leaves the prices empty until the
        // counter is tapped.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    runOnUiThread(new BillingRunnable(ActivityBilling.this, 2));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection is only logged here.
                Log.i(TAG, "onBillingServiceDisconnected()");
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the Play Billing connection when the screen goes away.
        billingClient.endConnection();
        super.onDestroy();
    }

    /**
     * Takes a View so it can serve as a click target; the fade and slide-down animation replaces
     * the default exit transition.
     */
    public void onBackPressed(View view) {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.bottom_out);
    }

    /**
     * Builds a query for a single product; kind goes to BillingCallbacks, where
     * queryLicenseProducts passes 1 and querySubscriptionProducts passes 0.
     */
    private void queryProducts(String productId, String productType, int kind) {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(productType)
                        .build()))
                .build();
        billingClient.queryProductDetailsAsync(params, new BillingCallbacks(this, kind));
    }

    private void launchPurchase(ProductDetails details) {
        if (details == null) return;
        BillingFlowParams.ProductDetailsParams.Builder builder =
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details);
        // A subscription purchase must name an offer, so the token of the first offer is used; a
        // one-time product has no subscription offers, this returns null and no token is set.
        if (details.getSubscriptionOfferDetails() != null) {
            builder.setOfferToken(details.getSubscriptionOfferDetails().get(0).getOfferToken());
        }
        billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(builder.build()))
                .build());
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        Log.i(TAG, "onPurchasesUpdated(): " + billingResult.getResponseCode());
        // A cancelled or failed flow, or a null purchase list, only shows the not-bought toast.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            functions.toast(R.string.billing_not_bought);
            return;
        }
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
            // The licence is recorded locally in the is_pro preference and confirmed with a
            // dialog.
            if (purchase.getProducts().contains(PRO_LICENSE)) {
                preferences.edit().putBoolean("is_pro", true).apply();
                customDialog.createDialog(R.string.billing_licensed, "", R.layout.dialog_information);
            } else if (purchase.getProducts().contains(SUBSCRIPTION)) {
                // The loading dialog stays up while the server insert and the later sync steps
                // run.
                dialogLoading = customDialog.buildDialog(R.layout.dialog_loading);
                // The server insert receives the product id, purchase token and order id;
                // BillingFinishHandler carries the token, order id and package name on to the next
                // step.
                new Insert(this).jsonInsertSubscription(SUBSCRIPTION, purchase.getPurchaseToken(),
                        purchase.getOrderId(), purchase.getPurchaseToken(),
                        new BillingFinishHandler(this, purchase.getPurchaseToken(), purchase.getOrderId(),
                                purchase.getPackageName(), 1));
            }
        }
    }

    /**
     * Closes the loading dialog if one is open, then shows the given message with the given dialog
     * layout.
     */
    private void showResult(int message, int layout) {
        if (dialogLoading != null) dialogLoading.dismiss();
        customDialog.createDialog(message, "", layout);
    }

    private void onSyncAllFetched(UploadInformation information, Dialog dialog, Boolean success) {
        // Fetches everything from the server, then uploads the local information, and finishes in
        // onSyncFinished with the same dialog.
        new Sync(this).getAll(result -> information.upInformation(r -> onSyncFinished(dialog, r)));
    }

    private void onSyncFinished(Dialog dialog, Boolean success) {
        // Last step of the plan chain: closes the loading dialog and shows the saved message
        // together with the account's email.
        dialog.dismiss();
        customDialog.createDialog(R.string.billing_saved, utilities.getEmail(), R.layout.dialog_information);
    }

    // Handlers called by BillingClickHandler

    public static void onTermsClick(ActivityBilling activity, View view) {
        // Opens the terms address from a string resource in whichever app handles a view intent.
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(activity.getString(R.string.billing_terms_url))));
    }

    // Asks Google Play for the products again
    public static void onCounterClick(ActivityBilling activity, View view) {
        // Lets the user retry when the prices did not load at start.
        invokeQueryGooglePlayProducts(activity);
    }

    public static void onLicenseClick(ActivityBilling activity, View view) {
        activity.launchPurchase(activity.licenseDetails);
    }

    /**
     * The plan is saved to the server for the logged-in account, so the dialog shows that account
     * and the purchase starts only once it is confirmed.
     */
    public static void onMonthlyPlanClick(ActivityBilling activity, View view) {
        Dialog dialog = activity.customDialog.buildDialog(R.layout.dialog_billing_account);
        EditText editEmail = dialog.findViewById(R.id.editEmail);
        editEmail.setText(activity.utilities.getEmail());
        dialog.findViewById(R.id.buttonOk).setOnClickListener(
                new ActivityClickDispatcher(activity, editEmail, dialog, 0));
    }

    // OK of the account dialog (ActivityClickDispatcher kind 0)
    public static void onSaveAccountClick(ActivityBilling activity, EditText editText, Dialog dialog, View view) {
        dialog.dismiss();
        String email = editText.getText().toString().trim();
        if (activity.utilities.isLogged() && email.equalsIgnoreCase(activity.utilities.getEmail())) {
            // Does nothing if the plan's details have not arrived yet.
            activity.launchPurchase(activity.subscriptionDetails);
        } else {
            activity.customDialog.createDialog(R.string.billing_login_required, email, R.layout.dialog_attention);
        }
    }

    // Product queries (BillingRunnable)

    public static void queryLicenseProducts(ActivityBilling activity) {
        activity.queryProducts(PRO_LICENSE, BillingClient.ProductType.INAPP, 1);
    }

    public static void querySubscriptionProducts(ActivityBilling activity) {
        activity.queryProducts(SUBSCRIPTION, BillingClient.ProductType.SUBS, 0);
    }

    public static void invokeQueryGooglePlayProducts(ActivityBilling activity) {
        // Queues both product queries on the main thread; their answers arrive separately and may
        // come in either order.
        activity.runOnUiThread(new BillingRunnable(activity, 0));
        activity.runOnUiThread(new BillingRunnable(activity, 1));
    }

    // Product query results (BillingCallbacks)

    public static void onLicenseProductsQueried(ActivityBilling activity, BillingResult billingResult,
                                                List<ProductDetails> list) {
        // A failed query or an empty list returns with nothing changed, so earlier details and
        // price text stay as they were.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || list.isEmpty()) return;
        activity.licenseDetails = list.get(0);
        // The one-time offer holds a licence's price; the text is set through runOnUiThread
        // because views may only be changed on the main thread.
        String price = activity.licenseDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
        activity.runOnUiThread(() -> activity.textLicensePrice.setText(price));
    }

    public static void onSubscriptionProductsQueried(ActivityBilling activity, BillingResult billingResult,
                                                     List<ProductDetails> list) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || list.isEmpty()) return;
        activity.subscriptionDetails = list.get(0);
        // The price shown is that of the first pricing phase of the first offer.
        String price = activity.subscriptionDetails.getSubscriptionOfferDetails().get(0)
                .getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
        activity.runOnUiThread(() -> activity.textMonthlyPlanPrice.setText(price));
    }

    // The local data was moved to the subscription (BillingCallbacks as DatabaseV2.OnFinish)
    public static void onSubscriptionInserting(ActivityBilling activity, boolean success) {
        Log.i(TAG, "onSubscriptionInserting(): " + success);
    }

    // The server answered the subscription insert (BillingCallbacks as Services.OnFinished)
    public static void onSubscriptionInserted(ActivityBilling activity, Boolean response) {
        Log.i(TAG, "onSubscriptionInserted(): " + response);
    }

    // Purchase save steps (BillingFinishHandler)

    /**
     * The server has the subscription: the account and its subscription are fetched again, so the
     * local subscriptions row shows the plan.
     */
    public static void onInsertSubscriptionResult(ActivityBilling activity, String purchaseToken, String orderID,
                                                  String packageName, Boolean response) {
        Log.i(TAG, "onInsertSubscriptionResult(): " + response + " " + orderID);
        // On failure the loading dialog closes with a try-again message and the chain stops here.
        if (response) {
            new Sync(activity).getAll(new BillingFinishHandler(activity, purchaseToken, orderID, packageName, 0));
        } else {
            activity.showResult(R.string.message_error_try_again, R.layout.dialog_attention);
        }
    }

    public static void afterSavePurchase(ActivityBilling activity, String purchaseToken, String orderID,
                                         String packageName, Boolean response) {
        Log.i(TAG, "afterSavePurchase(): " + response);
        // Whatever the response, the local data is moved to the subscription next, and the same
        // purchase values are carried to the following step.
        new DatabaseV2(activity).changeSubscriptionData(
                new BillingFinishHandler(activity, purchaseToken, orderID, packageName, 0));
    }

    // The local data now belongs to the subscription: it is uploaded and synced
    public static void onSubscriptionInsertRequested(ActivityBilling activity, String purchaseToken, String orderID,
                                                     String packageName, boolean success) {
        UploadInformation information = new UploadInformation(activity);
        // Starts the upload chain, in which each step runs in the previous one's callback: delete
        // information, save projects and categories, save movements, fetch from the server,
        // upload. The loading dialog from onPurchasesUpdated is passed through so the final step
        // can close it.
        information.deleteInformation(r -> onProjectCategorySaved(activity, information, activity.dialogLoading, r));
    }

    // Sync chain, as in ActivityMain (UploadFinishHandler)

    public static void onProjectCategorySaved(ActivityBilling activity, UploadInformation information,
                                              Dialog dialog, boolean success) {
        // The delete result is not read; UploadFinishHandler carries the information object and
        // dialog on to the next step.
        information.saveProjectCategory(false, new UploadFinishHandler(activity, information, dialog));
    }

    public static void onMovementsSaved(ActivityBilling activity, UploadInformation information,
                                        Dialog dialog, Boolean success) {
        // Once the movements are saved, onSyncAllFetched continues with the server fetch and
        // upload.
        information.saveMovements(result -> activity.onSyncAllFetched(information, dialog, result));
    }
}

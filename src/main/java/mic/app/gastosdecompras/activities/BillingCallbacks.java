/*
 * Receives results from the billing library's product query and from the two asynchronous save
 * steps, and passes each one to a static ActivityBilling handler. The kind affects only the
 * product query callback, where it picks between the subscription and license handlers. The two
 * save callbacks always go to the same handlers, whatever the kind.
 */
package mic.app.gastosdecompras.activities;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;

import java.util.List;

import mic.app.gastosdecompras.files.DatabaseV2;
import mic.app.gastosdecompras.json.Services;

public final class BillingCallbacks
        implements ProductDetailsResponseListener, Services.OnFinished, DatabaseV2.OnFinish {
    // Selects which product query result handler is called.
    public final int kind;
    public final ActivityBilling activity;

    public BillingCallbacks(ActivityBilling activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                         @NonNull List<ProductDetails> productDetailsList) {
        // Kind 0 treats the products as subscriptions. Every other kind treats them as licenses,
        // so a handler built for licenses may use any nonzero value.
        switch (kind) {
            case 0: ActivityBilling.onSubscriptionProductsQueried(activity, billingResult, productDetailsList); break;
            default: ActivityBilling.onLicenseProductsQueried(activity, billingResult, productDetailsList); break;
        }
    }

    @Override
    public void finished(boolean success) {
        // The primitive callback cannot deliver null, so onSubscriptionInserting always gets true
        // or false.
        ActivityBilling.onSubscriptionInserting(activity, success);
    }

    @Override
    public void onFinish(Boolean response) {
        // The boxed response is forwarded as received, so onSubscriptionInserted may see null.
        ActivityBilling.onSubscriptionInserted(activity, response);
    }
}

/*
 * Carries one purchase's token, order ID and package name across asynchronous save callbacks, so
 * each result handler gets the purchase it belongs to.
 */
package mic.app.gastosdecompras.activities;

import mic.app.gastosdecompras.files.DatabaseV2;
import mic.app.gastosdecompras.json.Services;

public final class BillingFinishHandler implements DatabaseV2.OnFinish, Services.OnFinished {
    // Selects which result handler onFinish forwards to.
    public final int kind;
    public final ActivityBilling activity;
    /**
     * These are captured once and reused unchanged by both callbacks.
     */
    public final String purchaseToken, orderID, packageName;

    public BillingFinishHandler(ActivityBilling activity, String purchaseToken,
                                String orderID, String packageName, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.purchaseToken = purchaseToken;
        this.orderID = orderID;
        this.packageName = packageName;
    }

    @Override
    public void finished(boolean success) {
        // Ignores kind: every success or failure of this step goes to
        // onSubscriptionInsertRequested.
        ActivityBilling.onSubscriptionInsertRequested(activity, purchaseToken, orderID, packageName, success);
    }

    @Override
    public void onFinish(Boolean response) {
        switch (kind) {
            // Only kind 1 routes to onInsertSubscriptionResult. Kind 0 and every other value fall
            // to afterSavePurchase. The response is passed as received and may be null.
            case 1: ActivityBilling.onInsertSubscriptionResult(activity, purchaseToken, orderID, packageName, response); break;
            default: ActivityBilling.afterSavePurchase(activity, purchaseToken, orderID, packageName, response); break;
        }
    }
}

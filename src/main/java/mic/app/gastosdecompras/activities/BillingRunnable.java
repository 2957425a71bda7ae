/*
 * Wraps one of three product queries as a Runnable, so it can be posted or scheduled and later run
 * on the activity.
 */
package mic.app.gastosdecompras.activities;

public final class BillingRunnable implements Runnable {
    // Selects which product query is run.
    public final int kind;
    public final ActivityBilling activity;

    public BillingRunnable(ActivityBilling activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Kind 0 queries licenses and kind 1 queries subscriptions. Any other value runs the
        // combined Google Play query.
        switch (kind) {
            case 0: ActivityBilling.queryLicenseProducts(activity); break;
            case 1: ActivityBilling.querySubscriptionProducts(activity); break;
            default: ActivityBilling.invokeQueryGooglePlayProducts(activity); break;
        }
    }
}

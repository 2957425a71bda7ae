/*
 * Maps the billing screen's buttons to their handlers, using the kind given at construction.
 */
package mic.app.gastosdecompras.activities;

import android.view.View;

public final class BillingClickHandler implements View.OnClickListener {
    // Selects which button handler is called.
    public final int kind;
    public final ActivityBilling activity;

    public BillingClickHandler(ActivityBilling activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0: ActivityBilling.onTermsClick(activity, v); break;
            // Only the back button calls an instance method. The other kinds go through static
            // helpers that take the activity.
            case 1: activity.onBackPressed(v); break;
            case 2: ActivityBilling.onCounterClick(activity, v); break;
            case 3: ActivityBilling.onLicenseClick(activity, v); break;
            // Kind 4 and any unlisted value open the monthly plan.
            default: ActivityBilling.onMonthlyPlanClick(activity, v); break;
        }
    }
}

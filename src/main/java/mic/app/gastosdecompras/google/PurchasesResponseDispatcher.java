/*
 * Adapts Billing's two purchase-result handlers to the billing library's
 * PurchasesResponseListener, so one class serves both queries, with kind fixed per instance.
 */
package mic.app.gastosdecompras.google;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

// Routes a purchases query result to Billing according to kind
public final class PurchasesResponseDispatcher implements PurchasesResponseListener {
    public final int kind;
    public final Billing billing;

    public PurchasesResponseDispatcher(Billing billing, int kind) {
        this.kind = kind;
        this.billing = billing;
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult billingResult, List list) {
        // Kind 0 goes to handlePurchasesResult; every other value, not just 1, goes to
        // handleSubscriptionsResult. The result and list are passed on unchanged.
        switch (this.kind) {
            case 0:
                this.billing.handlePurchasesResult(billingResult, list);
                return;
            default:
                this.billing.handleSubscriptionsResult(billingResult, list);
                return;
        }
    }
}

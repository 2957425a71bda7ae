// Stand-in for Google Play Billing's ProductDetailsResponseListener (the 5.x-7.x List form).
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}

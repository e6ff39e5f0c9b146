package com.pn.sdk.billing;

import com.android.billingclient.api.Purchase;

/**
 * Callbacks from BillingManager for one billing client: setup, purchases, consumption, errors and
 * the moment the purchase flow is shown.
 */
public interface IBillingUpdatesListener {
    /**
     * false means the client could not be set up.
     */
    void onBillingClientSetupFinished(boolean isSuccess);

    /**
     * result is the billing response code for consuming that token.
     */
    void onConsumeFinished(String token, int result);

    /** A billing response code other than a purchase result (e.g. an error while purchasing). */
    void onBillingStates(int status);

    /** purchase is null when nothing was bought or found. */
    void onPurchaseUpdate(Purchase purchase, boolean pending);

    void launchBillingFlow();
}

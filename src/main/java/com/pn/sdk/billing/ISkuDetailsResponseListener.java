package com.pn.sdk.billing;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * Product query result; the list is null when the query failed.
 */
public interface ISkuDetailsResponseListener {
    /**
     * Check for null before reading the list.
     */
    void onSkuDetailsResponse(List<SkuDetails> skuDetailsList);
}

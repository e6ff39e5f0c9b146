/*
 * Extends the Play Billing Purchase with an item type supplied at construction. The other getters
 * pass straight through to the parent, some under shorter names, such as getToken for the purchase
 * token.
 */
package com.pn.sdk.billing.util;

import org.json.JSONException;

/**
 * Represents an in-app billing purchase.
 */
public class Purchase extends com.android.billingclient.api.Purchase {
    String mItemType;  // ITEM_TYPE_INAPP or ITEM_TYPE_SUBS


    /**
     * The parent parses jsonPurchaseInfo and may throw JSONException, in which case no object is
     * created.
     */
    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        super(jsonPurchaseInfo, signature);
        mItemType = itemType;
    }

    public String getItemType() {
        return mItemType;
    }

    public String getOrderId() {
        return super.getOrderId();
    }

    public String getPackageName() {
        return super.getPackageName();
    }

    /**
     * Returns only the first entry of the parent's SKU list, so any further SKUs in a multi-item
     * purchase can't be reached through this method.
     */
    public String getSku() {
        return super.getSkus().get(0);
    }

    public long getPurchaseTime() {
        return super.getPurchaseTime();
    }

    public int getPurchaseState() {
        return super.getPurchaseState();
    }

    /**
     * @return 当用户调用 launchBillingFlow（） 时提供的开发人员指定的字符串。
     */
    public String getDeveloperPayload() {
        return super.getDeveloperPayload();
    }


    public String getToken() {
        return super.getPurchaseToken();
    }


    public String getOriginalJson() {
        return super.getOriginalJson();
    }


    public String getSignature() {
        return super.getSignature();
    }


    public boolean isAutoRenewing() {
        return super.isAutoRenewing();
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + mItemType + "):" + getOriginalJson();
    }
}

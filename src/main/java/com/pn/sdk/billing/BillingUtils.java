package com.pn.sdk.billing;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.pn.sdk.billing.util.Purchase;
import com.pn.sdk.utils.PnLog;

import org.json.JSONException;

public class BillingUtils {

    private static final String TAG = "SDK BillingUtils";

    /**
     * Rebuilds the billing SkuDetails from its own JSON. A null input returns null, and a parse
     * failure is only printed and also returns null, so callers must check for null.
     */
    public static SkuDetails conversionSku(@Nullable com.android.billingclient.api.SkuDetails skuDetails) {
        if (skuDetails == null) {
            return null;
        }
        SkuDetails skuDetails1 = null;
        try {
            skuDetails1 = new SkuDetails(skuDetails.getOriginalJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return skuDetails1;
    }


    /**
     * Wraps the billing Purchase in the SDK subclass so the item type travels with it. A null
     * input or a JSONException both give null.
     */
    public static Purchase conversionPurchase(@Nullable com.android.billingclient.api.Purchase purchase, String mPurchaseType) {
        if (purchase == null) {
            return null;
        }
        Purchase client_purchase = null;
        try {
            client_purchase = new Purchase(mPurchaseType, purchase.getOriginalJson(), purchase.getSignature());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return client_purchase;
    }

    /**
     * Only for logging: the code is always logged first, and a readable message follows just for
     * the listed codes. Any other code returns after the first line.
     */
    public static void OutputBillingResponseCodeLog(int code) {
        PnLog.d(TAG, "OutputBillingResponseCodeLog>>  BillingResponseCode: " + code);
        String sssss = "";
        // Every case breaks, so exactly one message is picked per code; a new code logs nothing
        // extra until it gets a case here.
        switch (code) {
            case BillingClient.BillingResponseCode.OK:
                sssss = "Success";
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                sssss = "用户取消";
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                sssss = "网络不可用";
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                sssss = "请求的类型不支持结算API版本";
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                sssss = "请求的产品无法购买";
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                sssss = "是否签名错误，是否正确设置，是否缺少权限！！";
                break;
            case BillingClient.BillingResponseCode.ERROR://6
                sssss = "API操作期间发生致命错误";
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED://7
                sssss = "存在已经购买的商品，需要消费掉";
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED://8
                sssss = "不存在该商品";
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED://-1
                sssss = "Play Store服务现在没有连接";
                break;
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT://-3
                sssss = "Google play 超时";
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED://-2
                sssss = "当前设备上的Play商店不支持请求的功能";
                break;
            default:
                return;
        }

        PnLog.d(TAG, "OutputBillingResponseCodeLog>>  " + sssss);
    }

}

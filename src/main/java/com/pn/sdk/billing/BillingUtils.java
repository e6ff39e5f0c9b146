/*
 * Helpers for Google Play Billing results. Two methods rebuild library SkuDetails and Purchase
 * objects from their original JSON; the Purchase one wraps the result in the SDK's subclass,
 * tagged with an item type. A third method logs a readable message for a billing response code.
 * Both conversions return null when given null and when the JSON fails to parse, so callers must
 * check the result.
 */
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
     * SkuDetails here is the library class, so the result is a new object of the same type, parsed
     * from the source's original JSON, not the same instance.
     */
    public static SkuDetails conversionSku(@Nullable com.android.billingclient.api.SkuDetails skuDetails) {
        if (skuDetails == null) {
            return null;
        }
        SkuDetails copy = null;
        try {
            copy = new SkuDetails(skuDetails.getOriginalJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return copy;
    }


    /**
     * purchaseType is stored unchanged on the result and read back through getItemType, and the
     * signature is passed along with the JSON.
     */
    public static Purchase conversionPurchase(@Nullable com.android.billingclient.api.Purchase purchase, String purchaseType) {
        if (purchase == null) {
            return null;
        }
        Purchase client_purchase = null;
        try {
            client_purchase = new Purchase(purchaseType, purchase.getOriginalJson(), purchase.getSignature());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return client_purchase;
    }

    /**
     * Always logs the raw code first, then logs a second line with a message only for the listed
     * constants. For example, USER_CANCELED produces both lines, while an unlisted code produces
     * just the first.
     */
    public static void OutputBillingResponseCodeLog(int code) {
        PnLog.d(TAG, "OutputBillingResponseCodeLog>>  BillingResponseCode: " + code);
        String message = "";
        switch (code) {
            case BillingClient.BillingResponseCode.OK:
                message = "Success";
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                message = "用户取消";
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                message = "网络不可用";
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                message = "请求的类型不支持结算API版本";
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                message = "请求的产品无法购买";
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                message = "是否签名错误，是否正确设置，是否缺少权限！！";
                break;
            case BillingClient.BillingResponseCode.ERROR://6
                message = "API操作期间发生致命错误";
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED://7
                message = "存在已经购买的商品，需要消费掉";
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED://8
                message = "不存在该商品";
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED://-1
                message = "Play Store服务现在没有连接";
                break;
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT://-3
                message = "Google play 超时";
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED://-2
                message = "当前设备上的Play商店不支持请求的功能";
                break;
            // Returning here skips the message line, so no empty message is logged.
            default:
                return;
        }

        PnLog.d(TAG, "OutputBillingResponseCodeLog>>  " + message);
    }

}

/*
 * Starts an Alipay payment and turns its result into SDK callbacks and a payment report. `aliPay`
 * runs the blocking `PayTask.payV2` call on a new thread, then posts the result map back to the
 * activity's UI thread. There, status "9000" counts as success: the amount is read from the
 * URL-decoded order string by `getAmountOrderInfo` and passed to `DataHelper`, then
 * `onPaymentSuccess` is called. Every other status calls `onCancel`. Callbacks and reporting
 * happen only when a product is passed in.
 */
package com.pn.sdk.ali;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.pn.sdk.bean.PnProduct;
import com.pn.sdk.thirdHelper.DataHelper;
import com.pn.sdk.utils.CometUtility;
import com.pn.sdk.utils.PnLog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPayHelper {
    private static final String TAG = "PnSDK AliPayHelper";

    /**
     * 支付宝支付业务
     */
    public static void aliPay(final Activity activity, final String orderInfo, final PnProduct product) {
        PnLog.v(TAG, "**--aliPay()--**");
        // The decoded copy is used only to read the amount after success; `payV2` below still
        // receives the original, still-encoded order string.
        final String decodeOrderInfo = CometUtility.urldecode(orderInfo);
        PnLog.i_permission(TAG, "aliPay>> decodeOrderInfo: " + decodeOrderInfo);
        PnLog.i_permission(TAG, "aliPay>> orderInfo: " + orderInfo);
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PnLog.i(TAG, "aliPay>> 执行阿里支付");
                PayTask alipay = new PayTask(activity); // 构造PayTask 对象
                // `payV2` blocks until the Alipay flow ends, which is why it runs on this worker
                // thread; the second argument asks Alipay to show its loading indicator.
                Map<String, String> result = alipay.payV2(orderInfo, true); // 调用支付接口，获取支付结果
                PnLog.e(TAG, "aliPay>> payV2 result: " + result.toString());

                final Map<String, String> payResult = result;
                // Results are handled on the UI thread, so listeners are invoked on the main
                // thread even though the payment ran in the background.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AliPayResult payResult1 = new AliPayResult(payResult);
                        // resultStatus --- 支付宝支付状态码
                        // resultInfo --- 支付宝支付内容
                        String resultInfo = payResult1.getResult();
                        String resultStatus = payResult1.getResultStatus();
                        // 判断resultStatus为“9000”则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            PnLog.d(TAG, "aliPay>> 支付成功！payResult: " + payResult1);
                            // With a null product, neither success nor failure reaches any
                            // listener or `DataHelper`.
                            if (product != null) {
                                String amountStr = getAmountOrderInfo(decodeOrderInfo);
                                // 取不到金额时不上报支付数据
                                if (!TextUtils.isEmpty(amountStr)) {
                                    // The amount string is converted with `Float.valueOf`, e.g.
                                    // "6.00" becomes 6.0f; the region "cn" and channel "alipay"
                                    // are fixed here.
                                    DataHelper.paymentSuccess(activity, product.mProductID, Float.valueOf(amountStr), product.mOrderId, "cn", "alipay");
                                }
                                // The success listener fires even when no amount could be read and
                                // nothing was reported.
                                product.mAliListener.onPaymentSuccess();
                            }
                        } else {
                            // Any status other than "9000" reaches this branch and is reported to
                            // the listener as a cancel.
                            PnLog.e(TAG, "aliPay>> 支付失败！" + payResult1);
                            if (product != null) {
                                product.mAliListener.onCancel();
                            }
                        }
                    }
                });
            }
        };
        Thread alipayThread = new Thread(payRunnable);
        PnLog.d(TAG, "aliPay>> payThread.start() 执行任务");
        alipayThread.start();
    }

    /**
     * 获取总金额 total_amount
     */
    private static String getAmountOrderInfo(String orderInfo) {
        PnLog.v(TAG, "**--getAmountOrderInfo()--**");
        // Returns an empty string on every path that finds no amount, so callers only need to test
        // for emptiness.
        if (TextUtils.isEmpty(orderInfo)) {
            PnLog.d(TAG, "getAmountOrderInfo()>>" + "orderInfo is empty!");
            return "";
        }

        // 需同时包含 total_amount 和 biz_content
        if (orderInfo.contains("total_amount") && orderInfo.contains("biz_content")) {
            // Example: "app_id=1&biz_content={"total_amount":"6.00"}&sign=x" splits into three
            // pieces; the second holds `biz_content`, and splitting it on "=" leaves the JSON,
            // from which "6.00" is returned.
            String[] infos = orderInfo.split("&");
            if (infos != null) {
                for (int i = 0; i < infos.length; i++) {
                    PnLog.d(TAG, "getAmountOrderInfo()>>infos[" + i + "]" + infos[i]); //debug
                    if (infos[i].contains("biz_content")) { //获取biz_content中 total_amount
                        try {
                            String biz_content = infos[i].split("=")[1];
                            PnLog.d(TAG, "getAmountOrderInfo()>>biz_content: " + biz_content);
                            JSONObject obj = new JSONObject(biz_content);
                            // `getString` throws `JSONException` when `total_amount` is absent, so
                            // that case also falls through to the empty result.
                            String total_amount = obj.getString("total_amount");
                            PnLog.d(TAG, "getAmountOrderInfo()>>total_amount: " + total_amount);
                            return total_amount;
                        } catch (JSONException e) {
                            PnLog.d(TAG, "getAmountOrderInfo()>>" + "get total_amount error");
                            e.printStackTrace();
                        }
                        return "";
                    }
                }
            } else {
                PnLog.d("getAmountOrderInfo()>>" + "infos is null!");
                return "";
            }
        } else {
            PnLog.d("getAmountOrderInfo()>>" + "订单信息 不包含金额");
            return "";
        }
        PnLog.d(TAG, "getAmountOrderInfo() end");
        return "";
    }
}

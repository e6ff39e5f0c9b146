/*
 * Wraps the Google Play BillingClient for one-time (INAPP) products: connecting, fetching product
 * details, opening the purchase sheet, checking owned purchases and consuming them. Every public
 * request is wrapped in a Runnable and passed to executeServiceRequest, which runs it at once if
 * the client is ready and otherwise connects first and runs it only after a successful setup.
 * Purchase outcomes arrive at onPurchasesUpdated, either from Play after a purchase flow or fed in
 * by onQueryPurchasesFinished after queryPurchases, and the last purchase is handed to
 * IBillingUpdatesListener.onPurchaseUpdate together with mIsPurchasing. Failures go to
 * invokeCancle, which reports the code to the updates listener and answers any stored sku-details
 * listener with null. Error messages appear only once mIsPurchasing is true, and only a successful
 * queryPurchases result sets it; consuming is a separate step the caller starts with consumeAsync.
 */
package com.pn.sdk.billing;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.pn.sdk.api.Api;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor registers this instance as the client's purchase listener, so every
 * purchase-flow result comes back through onPurchasesUpdated here.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final int REMEDY_TIMES = 10;
    private static final String TAG = "PnSDK BillingManager";

    public interface OnVerifyListener {
        void onVerifyFinished(boolean success, String receipt);
    }

    private static BillingManager mBillingManager;
    /**
     * Starts false and is assigned only in onQueryPurchasesFinished after a successful query. It
     * decides whether showFail and showFailResetGame show anything, and it is passed on to
     * onPurchaseUpdate.
     */
    private boolean mIsPurchasing = false;
    private final int WHAT_REMEDY_ONCE = 2;
    private final int WHAT_REMEDY = 3;
    /**
     * Serves as the context for building the client and as the host activity for
     * launchBillingFlow.
     */
    private Activity mActivity;

    /**
     * Built once in the constructor. destroy ends the connection and sets it to null, but only
     * when the client reports ready.
     */
    private BillingClient mBillingClient;
    /*内部成功逻辑交给Billingmanager处理，错误回调处理继续抛出*/
    private IBillingUpdatesListener mBillingUpdatesListener;
    /**
     * Keyed by SKU id and filled by initiatePurchaseFlow. Launching the same SKU again replaces
     * its entry, and getSkuDetailsFromMap reads it.
     */
    private Map<String, SkuDetails> skuDetailsMap;
    // Answered with null when the connection fails, since queryWithProducts' query then never runs.
    private ISkuDetailsResponseListener mSkuDetailsListener;

    // Responses code for Billing Client's callback after setup is finished.
    private int mBillingClientResponseCode = -1;

    /**
     * Only builds the client and does not connect. The first connection starts lazily, the first
     * time any request goes through executeServiceRequest.
     */
    public BillingManager(Activity activity, IBillingUpdatesListener listener) {
        PnLog.v(TAG,"*** BillingManager() *** >>  初始化BillingManager 创建BillingClient");
        skuDetailsMap = new HashMap<>();
        mActivity = activity;
        mBillingUpdatesListener = listener;
        // The Play Billing library requires enablePendingPurchases before build. Pending purchases
        // then arrive with state PENDING, which onPurchasesUpdated only logs before handing them
        // on.
        mBillingClient = BillingClient.newBuilder(mActivity).enablePendingPurchases().setListener(this).build();
    }

    /**
     * PurchasesUpdatedListener
     *<br>===========================================================================
     *<br> 完成当前的购买流时触发 <br>
     *<br> Responses code from {@link PurchasesUpdatedListener} via callback:
     *<br>-3	SERVICE_TIMEOUT	The request has reached the maximum timeout before Google Play responds.
     *<br>-2	FEATURE_NOT_SUPPORTED	Requested feature is not supported by the Play Store on the current device.
     *<br>-1	SERVICE_DISCONNECTED	The app is not connected to the Play Store service via the Google Play Billing Library.
     *<br>0	OK	The purchase completed.
     *<br>1	USER_CANCELED	The user canceled the purchase. 用户取消购买逻辑
     *<br>2	SERVICE_UNAVAILABLE	The user's current device doesn't support Billing API.
     *<br>3	BILLING_UNAVAILABLE	The requested action the user wants isn't available for the current country.
     *<br>4	ITEM_UNAVAILABLE	The sales location doesn't support the requested product.
     *<br>5	DEVELOPER_ERROR	The requested action on the item failed. Check logs for details.
     *<br>6	ERROR	A fatal error occurred during the action.
     *<br>7	ITEM_ALREADY_OWNED	Failure to purchase since item is already owned.
     *<br>8	ITEM_NOT_OWNED	Failure to consume since item is not owned.
     *
     */
    // 补单或购买完成回调
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // Called by Play after a launched purchase flow and also directly by
        // onQueryPurchasesFinished with a result that is already OK. Both OK and
        // ITEM_ALREADY_OWNED lead to handlePurchase, while every other code leads to an optional
        // message and invokeCancle.
        PnLog.v(TAG,"*** onPurchasesUpdated() *** >>start-- 执行完查询, billingResult responseCode: " + billingResult.getResponseCode());
        PnLog.d(TAG,"BillingManager toString: "  + toString());
        //打印Billing的相关错误码。
        BillingUtils.OutputBillingResponseCodeLog(billingResult.getResponseCode());
        //检查补单 或者完成购买
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                || billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            PnLog.d(TAG,"onPurchasesUpdated()>> " + "开始执行补单或者正常购买");
            //检测查询列表是否为空。
            Purchase purchase = null;
            // A null or empty list still calls handlePurchase with null, so the listener receives
            // onPurchaseUpdate(null, mIsPurchasing), for example when queryPurchases finds nothing
            // owned.
            if (purchases == null || purchases.size() == 0) {
                PnLog.d(TAG,"onPurchasesUpdated()>> " + "no hava purchase");
                handlePurchase(purchase);
                return;
            } else {
                // 取列表中最后一个购买
                for (Purchase p : purchases) {
                    // Each purchase is logged and then overwrites purchase, so only the last one
                    // goes on. With three purchases in the list, only the third reaches
                    // handlePurchase.
                    PnLog.d(TAG,"onPurchasesUpdated()>> purchase.toString(): " + p.toString());
                    purchase = p;
                }

                if (purchase != null) {
                    PnLog.d(TAG,"onPurchasesUpdated()>> 有效负载：" + purchase.getDeveloperPayload() + "  购买的商品信息：" + purchase.toString());
                } else {
                    PnLog.d(TAG,"onPurchasesUpdated()>> "  + "purchase is null!不应该看到该日志！");
                }
                // The state checks only log. handlePurchase runs for PENDING and UNSPECIFIED_STATE
                // purchases too, so the listener has to check the state itself.
                int purchaseState = purchase.getPurchaseState();
                if (purchaseState == Purchase.PurchaseState.PENDING) {
                    //待处理的购买。应用外拉起。
                    PnLog.i(TAG,"onPurchasesUpdated()>> "  + "待处理的购买（应用外）");
                }
                if (purchaseState == Purchase.PurchaseState.PURCHASED) {
                    PnLog.i(TAG,"onPurchasesUpdated()>> "  + "已经完成Google Play购买");
                }
                if (purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                    PnLog.i(TAG,"onPurchasesUpdated()>> "  + "未指明状态");
                }

                PnLog.d(TAG,"onPurchasesUpdated()>> "  + "handlePurchase start");
                handlePurchase(purchase);
                PnLog.d(TAG,"onPurchasesUpdated()>> "  + "handlePurchase end");
            }

        } else {
            // Each failure code logs, may show a coded message, and then calls invokeCancle with
            // that code. USER_CANCELED shows nothing. Codes not listed, such as
            // BILLING_UNAVAILABLE or ITEM_UNAVAILABLE, take the default branch with reset message
            // "15".
            switch (billingResult.getResponseCode()) {
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    PnLog.e(TAG,"onPurchasesUpdated()>> "  + "user cancelled the purchase flow , skipping");
                    invokeCancle(BillingClient.BillingResponseCode.USER_CANCELED);
                    break;
                case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                    PnLog.e(TAG,"打开购买页面时发生异常，检查账号配置。也有可能绑定Google服务失败,billingclient没准备好,重启游戏");
                    // showFailResetGame uses the "ERROR_INFO" text key, whereas showFail uses
                    // "ERROR_INFO_RETRY". The code is passed as a two-digit string.
                    showFailResetGame("05");
                    invokeCancle(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED);
                    break;
                case BillingClient.BillingResponseCode.ERROR:
                    PnLog.e(TAG,"onPurchasesUpdated()>> "  + "resultCode: ERROR ");
                    //A fatal error occurred during the action.
                    showFail("13");
                    invokeCancle(BillingClient.BillingResponseCode.ERROR);
                    break;
                case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                    PnLog.d(TAG,"onPurchasesUpdated()>> "  + "resultCode: DEVELOPER_ERROR , 传入的SkuDetail is nll. ");
                    //传入商品信息为null时返回
                    showFail("06");
                    invokeCancle(BillingClient.BillingResponseCode.DEVELOPER_ERROR);
                    break;

                case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                    PnLog.d(TAG,"onPurchasesUpdated()>> "  + "resultCode: SERVICE_TIMEOUT , 请求超时。 ");
                    //请求超时
                    showFail("07");
                    invokeCancle(BillingClient.BillingResponseCode.SERVICE_TIMEOUT);
                    break;

                default:
                    PnLog.d(TAG,"onPurchasesUpdated()>>  get unknow resultCode: " + billingResult.getResponseCode());
                    showFailResetGame("15");
                    invokeCancle(billingResult.getResponseCode());
            }
        }
        // After a non-OK result with a list, the loop returns on the first non-null purchase whose
        // first SKU is not Play's static test product "android.test.purchased". Its only effect is
        // that the closing log line is skipped.
        if (billingResult.getResponseCode() != BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase != null && purchase.getSkus().get(0) != null && !purchase.getSkus().get(0).equals("android.test.purchased")) {
                    PnLog.d(TAG,"onPurchasesUpdated()>> 失败：error02:" + billingResult.getDebugMessage() + "---" + billingResult.getResponseCode());
                    return;
                }
            }
        }

        PnLog.d(TAG,"onPurchasesUpdated()>> "  + "--end--");
    }

    /**
     * <br>===========================================================================
     * <br>弹出支付入口
     * <br>===========================================================================
     */
    public void initiatePurchaseFlow(final SkuDetails skuDetails) {
        // A null skuDetails returns without any listener callback, so the caller hears nothing
        // back.
        PnLog.v(TAG,"**** initiatePurchaseFlow() ****  开始执行购买流" );
        if (skuDetails == null) {
            PnLog.d(TAG,"initiatePurchaseFlow()>> " + "skuDetails is null , return!");
            return;
        }

        PnLog.d(TAG,"initiatePurchaseFlow()>> " + "skuDetails.toString:" + skuDetails.toString());
        // The details are cached before launching so that getSkuDetailsFromMap can later match
        // them by the purchase's first SKU.
        skuDetailsMap.put(skuDetails.getSku(), skuDetails);

        // The flow is wrapped in a Runnable so that executeServiceRequest can defer it until a
        // connection finishes setting up.
        final Runnable runnable = new Runnable() {
            public void run() {
                // Signing in is only checked for the log. The flow is still launched when
                // Api.isSigned() is false.
                if (!Api.isSigned()) {
                    PnLog.e(TAG,"initiatePurchaseFlow()>> "  + "uid 是0！用户没登录！不应该看到此日志！");
                }

                PnLog.i(TAG,"initiatePurchaseFlow()>> "  + "执行购买弹框 start");

                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();
                // The purchase outcome arrives later through onPurchasesUpdated. The BillingResult
                // returned here is not examined.
                mBillingClient.launchBillingFlow(mActivity, flowParams);
                if (mBillingUpdatesListener != null) {
                    // The listener is told the flow was launched immediately after the call,
                    // whatever launchBillingFlow returned.
                    mBillingUpdatesListener.launchBillingFlow();
                }
                PnLog.i(TAG,"initiatePurchaseFlow(object , string)>> "  + "end");


            }
        };
        executeServiceRequest(runnable);
    }

    //销毁运行环境。
    public void destroy() {
        // When the client is not ready, nothing happens and the same client object is kept.
        PnLog.v(TAG,"*** destroy() *** >> BillingManager destroy. 销毁购买功能");
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /**
     * <br>===========================================================================
     * <br>查询指定类型的商品详情
     * <br>===========================================================================
     */
    public void querySkuDetailsAsync(@BillingClient.SkuType final String itemType, final List<String> skuList, final SkuDetailsResponseListener listener) {
        // Hands the raw result through to the caller's listener, with the product type chosen by
        // the caller. If connection setup fails, invokeCancle never reaches this listener, because
        // it only answers mSkuDetailsListener.
        PnLog.v(TAG,"*** querySkuDetailsAsync() *** 查询skuDetail");
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(itemType);
                mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        PnLog.d(TAG,"querySkuDetailsAsync()>> " + "查询skuDetail结束");
                        // The listener receives Play's result and list unchanged, including non-OK
                        // codes.
                        listener.onSkuDetailsResponse(billingResult, skuDetailsList);

                    }
                });
            }
        });
    }

    /**
     * The listener is stored so that invokeCancle can answer it with null. It stays stored
     * afterwards, so later failures, such as a user cancel, also send it null.
     */
    public void queryWithProducts(final List<String> skulist, final ISkuDetailsResponseListener listener) {
        mSkuDetailsListener = listener;
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                //检查链接状态。
                if (mBillingClient == null) {
                    // Shows reset code "11" and returns without calling the listener.
                    showFailResetGame("11");
                    PnLog.d(TAG,"queryWithProducts(): billingClient was null  -quitting ! showFail(11) ");
                    return;
                }

                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skulist).setType(BillingClient.SkuType.INAPP);

                mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        // Any non-OK code is reduced to a null list, so the listener cannot tell
                        // failure codes apart. Only the OK list is passed on as is.
                        if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                            PnLog.e(TAG,"queryWithProducts failed!");

                            listener.onSkuDetailsResponse(null);
                            return;
                        }
                        listener.onSkuDetailsResponse(skuDetailsList);
                    }
                });
            }
        });
    }

    /**
     * <br>===========================================================================
     * <br>执行Google Pay消费操作。
     * <br>===========================================================================
     */
    public void consumeAsync(final String token, final String transactionid, final String price, final String currency) {
        // An empty transactionid returns without consuming and without any onConsumeFinished
        // callback.
        PnLog.v(TAG,"*** consumeAsync() *** 执行消费");
        if (transactionid.isEmpty()) {
            PnLog.d(TAG,"transactionid isEmpty 执行消费失败！");
            return;
        }
        PnLog.d(TAG,"执行消费 purchaseToken: " + token);
        PnLog.d(TAG,"执行消费 transactionid: " + transactionid);

        // Generating Consume Response listener
        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            /**
             *<br>===========================================================================
             *<br>执行消费操作回调
             * 消费结果
             * billingResult.getResponseCode();
             * 购买token 。 标识消费了哪个Purchase
             *<br>===========================================================================
             */
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                // Forwards the token and response code to onConsumeFinished for both success and
                // failure. The OK check only affects the log.
                PnLog.v(TAG,"consumeAsync()>> " + "onConsumeResponse");

                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    PnLog.d(TAG,"consumeAsync()>> " + "onConsumeResponse完成消费");
                } else {
                    PnLog.d(TAG,"consumeAsync()>> " + "onConsumeResponse消费失败");
                }

                if (mBillingUpdatesListener != null) {
                    mBillingUpdatesListener.onConsumeFinished(purchaseToken, billingResult.getResponseCode());
                }
            }
        };

        // Both branches build the same ConsumeParams holding only the token. Price only decides
        // whether the JSON text is built for the log.
        final Runnable runnable;
        //无价格时不生成负载。
        if (TextUtils.isEmpty(price)) {
            // TextUtils.isEmpty is true for both null and "", so a missing price also ends up in
            // this branch.
            runnable = new Runnable() {
                public void run() {
                    ConsumeParams consumeParams = ConsumeParams
                            .newBuilder()
                            .setPurchaseToken(token)
                            .build();
                    PnLog.d(TAG,"执行消费 没有负载");
                    mBillingClient.consumeAsync(consumeParams, onConsumeListener);
                }
            };
        } else {
            // 负载只用于日志输出
            JSONObject objectForRetry= new JSONObject();
            try {
                // For example, with "T1", "0.99" and "USD" the logged text is
                // {"transactionid":"T1","price":"0.99","currency":"USD"}.
                objectForRetry.put("transactionid", transactionid);
                objectForRetry.put("price", price);
                objectForRetry.put("currency", currency);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            PnLog.d(TAG,"consumeAsync()>> 负载的内容串：developerPayload: " + objectForRetry.toString());

            runnable = new Runnable() {
                public void run() {
                    ConsumeParams consumeParams = ConsumeParams
                            .newBuilder()
                            .setPurchaseToken(token)
                            .build();
                    PnLog.d(TAG,"执行有负载的消费 " );
                    mBillingClient.consumeAsync(consumeParams, onConsumeListener);
                }
            };
        }
        PnLog.i(TAG,"consumeAsync()>> " + "执行消费：BillingClient.consumeAsync");
        // Consumption runs at once when the client is ready, otherwise after a reconnect. If setup
        // fails, onConsumeListener is never called.
        executeServiceRequest(runnable);
    }

    /**
     * Returns null when the purchase is null, when nothing has been cached yet, or when the
     * purchase's SKU was never launched through initiatePurchaseFlow.
     */
    private SkuDetails getSkuDetailsFromMap(Purchase purchase) {
        PnLog.v(TAG,"*** getSkuDetailsFromMap() ***");
        if (purchase == null) {
            PnLog.d(TAG,"getSkuDetailsFromMap()>> " + "purchase is null , return null!! 购买为null");
            return null;
        }

        if (skuDetailsMap == null || skuDetailsMap.size() == 0) {
            //缓存中没有sku
            PnLog.d(TAG,"getSkuDetailsFromMap()>> " + "skuDetailsMap is null or empty , return null!! 商品详情null");
            return null;
        }

        // Only the first SKU is looked up, so a purchase with several SKUs is matched by its first
        // one.
        String sku = purchase.getSkus().get(0);

        if (skuDetailsMap.containsKey(sku)) {
            PnLog.d(TAG,"getSkuDetailsFromMap()>> " + "skuDetailsMap containsKey , sku:" + sku);
            return skuDetailsMap.get(sku);
        }
        return null;
    }


    // billingClient状态判断
    public int getBillingClientResponseCode() {
        // Holds -1 until the first setup result. It then keeps the latest code, except
        // SERVICE_DISCONNECTED, which returns before being stored.
        return mBillingClientResponseCode;
    }

    //处理Purchase信息。
    private void handlePurchase(final Purchase purchase) {
        // Does not acknowledge or consume anything itself. The listener receives the purchase,
        // possibly null, plus the current mIsPurchasing, and decides what to do next.
        PnLog.v(TAG,"*** handlePurchase() *** 验证购买 callback");
        if (purchase != null) {
            PnLog.d(TAG,"handlePurchase()>> purchase.getOrderId():" + purchase.getOrderId());
        }
        if (mBillingUpdatesListener != null) {
            mBillingUpdatesListener.onPurchaseUpdate(purchase, mIsPurchasing);
        }
    }

    /**
     * <br>===========================================================================
     * <br> 查询购买动作完成回调。
     * <br>===========================================================================
     */
    private void onQueryPurchasesFinished(Purchase.PurchasesResult result, boolean isPurchasing) {
        // On a non-OK result, a message appears only when both isPurchasing and the previously
        // stored mIsPurchasing are true, because mIsPurchasing is assigned only on the success
        // path below.
        PnLog.v(TAG,"*** onQueryPurchasesFinished() ***  查询购买结束");
        if (result.getResponseCode() != BillingResponseCode.OK) {
            PnLog.d(TAG,"onQueryPurchasesFinished()>> " + " esult code (" + result.getResponseCode() + ") was bad -quitting");
            if (isPurchasing) {
                // 只有点击充值时才提示失败信息
                if (result.getResponseCode() == BillingResponseCode.SERVICE_DISCONNECTED) {
                    PnLog.e(TAG,"onQueryPurchasesFinished()>> "
                            + " billingClient isReady == false! showFail(12)  ");
                    showFail("12");
                } else if (result.getResponseCode() == BillingResponseCode.SERVICE_TIMEOUT) {
                    PnLog.d(TAG,"onQueryPurchasesFinished()>> "
                            + " PurchasesResult>> " + " resultCode: SERVICE_TIMEOUT , 请求超时。showFail(07)");
                    //请求超时
                    showFail("07");
                } else if (result.getResponseCode() == BillingResponseCode.ERROR) {
                    PnLog.d(TAG,"onQueryPurchasesFinished()>> "
                            + " PurchasesResult>>  resultCode: INTERNAL_ERROR , Google 内部未知错误，重启游戏。showFail(13)");
                    showFailResetGame("13");
                }
                PnLog.d(TAG,"onQueryPurchasesFinished()>> " + " result code (" + result.getResponseCode() + ") was bad -quitting ! ");
            }
            // Runs whether or not isPurchasing is set, so a background check that fails still
            // reports the code and nulls any stored sku-details listener.
            invokeCancle(result.getResponseCode());
            return;
        }
        PnLog.d(TAG,"onQueryPurchasesFinished()>> " + " Query inventory was successful");
        // Set before calling onPurchasesUpdated so that handlePurchase and the message helpers see
        // this query's flag.
        mIsPurchasing = isPurchasing;
        // Takes the same path as a finished purchase flow. Since the code here is OK, it goes
        // straight to handlePurchase with the last owned purchase.
        onPurchasesUpdated(result.getBillingResult(), result.getPurchasesList());
    }

    /**
     * <br>===========================================================================
     * <br>查询购买动作
     * <br>===========================================================================
     */
    //查询购物车是否有支付成功但未消耗的商品。
    public void queryPurchases(final boolean isPurchasing) {
        // Checks INAPP purchases with the client's synchronous queryPurchases inside the request
        // Runnable. isPurchasing marks a check started by a user purchase, which enables error
        // messages.
        PnLog.v(TAG,"**** queryPurchases() **** 开始查询购买  isPurchasing: " + isPurchasing);
        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                //检查链接状态
                if (mBillingClient == null) {
                    showFailResetGame("11");
                    PnLog.d(TAG,"queryPurchases()>> "
                            + " billingClient was null  -quitting ! showFail(11) ");
                    return;
                }

                PnLog.i(TAG,"queryPurchases()>> " + " Querying purchases start");
                // Querying purchases

                Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                // A non-null result, whether OK or not, goes to onQueryPurchasesFinished, which
                // splits success from failure.
                if (purchasesResult != null) {
                    PnLog.d(TAG,"queryPurchases()>> " +
                            " purchasesResult: " + purchasesResult.toString()
                            + "  response code: " + purchasesResult.getResponseCode());
                    //返回补单或者完成购买商品信息。
                    onQueryPurchasesFinished(purchasesResult, isPurchasing);
                } else {
                    PnLog.d(TAG,"queryPurchases()>> " + " purchasesResult is null! ");
                    invokeCancle(purchasesResult.getResponseCode());
                }
            }
        };
        executeServiceRequest(queryRequest);
    }

    /**
     * <br>===========================================================================
     * <br>链接Google play服务。
     * <br>===========================================================================
     */
    public void startServiceConnection(final Runnable excuteOnSuccess) {
        // On OK, excuteOnSuccess runs once. On any other code the pending request is dropped, and
        // the caller learns of it only through invokeCancle or onBillingServiceDisconnected.
        PnLog.v(TAG,"**** startServiceConnection() **** 开始连接Google play");
        mBillingClient.startConnection(new BillingClientStateListener() {

            /**
             *<br>===========================================================================
             *<br> 获取链接Googledplay回调。
             *<br> Responses from @{@link BillingResponseCode}
             *<br>===========================================================================
             */
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int billingResponseCode = billingResult.getResponseCode();
                PnLog.d(TAG,"startServiceConnection()>>  onBillingSetupFinished()>>" + " billing 设置完毕，返回code: " + billingResponseCode);
                if (billingResponseCode == BillingResponseCode.OK) {
                    PnLog.i(TAG,"startServiceConnection()>>  Service connection is valid ");
                    if (excuteOnSuccess != null) {
                        PnLog.i("startServiceConnection()>>  Service connection is valid,Action.");
                        excuteOnSuccess.run();
                    }
                } else {
                    // DEVELOPER_ERROR here is treated as a connection attempt already in progress.
                    // It shows "08" and then still reaches invokeCancle below.
                    if (billingResponseCode == BillingResponseCode.DEVELOPER_ERROR) {
                        PnLog.e("startServiceConnection()>>  Client is already in the process of connecting to billing service , 稍后再试!");
                        showFail("08");
                    }
                    // destroy only ends and nulls the client when it reports ready. The return
                    // skips both invokeCancle and storing the code, so listeners are not told and
                    // getBillingClientResponseCode keeps its previous value.
                    if (billingResponseCode == BillingResponseCode.SERVICE_DISCONNECTED) {
                        PnLog.e("startServiceConnection()>>  Client was already closed and can't be reused. Please create another instance ,billingClent失效");
                        try {
                            //断开Client连接。
                            destroy();
                            PnLog.e(TAG,"startServiceConnection()>>  "+ "已经销毁client,重新执行购买时会重新实例client。");
                            showFail("09");
                        } catch (Exception e) {
                            PnLog.e(TAG, e.toString());
                            PnLog.e("startServiceConnection()>>  "+ "发生严重错误，需要重启游戏才能继续充值");
                            showFailResetGame("11");
                        }
                        return;
                    }
                    // BILLING_UNAVAILABLE only adds a log line and then falls through to
                    // invokeCancle like the other failure codes.
                    if (billingResponseCode == BillingResponseCode.BILLING_UNAVAILABLE) {
                        PnLog.e(TAG,"Client UNAVAILABLE! ， 检查Google play 服务、是否设置Google账户、国家地区...");
                    }
                    invokeCancle(billingResponseCode);
                }
                // Stored for OK and for every failure code that reaches this point.
                mBillingClientResponseCode = billingResponseCode;
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Reports false to onBillingClientSetupFinished and does not reconnect here. The
                // next executeServiceRequest reconnects because isReady is then false.
                PnLog.e("startServiceConnection()>>  onBillingServiceDisconnected()");
                if (mBillingUpdatesListener != null) {
                    mBillingUpdatesListener.onBillingClientSetupFinished(false);
                }
            }
        });
    }

    /*
        connection准备好则直接执行，否则启动新的链接。finished后继续执行runnable
    * */
    private void executeServiceRequest(Runnable runnable) {
        // There is one connection attempt per request. If setup does not return OK, the Runnable
        // never runs.
        PnLog.v(TAG,"*** executeServiceRequest() *** 执行任务");
        PnLog.d(TAG,"executeServiceRequest()>>  "+ "mBillingClient.isReady(): "+ mBillingClient.isReady());
        if (mBillingClient.isReady()) {
            PnLog.d(TAG,"executeServiceRequest()>>   serviceConnected!");
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            PnLog.e(TAG,"executeServiceRequest()>>  billing Client setup failed,retry!");
            startServiceConnection(runnable);
        }

    }

    /*执行弹toas*/
    private void showFail(final String errorCode) {
        // Shows the "ERROR_INFO_RETRY" text with the code only when mIsPurchasing is true.
        // Otherwise failures stay silent apart from logs.
        if (mIsPurchasing) {
            PnLog.v(TAG,"*** showFail() *** " + errorCode);

            PnMessage.showMessageTranslate("ERROR_INFO_RETRY",errorCode);
        }
    }

    /**
     * Same gate as showFail, but it uses the "ERROR_INFO" text for codes that call for restarting
     * the game.
     */
    private void showFailResetGame(final String errorCode) {
        if (mIsPurchasing) {
            PnLog.v(TAG,"*** showFail() *** " + errorCode);
            PnMessage.showMessageTranslate("ERROR_INFO",errorCode);
        }
    }

    /*执行SDK内部cancle*/
    private void invokeCancle(int errorCode) {
        // First reports the code through onBillingStates, then answers any stored sku-details
        // listener with null, and finally calls invoke, which only logs.
        PnLog.v(TAG,"*** invokeCancle() ***");
        if (mBillingUpdatesListener != null) {
            mBillingUpdatesListener.onBillingStates(errorCode);
        }
        if (mSkuDetailsListener != null) {
            mSkuDetailsListener.onSkuDetailsResponse(null);
        }
        invoke(false, null);
    }

    /**
     * Only writes a start or cancel log line, chosen by isStart. details is not read.
     */
    private void invoke(boolean isStart, SkuDetails details) {
        PnLog.v(TAG,"*** invoke() ***");
        if (isStart) {
            PnLog.d(TAG,"invoke()>>  " + "onPayment start");
        } else {
            PnLog.d(TAG,"invoke()>>  " + "onCancel end");
        }
    }

}

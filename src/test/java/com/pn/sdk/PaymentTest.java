/*
 * Robolectric tests of the payment paths: the game's PnSDK calls, the payment screen's page bridge
 * (JsApi) and its BillingManager, Api's purchase recovery, and price formatting. Most tests open
 * the payment screen as a signed-in player, send JSON calls to the bridge as the page would, and
 * read each answer back from the javascript:PnSDK.resolvePromise(...) URL the WebView loaded last.
 * Billing answers BILLING_UNAVAILABLE in these tests, so several of them check that calls still
 * settle and show that toast; purchases are simulated by calling onPurchasesUpdated directly.
 */
package com.pn.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.alipay.sdk.app.EnvUtils;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.bytedance.applog.AppLog;
import com.kochava.base.Tracker;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.billing.BillingManager;
import com.pn.sdk.fragment.BaseFragment;
import com.pn.sdk.thirdHelper.DataHelper;
import com.pn.sdk.utils.PnMessage;
import com.pn.sdk.wrappWebview.JsApi;
import com.tapdb.sdk.TapDB;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * A single purchase as Play Billing returns it; the answers below must echo its orderId,
     * productId and purchaseToken.
     */
    private static final String PURCHASE_JSON =
            "{\"orderId\":\"GPA.1\",\"productId\":\"gem1\",\"purchaseToken\":\"tok1\",\"purchaseState\":1}";

    private Application app;
    private Activity game;
    private WebView page;
    private JsApi api;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Clears the throttle time so each test's first payWithProductID is not taken as a repeat
        // within three seconds.
        ReflectionHelpers.setStaticField(PnSDK.class, "lastClick", 0L);
    }

    @After
    public void tearDown() {
        // privateSigned marks the player as signed in; removing it keeps later tests signed out.
        PnApplication.tempCache.remove("privateSigned");
    }

    /** Signed in, the game's payWithProductID opens the payment screen; its page's bridge. */
    private PnMainActivity openPaymentScreen() {
        PnApplication.tempCache.put("privateSigned", "true");
        PnSDK.payWithProductID(game, "gem1", "s1", "n1", null);
        // Signed in, payWithProductID opens a screen instead of paying, and the intent's extras
        // ask for the payment page for gem1.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals("payment", intent.getStringExtra("type"));
        assertEquals("gem1", intent.getStringExtra("product"));
        PnMainActivity screen = Robolectric.buildActivity(PnMainActivity.class, intent).setup().get();
        page = ((BaseFragment) screen.getSupportFragmentManager().findFragmentById(R.id.frameLayout)).getPnWebview();
        // PnSDKNative is the name the page's JavaScript uses to reach JsApi.
        api = (JsApi) shadowOf(page).getJavascriptInterface("PnSDKNative");
        return screen;
    }

    private void pay(String data) {
        // The order data travels as a quoted JSON string inside the call, so the bridge has to
        // parse it a second time.
        api.Method("{\"method\":\"pay\",\"promiseId\":\"pay-1\",\"productid\":\"gem1\",\"data\":" + JSONObject.quote(data) + "}");
    }

    private JSONObject lastAnswer() throws Exception {
        // Answers arrive as a loaded javascript: URL; removing the prefix and the closing
        // parenthesis leaves the answer's JSON, such as {"promiseId":"pay-1",...}.
        String url = shadowOf(page).getLastLoadedUrl();
        String prefix = "javascript:PnSDK.resolvePromise(";
        assertTrue(url, url.startsWith(prefix) && url.endsWith(")"));
        return new JSONObject(url.substring(prefix.length(), url.length() - 1));
    }

    private static BillingResult ok() {
        return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
    }

    @Test
    public void googlePayUnpaidAnswerResolvesPromiseWithMessage() throws Exception {
        openPaymentScreen();
        // Billing cannot start here, so the pay call answers at once with no result and shows the
        // billing message.
        pay("{\"provider\":\"google\",\"orderid\":\"o1\",\"info\":\"\",\"price\":499}");
        JSONObject answer = lastAnswer();
        assertEquals("pay-1", answer.getString("promiseId"));
        assertTrue(answer.isNull("result"));
        assertEquals("BILLING_UNAVAILABLE", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void googlePurchaseResolvesPromiseWithReceipt() throws Exception {
        openPaymentScreen();
        pay("{\"provider\":\"google\",\"orderid\":\"o1\",\"info\":\"\",\"price\":499}");
        BillingManager billing = ReflectionHelpers.getField(api, "mBillingManager");
        // Feeds a successful purchase straight to the listener, as Billing would after the player
        // pays.
        billing.onPurchasesUpdated(ok(), Collections.singletonList(new Purchase(PURCHASE_JSON, "sig1")));

        JSONObject answer = lastAnswer();
        assertEquals("pay-1", answer.getString("promiseId"));
        JSONObject result = answer.getJSONObject("result");
        assertEquals("gem1", result.getString("productid"));
        assertEquals("GPA.1", result.getString("transactionid"));
        assertEquals("tok1", result.getString("purchasetoken"));
        // The receipt is JSON text of its own that holds the raw purchase data and its signature.
        JSONObject receipt = new JSONObject(result.getString("receipt"));
        assertEquals(PURCHASE_JSON, receipt.getString("INAPP_PURCHASE_DATA"));
        assertEquals("sig1", receipt.getString("INAPP_DATA_SIGNATURE"));
    }

    @Test
    public void alipayClosesScreenAndRunsPayTaskInSandbox() throws Exception {
        PnMainActivity screen = openPaymentScreen();
        try {
            pay("{\"provider\":\"alipay\",\"orderid\":\"o2\",\"mode\":\"sandbox\","
                    + "\"info\":\"app_id=1&biz_content=%7B%22total_amount%22%3A%222.50%22%7D\"}");
            // Alipay's payment runs outside the payment screen, so the screen finishes first; mode
            // sandbox switches Alipay's environment.
            assertTrue(screen.isFinishing());
            assertTrue(EnvUtils.isSandBox());
            // No Alipay here: PayTask answers unpaid on its thread, and the page's listener says so.
            for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("支付宝支付未成功", ShadowToast.getTextOfLatestToast());
        } finally {
            // Sandbox mode is global, so it is set back to online for the other tests.
            EnvUtils.setEnv(EnvUtils.EnvEnum.ONLINE);
        }
    }

    @Test
    public void productAndPendingTransactionQueriesSettleWhenBillingUnavailable() throws Exception {
        openPaymentScreen();
        // Each query must still resolve its own promise while Billing is unavailable.
        api.Method("{\"method\":\"getProduct\",\"promiseId\":\"product-1\",\"productid\":\"gem1\"}");
        assertEquals("product-1", lastAnswer().getString("promiseId"));
        api.Method("{\"method\":\"getPendingTransaction\",\"promiseId\":\"pending-1\"}");
        assertEquals("pending-1", lastAnswer().getString("promiseId"));
        assertTrue(lastAnswer().isNull("result"));
    }

    @Test
    public void finishTransactionConsumesAndReportsPayment() {
        // Sets up the international channel's third parties and empties their recorded charges and
        // events, so index 0 below belongs to this call.
        DataHelper.initialThirdParty("international");
        TapDB.charges.clear();
        Tracker.events.clear();
        AppLog.events.clear();
        openPaymentScreen();

        api.Method("{\"method\":\"finishTransaction\",\"productid\":\"gem1\",\"purchasetoken\":\"tok1\","
                + "\"transactionid\":\"GPA.1\",\"price\":\"4.99\",\"currency\":\"USD\"}");

        // The consume reaches Billing, which is unavailable here.
        assertEquals("BILLING_UNAVAILABLE", ShadowToast.getTextOfLatestToast());
        TapDB.Charge charge = TapDB.charges.get(0);
        assertEquals("GPA.1", charge.orderId);
        assertEquals("gem1", charge.product);
        // The price "4.99" reaches TapDB in hundredths: 4.99 becomes 499.
        assertEquals(499, charge.amount);
        assertEquals("USD", charge.currencyType);
        Tracker.Event event = Tracker.events.get(0);
        assertEquals(6, event.getEventType());
        assertEquals(4.99, event.getPrice(), 1e-6);
        assertEquals("gem1", event.getName());
        assertEquals("purchase", AppLog.events.get(0).name);
    }

    /** A purchase the page finishes without a price is still consumed, and the bridge call returns. */
    @Test
    public void finishTransactionWithoutPriceStillConsumes() {
        openPaymentScreen();
        api.Method("{\"method\":\"finishTransaction\",\"productid\":\"gem1\",\"purchasetoken\":\"tok1\","
                + "\"transactionid\":\"GPA.1\",\"currency\":\"USD\"}");
        assertEquals("BILLING_UNAVAILABLE", ShadowToast.getTextOfLatestToast());
    }

    /** Billing answers an error with no product list: the product query and the payment still settle. */
    @Test
    public void productQueryWithoutListSettles() throws Exception {
        PnMainActivity screen = openPaymentScreen();
        // Swaps in a BillingManager whose product query answers ITEM_UNAVAILABLE with a null list,
        // a case both calls below must survive.
        ReflectionHelpers.setField(api, "mBillingManager", new BillingManager(screen, null) {
            @Override
            public void querySkuDetailsAsync(String itemType, List<String> skuList, SkuDetailsResponseListener listener) {
                listener.onSkuDetailsResponse(BillingResult.newBuilder()
                        .setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE).build(), null);
            }
        });
        api.Method("{\"method\":\"getProduct\",\"promiseId\":\"product-2\",\"productid\":\"gem1\"}");
        assertEquals("product-2", lastAnswer().getString("promiseId"));
        pay("{\"provider\":\"google\",\"orderid\":\"o1\",\"info\":\"\",\"price\":499}");
        assertEquals("pay-1", lastAnswer().getString("promiseId"));
    }

    @Test
    public void payWithProductIdNeedsSignInAndIsThrottled() {
        // Clears the message WebView so the one this call creates can be fetched and checked.
        ReflectionHelpers.setStaticField(PnMessage.class, "mPnWebView", null);
        PnSDK.payWithProductID(game, "gem1", "s1", "n1", null);

        // Signed out, the call broadcasts a payment notification with an empty transactionid
        // instead of opening the screen.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("PnSDKPaymentNotification", sent.get(0).getAction());
        assertEquals("", sent.get(0).getStringExtra("transactionid"));
        WebView toast = ReflectionHelpers.getStaticField(PnMessage.class, "mPnWebView");
        // Finishing the page load makes it run the entry script, which carries ERROR_NOT_LOGIN.
        shadowOf(toast).getWebViewClient().onPageFinished(toast, shadowOf(toast).getLastLoadedUrl());
        assertEquals("javascript:PnSDKEntry('ERROR_NOT_LOGIN')", shadowOf(toast).getLastLoadedUrl());

        // Within 3 seconds nothing happens, even signed in.
        PnApplication.tempCache.put("privateSigned", "true");
        // The call above set lastClick, so this second call within three seconds is ignored: there
        // is no new broadcast and no screen.
        PnSDK.payWithProductID(game, "gem1", "s1", "n1", null);
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void rePurchasesQueryOnlyWhenSignedAndBroadcastFoundPurchase() throws Exception {
        ReflectionHelpers.setStaticField(Api.class, "mBillingManager", null);
        // Signed out, no BillingManager is created.
        Api.onRePurchases(game);
        assertNull(ReflectionHelpers.getStaticField(Api.class, "mBillingManager"));

        PnApplication.tempCache.put("privateSigned", "true");
        Api.onRePurchases(game);
        BillingManager billing = ReflectionHelpers.getStaticField(Api.class, "mBillingManager");
        // A purchase found on recovery is broadcast as a payment request for gem1 with exchange
        // set to true.
        billing.onPurchasesUpdated(ok(), Collections.singletonList(new Purchase(PURCHASE_JSON, "sig1")));
        Intent request = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("PnSDKRequestPaymentNotification", request.getAction());
        assertEquals("gem1", request.getStringExtra("productid"));
        assertTrue(request.getBooleanExtra("exchange", false));
    }

    @Test
    public void queryWithProductsHearsNoneWhenBillingUnavailable() {
        final List<List<SkuDetails>> heard = new java.util.ArrayList<>();
        // The listener is called once, with null, when Billing cannot answer.
        PnSDK.queryWithProducts(game, Arrays.asList("gem1"), heard::add);
        assertEquals(1, heard.size());
        assertNull(heard.get(0));
    }

    @Test
    public void formatPriceUsesCurrencySymbolAndTwoDecimals() throws Exception {
        Locale saved = Locale.getDefault();
        // The currency symbol depends on the default locale, so the locale is fixed to US here and
        // restored afterwards.
        Locale.setDefault(Locale.US);
        try {
            // price_amount_micros counts millionths: 4990000 / 1,000,000 = 4.99, shown with the US
            // dollar symbol as $4.99.
            assertEquals("$4.99", PnSDK.formatPrice(sku(4990000)));
            assertEquals("$0.99", PnSDK.formatPrice(sku(990000)));
            // A null product formats to an empty string.
            assertEquals("", PnSDK.formatPrice(null));
        } finally {
            Locale.setDefault(saved);
        }
    }

    private static SkuDetails sku(long micros) throws Exception {
        return new SkuDetails("{\"productId\":\"gem1\",\"type\":\"inapp\",\"price_amount_micros\":" + micros
                + ",\"price_currency_code\":\"USD\"}");
    }
}

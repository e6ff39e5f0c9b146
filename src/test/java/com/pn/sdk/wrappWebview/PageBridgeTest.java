/*
 * Exercises the data side of the page bridge on a user center screen. Every call goes through the
 * JsApi that the first fragment's WebView registered as "PnSDKNative". send only delivers the
 * JSON. call also reads the javascript:PnSDK.resolvePromise({...}) URL the bridge loads back and
 * parses its object, whose promiseId, result and error fields the tests check. setUp resets
 * PnApplication.tempCache and PnLog.isOutLog, which are reached through their classes and so
 * outlive a single test. The tests cover storage, app parameters, clipboard, broadcasts to the
 * game, logging and analytics, exit and translation tables.
 */
package com.pn.sdk.wrappWebview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.webkit.WebView;

import com.bytedance.applog.AppLog;
import com.pn.sdk.*;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.fragment.BaseFragment;
import com.pn.sdk.utils.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;

/** A page's calls through window.PnSDKNative.Method(json), with the JSON the pages send. */
@RunWith(RobolectricTestRunner.class)
public class PageBridgeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private PnMainActivity screen;
    private WebView page;

    @Before
    public void setUp() {
        // Session values left by an earlier test would otherwise be visible here.
        PnApplication.tempCache.clear();
        // Logging starts off, so the clipboard test can show that writing "pnsdk.log" turns it on.
        PnLog.isOutLog = false;
        Intent userCenter = new Intent(app, PnMainActivity.class).putExtra("type", "userCenter");
        screen = Robolectric.buildActivity(PnMainActivity.class, userCenter).setup().get();
        // Every call goes through this WebView's bridge, and answers are loaded back into the same
        // WebView.
        page = ((BaseFragment) screen.getSupportFragmentManager().findFragmentById(R.id.frameLayout)).getPnWebview();
    }

    /** The page's call (written here with ' for "), to the bridge the SDK registered on the page. */
    private void send(String json) {
        ((JsApi) shadowOf(page).getJavascriptInterface("PnSDKNative")).Method(json.replace('\'', '"'));
        // The bridge posts its work; idling runs it before anything is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page's call and the answer loaded back into it: resolvePromise's argument. */
    private JSONObject call(String json) throws JSONException {
        send(json);
        String loaded = shadowOf(page).getLastLoadedUrl();
        // The URL is used as the failure message. The answer must be exactly one object wrapped in
        // resolvePromise(...).
        assertTrue(loaded, loaded.startsWith("javascript:PnSDK.resolvePromise({") && loaded.endsWith("})"));
        // The text taken runs from just after the first '(' to just before the final ')'. For
        // example, javascript:PnSDK.resolvePromise({"promiseId":"get-1",...}) yields
        // {"promiseId":"get-1",...}.
        return new JSONObject(loaded.substring(loaded.indexOf('(') + 1, loaded.length() - 1));
    }

    @Test
    public void saveAndGetKeepValuesOnDiskOrForTheSession() throws JSONException {
        // persistence true writes to PnSP. false keeps the value only in tempCache, which is why
        // PnSP has no privateSigned.
        send("{'method':'save','key':'nickname','value':'Ann','persistence':true}");
        send("{'method':'save','key':'privateSigned','value':'true','persistence':false}");

        assertEquals("Ann", PnSP.get("nickname", ""));
        assertEquals("true", PnApplication.tempCache.get("privateSigned"));
        assertEquals("", PnSP.get("privateSigned", ""));
        // The answer echoes promiseId, carries the value as result, and has an empty error.
        JSONObject answer = call("{'method':'get','promiseId':'get-1','key':'nickname','persistence':true}");
        assertEquals("{\"promiseId\":\"get-1\",\"result\":\"Ann\",\"error\":\"\"}", answer.toString());
        // Without persistence, get reads tempCache.
        assertEquals("true", call("{'method':'get','promiseId':'get-2','key':'privateSigned'}").getString("result"));
    }

    @Test
    public void getAnswersJsonParsedNothingWhenRemovedAndAnErrorWithoutKey() throws JSONException {
        // A stored value that is JSON text comes back parsed: result is an object with level 3,
        // not a string.
        send("{'method':'save','key':'profile','value':'{\\'level\\':3}','persistence':true}");
        assertEquals(3, call("{'method':'get','promiseId':'p1','key':'profile','persistence':true}")
                .getJSONObject("result").getInt("level"));

        PnApplication.tempCache.put("privateSigned", "true");
        // A null value removes the key from tempCache. A later get then answers without a result
        // field.
        send("{'method':'save','key':'privateSigned','value':null,'persistence':false}");
        assertFalse(PnApplication.tempCache.containsKey("privateSigned"));
        assertFalse(call("{'method':'get','promiseId':'p2','key':'privateSigned'}").has("result"));

        // With no key, get reports a non-empty error.
        assertNotEquals("", call("{'method':'get','promiseId':'p3'}").getString("error"));
    }

    @Test
    public void paramsDescribeTheAppAndTheSession() throws Exception {
        PnSP.put("appid", "10001");
        PnSP.put("firebaseToken", "fcm-token-1");
        // With no stored hashkey, the expected value is the one derived from the signature set
        // below.
        PnSP.remove("hashkey");
        PnApplication.tempCache.put("privateAntiAStatus", "normal");
        // The host's part: an installed app is signed.
        byte[] cert = {0x30, 0x03, 0x02, 0x01, 0x07};
        // This edits the package info that Robolectric's PackageManager returns, giving the app
        // exactly one signature.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(cert)};

        JSONObject params = call("{'method':'params','promiseId':'params-1'}").getJSONObject("result");

        assertEquals("10001", params.getString("appid"));
        assertEquals(PnUtils.getGuid(), params.getString("guid"));
        assertEquals(app.getString(R.string.facebook_appid), params.getString("facebook_appid"));
        assertEquals("fcm-token-1", params.getString("fcmToken"));
        assertEquals("normal", params.getString("privateAntiAStatus"));
        // Facebook's key hash: Base64 of the SHA-1 of the signing certificate.
        assertEquals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(cert)),
                params.getString("hashkey"));
    }

    @Test
    public void clipboardIsWrittenAndReadAndPnsdkLogSwitchesLoggingOn() throws JSONException {
        // With data the clipboard is written and the answer has no result. Without data it is
        // read, and the text is the result.
        assertFalse(call("{'method':'clipboard','promiseId':'c1','data':'hello'}").has("result"));
        assertEquals("hello", call("{'method':'clipboard','promiseId':'c2'}").getString("result"));
        assertFalse(PnLog.isOutLog);

        // Writing the text "pnsdk.log" also sets PnLog.isOutLog. It is reset right after so
        // logging does not carry on.
        send("{'method':'clipboard','promiseId':'c3','data':'pnsdk.log'}");
        assertEquals("pnsdk.log", call("{'method':'clipboard','promiseId':'c4'}").getString("result"));
        assertTrue(PnLog.isOutLog);
        PnLog.isOutLog = false;

        // An empty text is written like any other (Android Q and later, with an activity).
        ClipboardUtil.setClipboardText(screen, "");
        // Runs the posted clipboard write before the bridge reads it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", call("{'method':'clipboard','promiseId':'c5'}").optString("result"));
    }

    @Test
    public void notifyBroadcastsEachNoticeToTheGame() {
        // Clears broadcasts from earlier work, so sent holds only the four sent below, in order.
        shadowOf(app).clearBroadcastIntents();

        send("{'method':'notify','notice':'PnSDKPassportNotification'}");
        send("{'method':'notify','notice':'PnSDKRequestPaymentNotification','data':'gem_100'}");
        send("{'method':'notify','notice':'PnSDKPaymentNotification','data':"
                + "'{\\'productid\\':\\'gem_100\\',\\'nonce\\':\\'n-1\\',\\'orderid\\':\\'o-1\\',\\'transactionid\\':\\'GPA.1\\'}'}");
        // Without data it is a failed payment: empty ids.
        send("{'method':'notify','notice':'PnSDKPaymentNotification','data':''}");

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Each entry is the action followed by productid/nonce/orderid/transactionid. Passport
        // carries no extras (four nulls). A payment request sets only productid. A payment with
        // data sets all four. Empty data gives empty productid, orderid and transactionid but a
        // null nonce.
        String[] expected = {PnSDK.ACTION_SDK_PASSPORT + " null/null/null/null", PnSDK.ACTION_REQUEST_PAYMENT + " gem_100/null/null/null",
                PnSDK.ACTION_PAYMENT + " gem_100/n-1/o-1/GPA.1", PnSDK.ACTION_PAYMENT + " /null//"};
        assertEquals(expected.length, sent.size());
        for (int i = 0; i < expected.length; i++) {
            Intent it = sent.get(i);
            // Each broadcast is limited to the app's own package.
            assertEquals(app.getPackageName(), it.getPackage());
            assertEquals(expected[i], it.getAction() + " " + it.getStringExtra("productid") + "/" + it.getStringExtra("nonce")
                    + "/" + it.getStringExtra("orderid") + "/" + it.getStringExtra("transactionid"));
        }
    }

    @Test
    public void logAndEventReachTheLogAndTheAnalytics() {
        // Analytics are reset first, so the single event sent is expected at index 0.
        TestHost.freshAnalytics();

        send("{'method':'log','msg':'page ready','logs':'3 items'}");
        send("{'method':'event','event':'opened_user_center'}");

        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PnSDK JsApi")) {
            // One line under tag "PnSDK JsApi" has to contain both msg and logs.
            logged |= item.msg.contains("page ready") && item.msg.contains("3 items");
        }
        assertTrue(logged);
        assertEquals("opened_user_center", AppLog.events.get(0).name);
    }

    @Test
    public void exitFinishesEveryActivity() {
        // A second, plain activity shows that exit finishes activities beyond the SDK screen.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        send("{'method':'exit'}");

        assertTrue(game.isFinishing());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void tranlatesFromInitServeTheLanguageSetLast() throws JSONException {
        // As init.html sends it: language id -> JSON text of the key -> text table.
        JSONObject tables = new JSONObject().put("cn", "{\"BYE\":\"再见，{0}\"}").put("en", "{\"BYE\":\"Bye, {0}\"}");
        ((JsApi) shadowOf(page).getJavascriptInterface("PnSDKNative"))
                .Method(new JSONObject().put("method", "tranlates").put("json", tables.toString()).toString());

        // Lookups use the language set most recently. With no arguments, {0} stays as written;
        // with one argument, {0} is filled in.
        PnSDK.setLanguage("en");
        assertEquals("Bye, {0}", PnUtils.getTextTranslate("BYE"));
        PnSDK.setLanguage("cn");
        assertEquals("再见，Ann", PnUtils.getTextTranslate("BYE", new Object[]{"Ann"}));
        // A key missing from the table comes back as the key itself.
        assertEquals("NO_SUCH_KEY", PnUtils.getTextTranslate("NO_SUCH_KEY"));
        // A language without a table, or no tables at all: the key.
        PnSDK.setLanguage("jp");
        assertEquals("BYE", PnUtils.getTextTranslate("BYE"));
        // Emptying PnSP's translateContent drops the tables, so even "en" falls back to the key.
        PnSP.put("translateContent", "");
        PnSDK.setLanguage("en");
        assertEquals("BYE", PnUtils.getTextTranslate("BYE"));
    }
}
